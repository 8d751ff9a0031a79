/*
 * First step of a password reset: the user enters a phone number, requests an SMS code and types
 * it back. Requesting goes through TokenUtils.check, then posts the number with type 1 and the
 * access token, storing data.code and data.uid from the reply. A MyCount timer disables the
 * request button and shows seconds left, restoring it when it ends or the request fails. The next
 * button compares the typed code with the stored one and, on a match, opens
 * ResetPasswordActivity_1 with uid.
 */
package com.bravalio.poly.module.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.ReflectionUtils;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;
import com.bravalio.poly.utils.callback.ResponseCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找到验证码
 *
 */
public class ResetPasswordActivity_0 extends BaseActivity {
    private EditText reset_phone_number_ed;
    private TextView reset_get_verification_tv;
    private EditText reset_input_verification_ed;
    
    private TextView next_step_tv;
    
    /**
     * The first tick fires right at start with just under 61000 ms left, so integer division shows
     * 60 and the label counts down from there.
     */
    private final long TIMER_LENGTH = 61000;
    private final long TIMER_SEQUENCE = 1000;
    private MyCount mc;
    private final String send_sms_code="send_sms_code";
    private String phone;
    /**
     * Set only by a successful reply; until then it is null, so checkVerification rejects any
     * typed code.
     */
    private String verficationFromServer;
    private String uid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_00);
        initView();
        initValue();
    }
    
    private void initView() {
        initCommon();
        reset_get_verification_tv = (TextView) $(R.id.reset_get_verification_tv);
        reset_get_verification_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                preRequestVerification();
            }

        });
        reset_phone_number_ed = (EditText) $(R.id.reset_phone_number_ed);
        reset_input_verification_ed = (EditText) $(R.id.reset_input_verification_ed);
        
    }
    
    private void initCommon() {
        CommonUtils.configTitle(ResetPasswordActivity_0.this, R.string.reset_password);
        next_step_tv = (TextView) $(R.id.next_step_tv);
        next_step_tv.setText(getString(R.string.next_step));
        next_step_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                if (checkVerification()) {
                    Intent intent = new Intent(ResetPasswordActivity_0.this,
                            ResetPasswordActivity_1.class);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
            }
        });
    }
    
    private void initValue() {
    }
    
    private void preRequestVerification() {
        TokenUtils.check(this, new AccessTokenCallBack() {

            @Override
            public void onSuccess() {
                requestVeification();
            }
        });
    }

    private void requestVeification() {
        // 获取 uid 账号
        // 开始网络连接,开始等待
        PolyApplication.LoadingDialog.show(this);
        phone = reset_phone_number_ed.getText().toString().trim();
        if (!ReflectionUtils.isPhoneNumberValid(phone)) {
            showToast(getString(R.string.phone_number_invalid));
            PolyApplication.LoadingDialog.dismiss();
        }else {
            // The button is disabled and the countdown started before the request is sent; the
            // network-failure and error paths below end the countdown to re-enable it.
            reset_get_verification_tv.setClickable(false);// 设置成不可点击
            mc = new MyCount(TIMER_LENGTH, TIMER_SEQUENCE);
            mc.start();// 计时功能的启动
            
            Map<String, String> p = new HashMap<String, String>();
            p.put("mobile", phone);
            p.put("type", "1");
            p.put("access_token", TokenUtils.getAccessToken(this));
            
            // NormalJsonResponseHandler shows no dialog itself, so onFinish is overridden here to
            // dismiss the one shown above.
            HttpUtils.post("https://www.api.example/API/userinfo/v1.1/" + send_sms_code, p, new NormalJsonResponseHandler(
                    ResetPasswordActivity_0.this) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                        JSONObject errorResponse) {
                    showToast(getString(R.string.connection_failed));
                    if (mc.isRunning) {
                        // CountDownTimer.cancel does not invoke onFinish, so it is called by hand
                        // to restore the button label and clickability.
                        mc.cancel();
                        mc.onFinish();
                    } 
                    throwable.printStackTrace();
                };

                @Override
                public void onTokenDeprecated() {
                    super.onTokenDeprecated();
                }

                @Override
                public void onFinish() {
                    PolyApplication.LoadingDialog.dismiss();
                }
                @Override
                public void onSuccess(final JSONObject response) throws JSONException {
                    ResponseCallBack callBack=new ResponseCallBack() {
                        @Override
                        public void onTokenDeprecated() {
                            // Starts the request again through the token check, which shows the
                            // loading dialog again and starts a new MyCount.
                            preRequestVerification();
                            PolyApplication.LoadingDialog.dismiss();
                        }

                        @Override
                        public void onSuceess() {
                            // Both values are kept in fields: code for checkVerification, uid for
                            // the intent to ResetPasswordActivity_1.
                            verficationFromServer = response.optJSONObject("data").optString("code");
                            uid = response.optJSONObject("data").optString("uid");
                            PolyApplication.LoadingDialog.dismiss(); 
                        }

                        @Override
                        public void onError(String msg) {
                            showToast(msg);
                            if (mc.isRunning) {
                                mc.cancel();
                                mc.onFinish();
                            }
                        }
                    };
                    CommonUtils.handlResponse(response, callBack);
                }
            });
        }
    }
    
    private boolean checkVerification() {
        final String verificationCode = reset_input_verification_ed.getText().toString().trim();
        // 后面验证完成之后在执行下一步
        boolean result = false;
        // For example, server code "1234" and input " 1234 " match after trim; "1234a" shows the
        // toast and keeps the user on this screen.
        if (!verificationCode.equals(verficationFromServer)) {
            showToast("验证码好像不正确");
        } else {
            result = true;
        }
        return result;
    }
    
    /**
     * Countdown for the request button; it touches the activity's views, so it must be created on
     * the UI thread, where CountDownTimer delivers its callbacks.
     */
    class MyCount extends CountDownTimer {
        String str = getString(R.string.wait_verification);
        boolean isRunning = false; // 是否正在运行
        
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) { // 剩余时间处理
                // The last tick can arrive with under a second left; integer division then gives
                // 0, so the timer finishes early instead of showing 0.
                if (millisUntilFinished / 1000 == 0) {
                    onFinish();
                } else {
                    isRunning = true;
                    reset_get_verification_tv.setText(millisUntilFinished / 1000 + str);
                }
        }
        
        @Override
        public void onFinish() {// 计时完毕时触发
            isRunning = false;
            str = getString(R.string.get_verification);
            // Clearing here erases a code typed during the countdown when it ends.
            reset_input_verification_ed.setText("");
            reset_get_verification_tv.setText(str);
            reset_get_verification_tv.setClickable(true);
        }
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Touching outside an input hides the soft keyboard; the catch covers
            // getCurrentFocus() returning null when no view has focus.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm == null ? super.onTouchEvent(event) : imm
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            return super.onTouchEvent(event);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

/*
 * Screen for changing the signed-in user's password. The title bar button validates the three
 * fields, then runs TokenUtils.check, whose success callback posts uid, MD5Util hashes of the
 * trimmed old and new passwords and the current access token. On success it shows a toast and
 * opens MainActivity; on an expired-token reply the handler has already cleared the token and the
 * whole check-and-post cycle runs again.
 */
package com.bravalio.poly.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.handler.LoadingResponseHandler;
import com.bravalio.poly.module.home.MainActivity;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.MD5Util;
import com.bravalio.poly.utils.ReflectionUtils;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {
    
    private TextView next_step_tv;
    private EditText m_ed_old_password;
    private EditText m_ed_newpasswrod;
    private EditText m_ed_newpassword2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initView();
    }
    
    private void initView() {
        initCommon();
        initBody();
    }
    
    private void initCommon() {
        CommonUtils.configTitle(ChangePasswordActivity.this, R.string.settings_item_03);
        next_step_tv = (TextView) $(R.id.next_step_tv);
        next_step_tv.setText(R.string.change_password_confirm);
        next_step_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The token check and request run only when every field rule passes, so an invalid
                // form sends nothing.
                if (checkValidate()) {
                    changePasswordForCheckToken();
                }
            }
        });
    }

    private void changePasswordForCheckToken() {
        TokenUtils.check(this, new AccessTokenCallBack() {

            @Override
            public void onSuccess() {
                changePassword();
            }
        });
    }

    public void changePassword() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", PolyApplication.getCurrentUID());
        // Only hashes leave the device; the confirmation field is never sent and is used only in
        // checkValidate.
        data.put("old_password", MD5Util.md5(m_ed_old_password.getText().toString().trim()));
        data.put("new_password", MD5Util.md5(m_ed_newpasswrod.getText().toString().trim()));
        data.put("access_token", TokenUtils.getAccessToken(this));
        HttpUtils.post("https://www.api.example/API/mine/v1.1/update_my_password", data, new LoadingResponseHandler(
                ChangePasswordActivity.this) {

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                showToast("修改密码成功");
                Intent intent = new Intent(ChangePasswordActivity.this, MainActivity.class);
                // MainActivity is started without finishing this screen, so it stays on the back
                // stack.
                startActivity(intent);
            }

            @Override
            public void onTokenDeprecated() {
                // Goes back through TokenUtils.check rather than calling changePassword directly,
                // so the post only happens from its onSuccess; each further expired-token reply
                // repeats this loop.
                changePasswordForCheckToken();
            }
        });
    }

    private void initBody() {
        m_ed_old_password = (EditText) $(R.id.changepassword_00_ed);
        m_ed_newpasswrod = (EditText) $(R.id.changepassword_01_ed);
        m_ed_newpassword2 = (EditText) $(R.id.changepassword_02_ed);
    }
    
    /**
     * Rules run in order and only the first failing one shows a toast: old password format, new
     * password format, confirmation equals new, new differs from old. For example, old "abc123"
     * and new "abc123" pass both format checks if isPassword accepts them, but fail the last rule.
     */
    private boolean checkValidate() {
        
        // old 能否使用的验证工作
        boolean result = false;
        String old_password = m_ed_old_password.getText().toString();
        String new_password = m_ed_newpasswrod.getText().toString();
        String new_password2 = m_ed_newpassword2.getText().toString();
        if (!ReflectionUtils.isPassword(old_password)) {
            showToast("输入的旧密码不合法");
        } else if (!ReflectionUtils.isPassword(new_password)) {
            showToast("输入的新密码不合法");
        } else if (!new_password2.equals(new_password)) {
            showToast("两次输入密码不一致");
        } else if (old_password.equals(new_password)) {
            showToast("新密码与旧密码不能一致！！");
        } else {
            result = true;
        }
        return result;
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

/*
 * Provides the settings screen: a shake switch, update check, about page, change-password entry
 * and sign-out. The shake switch persists "shake_open_door" (default true) in shared preferences
 * and starts or stops KaimenGlobalService to match. Sign-out resets many local DAO tables, marks
 * the user logged out, clears PolyApplication.user and opens the sign-in screen. Server calls
 * follow one pattern: a token check, then an HTTP GET whose JSON is routed by
 * CommonUtils.handlResponse into success, error or token-deprecated callbacks. A token-deprecated
 * result restarts the same flow from its token check.
 */
package com.bravalio.poly.module.personal.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.dao.CustomDao;
import com.bravalio.poly.dao.DoorKeyDao;
import com.bravalio.poly.dao.DrawListDao;
import com.bravalio.poly.dao.HomeDAO;
import com.bravalio.poly.dao.MainFlashDao;
import com.bravalio.poly.dao.MyHouseDao;
import com.bravalio.poly.dao.NoticeDao;
import com.bravalio.poly.dao.OrderListDao;
import com.bravalio.poly.dao.ProxyProjectDao;
import com.bravalio.poly.dao.ZhongChouDao;
import com.bravalio.poly.dao.ZhongChouDetailDao;
import com.bravalio.poly.dao.ZhouChouFlashDao;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.module.account.ChangePasswordActivity;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.module.webview.SuperWebActivity;
import com.bravalio.poly.service.KaimenGlobalService;
import com.bravalio.poly.update.UpdateChecker;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.SharedPreferencesUtil;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;
import com.bravalio.poly.utils.callback.ResponseCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private Switch shake_switch;
    private TextView next_step_tv;

    /**
     * Created in initCommon before the switch listener is attached, because onCheckedChanged
     * writes through it.
     */
    private SharedPreferencesUtil preferencesUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
    }

    private void initView() {
        initCommon();
        initBody();
    }

    private void initCommon() {
        preferencesUtils = new SharedPreferencesUtil(SettingsActivity.this);

        // Defaults to true, so a user who has never touched the switch sees it on.
        boolean shakeOpenDoor = preferencesUtils.getBoolean("shake_open_door", true);

        shake_switch = (Switch) findViewById(R.id.shake_switch);
        // The listener is attached before setChecked, so restoring the stored value fires
        // onCheckedChanged when it differs from the layout's initial state. That starts or stops
        // the service to match the preference.
        shake_switch.setOnCheckedChangeListener(this);
        shake_switch.setChecked(shakeOpenDoor);

        Log.d("mylog", "shake" + shakeOpenDoor);

        CommonUtils.configTitle(this, R.string.settings_title);
        next_step_tv = (TextView) $(R.id.next_step_tv);
        next_step_tv.setBackgroundResource(R.drawable.selector_sign_out);
        next_step_tv.setText(R.string.settings_exit);

        next_step_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sign-out resets each cached table via its DAO singleton, so the next account
                // does not see the previous user's data.
                ZhouChouFlashDao.getInstance(getApplicationContext()).resetTable();
                MainFlashDao.getInstance(getApplicationContext()).resetTable();
                HomeDAO.getInstance(getApplicationContext()).resetTable();
                NoticeDao.getInstance(getApplicationContext()).resetTable();
                ZhongChouDao.getInstance(getApplicationContext()).resetTable();
                ZhongChouDetailDao.getInstance(getApplicationContext()).resetTable();
                CustomDao.getInstance(getApplicationContext()).resetTable();
                ProxyProjectDao.getInstance(getApplicationContext()).resetTable();
                MyHouseDao.getInstance(getApplicationContext()).resetTable();
                OrderListDao.getInstance(getApplicationContext()).resetTable();
                DrawListDao.getInstance(getApplicationContext()).resetTable();
                DoorKeyDao.getInstance(getApplicationContext()).resetTable();
                // The login status is written as "n" for the current UID while
                // PolyApplication.user is still set; the user is cleared on the next line.
                userDao.updateLoginStatus("n", PolyApplication.getCurrentUID());
                PolyApplication.user = null;
                DoorKeyDao.getInstance(getApplicationContext()).resetTable();
                Intent intent = new Intent(SettingsActivity.this, SigninActivity.class);
                // Carries this class's simple name so the sign-in screen can tell it was opened
                // from settings.
                intent.putExtra("activity_type", SettingsActivity.class.getSimpleName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The preference and the service are kept in step: on starts KaimenGlobalService, off
        // stops it. The value is persisted in both branches.
        if (isChecked) {
            startService(new Intent(this, KaimenGlobalService.class));
            preferencesUtils.setBoolean("shake_open_door", true);
        } else {
            preferencesUtils.setBoolean("shake_open_door", false);

            Intent intent = new Intent(this, KaimenGlobalService.class);
            stopService(intent);
        }
    }

    /**
     * Shows the loading dialog before the token check. Every outcome of requestProtocol must
     * dismiss it.
     */
    private void preRequestProtocol() {
        PolyApplication.LoadingDialog.show(this);
        TokenUtils.check(this, new AccessTokenCallBack() {
            @Override
            public void onSuccess() {
                requestProtocol();
            }
        });
    }

    public void requestProtocol() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", PolyApplication.getCurrentUser().getUid());
        data.put("access_token", TokenUtils.getAccessToken(this));
        HttpUtils.get("https://www.api-host.example/API/mine/v1.1/software_protocol", data, new NormalJsonResponseHandler(this) {

            @Override
            public void onTokenDeprecated() {
                super.onTokenDeprecated();
            }

            // Both failure overloads show the same connection toast and close the loading dialog,
            // since onFinish below does nothing.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showToast(getString(R.string.connection_failed));
                throwable.printStackTrace();
                PolyApplication.LoadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getString(R.string.connection_failed));
                throwable.printStackTrace();
                PolyApplication.LoadingDialog.dismiss();
            }

            // Overridden with an empty body, so the base handler's onFinish is not run. The dialog
            // is closed in each failure and callback branch instead.
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                ResponseCallBack callBack = new ResponseCallBack() {

                    // The dialog is dismissed before preRequestProtocol shows it again for the
                    // retry.
                    @Override
                    public void onTokenDeprecated() {
                        PolyApplication.LoadingDialog.dismiss();
                        preRequestProtocol();
                    }

                    @Override
                    public void onSuceess() {

                        PolyApplication.LoadingDialog.dismiss();

                        // Opens the web screen with a title extra and an empty web_url.
                        Intent intent = new Intent(SettingsActivity.this, SuperWebActivity.class);
                        intent.putExtra("web_activity", "关于我们");
                        intent.putExtra("web_url", "");
                        startActivity(intent);
                    }

                    @Override
                    public void onError(String msg) {
                        showToast(msg);
                        PolyApplication.LoadingDialog.dismiss();

                    }
                };

                // Dispatches the parsed response to exactly one of the three callbacks above.
                CommonUtils.handlResponse(response, callBack);
            }

        });
    }

    private void initBody() {
        $(R.id.settings_1_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check runs asynchronously, so this "checking" toast appears before any
                // result.
                preCheck();
                showToast("检查中");
            }
        });
        $(R.id.settings_2_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, SuperWebActivity.class);
                // The about page is addressed with the current UID as a query parameter.
                intent.putExtra("web_url", "http://www.api-host.example/" + "/API/mine/about?uid=" + PolyApplication.getCurrentUID());

                startActivity(intent);
            }
        });

        $(R.id.settings_3_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callNewActivity(ChangePasswordActivity.class);
            }
        });
    }

    private void preCheck() {
        TokenUtils.check(this, new AccessTokenCallBack() {
            @Override
            public void onSuccess() {
                check();
            }
        });
    }

    /**
     * Sends the installed versionCode with the uid and token. If the package lookup fails, it
     * stays 0.
     */
    private void check() {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", PolyApplication.getCurrentUID());
        data.put("access_token", TokenUtils.getAccessToken(this));
        data.put("versionCode", String.valueOf(versionCode));

        // Both failures only show a toast. No loading dialog was opened for this request, so none
        // needs closing here.
        HttpUtils.get("https://www.api-host.example/API/mine/v1.1/software_update", data, new NormalJsonResponseHandler(this) {
            @Override
            public void onTokenDeprecated() {
                super.onTokenDeprecated();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(R.string.connection_failed);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showToast(R.string.connection_failed);
            }

            @Override
            public void onSuccess(final JSONObject response) throws JSONException {
                ResponseCallBack callBack = new ResponseCallBack() {
                    @Override
                    public void onTokenDeprecated() {
                        PolyApplication.LoadingDialog.dismiss();
                        preCheck();
                    }

                    @Override
                    public void onSuceess() {
                        // An absent or non-object "data" field means no update; a toast says so.
                        // Otherwise, the message and url go to the upgrade dialog.
                        JSONObject jo = response.optJSONObject("data");

                        if (jo == null) {
                            showToast("暂无更新");
                        } else {
                            String url = jo.optString("url");
                            showMyDialog(jo.optString("message"), url == null ? "" : url);
                        }
                    }
                };

                CommonUtils.handlResponse(response, callBack);
            }
        });
    }

    /**
     * Asks whether to upgrade. Confirming passes the message and url to
     * UpdateChecker.checkForNotification. Cancel only closes the dialog.
     */
    protected void showMyDialog(final String message, final String url) {
        Dialog dialog = new AlertDialog.Builder(SettingsActivity.this).setTitle("发现了新版本，是否升级?")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        UpdateChecker.checkForNotification(SettingsActivity.this, message, url);
                    }
                }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create();// 创建
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to the analytics agent so this screen's sessions are recorded.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

}

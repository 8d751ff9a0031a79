/*
 * Collects a new password twice for the account named by the "uid" intent extra, checks both
 * entries as they are typed, and posts the result to reset the password. The focus and text
 * listeners on both fields keep the shared password and confirmPassword fields in step with the
 * EditTexts and pass them through checkIsPassword and confirmPassword, which show a timed warning
 * and switch whether the next-step view is clickable. A click on that view validates again, checks
 * the access token through TokenUtils, then posts the token, hashed password and uid; on success
 * it shows a toast and opens SigninActivity a second later.
 */
package com.bravalio.poly.module.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.MD5Util;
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

public class ResetPasswordActivity_1 extends BaseActivity {
	private TextView information_tv;
	private TextView next_step_tv;
	private EditText reset_password_ed;
	private EditText reset_password_confirm;
	private RelativeLayout waring_ll;
	/**
	 * Both start as empty strings so the equals("") tests in the listeners work before any text is
	 * typed; the listeners overwrite them and resetPassword reads confirmPassword.
	 */
	private String password = "";
	private String confirmPassword = "";
	/**
	 * May be null if the launching intent has no "uid" extra; it is sent unchanged as the "uid"
	 * request parameter.
	 */
	private String uid;

	private final String reset_password = "reset_password";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password_01);
		getDataFromIntent();
		initView();
	}

	private void getDataFromIntent() {
		uid = getIntent().getStringExtra("uid");
	}

	private void initView() {
		// Order matters: initCommon assigns next_step_tv, which setNextStepDisabled uses, so the
		// view starts unclickable before initBody attaches the input listeners.
		initCommon();
		setNextStepDisabled();
		initBody();
	}

	private void initCommon() {
		CommonUtils.configTitle(this, R.string.reset_password);
		next_step_tv = (TextView) $(R.id.next_step_tv);
		next_step_tv.setText(getString(R.string.next_step));
		next_step_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click validates both fields again rather than relying on the view's
				// clickable state; only a valid, matching pair leads to the token check and
				// request.
				if (confirmPassword(confirmPassword)) {
					preResetPassword();
				}
			}
		});
	}

	private void initBody() {
		waring_ll = (RelativeLayout) $(R.id.waring_ll);
		waring_ll.setVisibility(View.GONE);
		information_tv = (TextView) $(R.id.information_tv);

		reset_password_ed = (EditText) $(R.id.reset_password_ed);
		reset_password_ed
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// This is captured from the stored value before confirmPassword is
						// refreshed from its EditText below, so the branches test what earlier
						// listener calls left there.
						boolean confirmPasswordEmpty = confirmPassword
								.equals("");
						password = reset_password_ed.getText().toString();
						confirmPassword = reset_password_confirm.getText()
								.toString();

						// 密码框和密码确认框皆非空
						if (password.equals("") && confirmPasswordEmpty) {

						} else if (confirmPasswordEmpty) {
						} else if (!checkIsPassword(password)) {
						} else {
							// Reached only when both stored values were non-empty and the password
							// passes checkIsPassword; that earlier call has already shown any
							// format warning.
							confirmPassword(confirmPassword);
						}
					}
				});

		reset_password_ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				password = s.toString();
				// Under six characters the button is disabled and any warning hidden, so short
				// input is not flagged while the user is still typing.
				if (password.equals("") || password.length() < 6) {
					setNextStepDisabled();
					dismissWaring();
				}

				// 密码框和密码确认框不全为空
				if (!(password.equals("") && confirmPassword.equals(""))) {
					boolean confirmPasswordEmpty = confirmPassword.equals("");
					int passwordLength = password.length();

					// Example: the confirmation holds "abc1234" and the password reaches
					// "abc1234"; the lengths are 7 and 7, so the entries are compared and the
					// button is enabled.
					if (!confirmPasswordEmpty && password.length() >= 6
							&& checkIsPassword(password)
							&& passwordLength >= confirmPassword.length()) {
						confirmPassword(confirmPassword);
					} else if (confirmPasswordEmpty) {
						// With an empty confirmation the format is checked only from seven
						// characters on, and the button is disabled again afterwards, because
						// checkIsPassword enables it on a valid format.
						if (passwordLength > 6) {
							checkIsPassword(password);
							setNextStepDisabled();
						}
					} else {
						confirmPassword(confirmPassword);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		reset_password_confirm = (EditText) $(R.id.reset_password_confirm);
		reset_password_confirm
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						password = reset_password_ed.getText().toString();
						confirmPassword = reset_password_confirm.getText()
								.toString();

						boolean confirmPasswordEmpty = confirmPassword
								.equals("");

						// Gaining focus on an empty confirm field, or leaving it empty, shows
						// nothing; otherwise the two entries are compared.
						if (hasFocus && confirmPasswordEmpty) {
						} else if (confirmPasswordEmpty) {
						} else {
							confirmPassword(confirmPassword);
						}
					}
				});

		reset_password_confirm.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The comparison runs before, during and after each edit, but only this callback
				// stores the new text, which the click handler and the request later read.
				confirmPassword = s.toString();
				confirmPassword(confirmPassword);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				confirmPassword(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				confirmPassword(s.toString());
			}
		});
	}

	/**
	 * Format checking is done by ReflectionUtils.isPassword. On failure it shows the empty or
	 * invalid warning and disables the button; on success it enables the button but leaves any
	 * visible warning in place.
	 */
	private boolean checkIsPassword(String password) {
		boolean flag = false;
		if (password.equals("")) {
			String msg = getString(R.string.password_empty);
			showWarning(msg);
			setNextStepDisabled();
		} else if (!ReflectionUtils.isPassword(password)) {
			String msg = getString(R.string.password_invalid2);
			showWarning(msg);
			setNextStepDisabled();
		} else {
			setNextStepAbled();
			flag = true;
		}
		return flag;
	}

	private boolean confirmPassword(String confirmPassword) {
		return confirmPassword(confirmPassword, true);
	}

	/**
	 * It compares against the password field, not the EditText, so callers must refresh that field
	 * first. It returns true and enables the button only for a valid password equal to the given
	 * confirmation. If the password fails, the warning from checkIsPassword stays and false is
	 * returned.
	 */
	private boolean confirmPassword(String confirmPassword,
			boolean showMessageWhenNotEqual) {
		boolean flag = false;
		if (checkIsPassword(password)) {
			if (!confirmPassword.equals(password)) {
				if (showMessageWhenNotEqual) {
					showWarning(getString(R.string.password_confirm_failed));
				}
				setNextStepDisabled();
			} else {
				setNextStepAbled();
				dismissWaring();
				flag = true;
			}
		}
		return flag;
	}

	private void showWarning(String msg) {
		waring_ll.setVisibility(View.VISIBLE);
		information_tv.setText(msg);
		// Each call posts its own two-second hide, so a warning shown soon after another one
		// disappears when the earlier timer fires.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissWaring();
			}
		}, 2000);
	}

	private void dismissWaring() {
		waring_ll.setVisibility(View.GONE);
	}

	private void setNextStepDisabled() {
		next_step_tv.setBackgroundResource(R.color.next_step_disabled);
		// setClickable(false) stops click handling; the colour change is only visual, and
		// setOnClickListener had made the view clickable earlier.
		next_step_tv.setClickable(false);
	}

	private void setNextStepAbled() {
		next_step_tv.setBackgroundResource(R.color.main_green_color);
		next_step_tv.setClickable(true);
	}

	private void preResetPassword() {
		// resetPassword runs only from the success callback of the token check.
		TokenUtils.check(this, new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				resetPassword();
			}
		});
	}

	private void resetPassword() {
		// The loading dialog is dismissed in onFinish, and also before the request is retried with
		// a fresh token.
		PolyApplication.LoadingDialog.show(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", TokenUtils.getAccessToken(this));
		// When the click passed validation, this confirmation equals password; it goes through
		// MD5Util.md5 before sending.
		params.put("password", MD5Util.md5(confirmPassword));
		params.put("uid", uid);

		HttpUtils.post("https://www.api.example/API/userinfo/v1.1/reset_password", params,
				new NormalJsonResponseHandler(this) {
					@Override
					public void onTokenDeprecated() {
						super.onTokenDeprecated();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ResetPasswordActivity_1.this.showToast(ResetPasswordActivity_1.this
								.getString(R.string.connection_failed));
						throwable.printStackTrace();
					}

					@Override
					public void onFinish() {
						PolyApplication.LoadingDialog.dismiss();
					}

					@Override
					public void onSuccess(JSONObject response)
							throws JSONException {
						ResponseCallBack callBack = new ResponseCallBack() {
							@Override
							public void onTokenDeprecated() {
								PolyApplication.LoadingDialog.dismiss();
								// On a deprecated token the dialog is closed and the whole token
								// check and request are repeated.
								ResetPasswordActivity_1.this.preResetPassword();
							}

							@Override
							public void onSuceess() {
								ResetPasswordActivity_1.this.showToast("密码修改成功");
								// SigninActivity starts one second later so the success toast is
								// seen first; this activity is not finished here.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(
												ResetPasswordActivity_1.this,
												SigninActivity.class);
										ResetPasswordActivity_1.this.startActivity(intent);
									}
								}, 1000);
							}

							@Override
							public void onError(String msg) {
								ResetPasswordActivity_1.this.showToast(msg);
							}
						};
						CommonUtils.handlResponse(response, callBack);
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag;
		try {
			// A touch outside the fields hides the soft keyboard. With no focused view,
			// getCurrentFocus() returns null, and the resulting exception falls to the catch,
			// which uses the default touch handling.
			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (m != null) {
				flag = m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			} else {
				flag = super.onTouchEvent(event);
			}
		} catch (Exception e) {
			flag = super.onTouchEvent(event);
		}
		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are forwarded to the Umeng MobclickAgent so the library can track
		// sessions for this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

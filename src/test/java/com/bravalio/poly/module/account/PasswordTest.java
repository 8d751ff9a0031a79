/*
 * Runs the two password flows against the stub server, using SignupTest's typing and tapping
 * helpers. The first resets the password by SMS code across two screens, the second changes it
 * from settings, and each ends by signing in with the new password.
 */
package com.bravalio.poly.module.account;

import static com.bravalio.poly.module.account.SignupTest.open;
import static com.bravalio.poly.module.account.SignupTest.tap;
import static com.bravalio.poly.module.account.SignupTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.module.home.MainActivity;
import com.bravalio.poly.module.personal.settings.SettingsActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reset password and change password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AppTestSupport {

	@Before
	public void forgetUser() {
		// Starts each test with no user in the static field, whatever ran before.
		PolyApplication.user = null;
	}

	@Test
	public void resetPasswordBySmsCodeThenSignInWithIt() throws Exception {
		ResetPasswordActivity_0 r0 = Robolectric.buildActivity(ResetPasswordActivity_0.class).setup().get();
		type(r0, R.id.reset_phone_number_ed, "13800000002");
		tap(r0, R.id.reset_get_verification_tv);
		// The code comes from SignupTest.awaitSms for this phone rather than from a real message.
		type(r0, R.id.reset_input_verification_ed, SignupTest.awaitSms(server, r0, "verficationFromServer", "13800000002"));
		tap(r0, R.id.next_step_tv);

		ResetPasswordActivity_1 r1 = open(ResetPasswordActivity_1.class);
		// The first screen passes on the uid of 13800000002, which is 2 on the stub server.
		assertEquals("2", r1.getIntent().getStringExtra("uid"));
		// Next step stays unclickable until both new-password fields are filled.
		assertFalse(r1.findViewById(R.id.next_step_tv).isClickable());
		type(r1, R.id.reset_password_ed, "newpw1");
		type(r1, R.id.reset_password_confirm, "newpw1");
		assertTrue(r1.findViewById(R.id.next_step_tv).isClickable());
		tap(r1, R.id.next_step_tv);
		awaitToast("密码修改成功");
		// Lets delayed main-looper work run before the sign-in screen is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitForStart(SigninActivity.class);

		signIn("13800000002", "newpw1");
		assertEquals("2", PolyApplication.getCurrentUID());
	}

	@Test
	public void changePasswordFromSettingsThenSignInWithIt() throws Exception {
		signIn("13800000001", "123456");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		tap(settings, R.id.settings_3_ll);
		ChangePasswordActivity cp = open(ChangePasswordActivity.class);
		type(cp, R.id.changepassword_00_ed, "123456");
		type(cp, R.id.changepassword_01_ed, "abc123");
		type(cp, R.id.changepassword_02_ed, "abc123");
		tap(cp, R.id.next_step_tv);
		waitForStart(MainActivity.class);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

		// The old password is now refused with the server's message.
		fill("13800000001", "123456");
		awaitToast("密码错误");
		signIn("13800000001", "abc123");
	}
}

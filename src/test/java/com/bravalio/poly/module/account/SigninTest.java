/*
 * Signs in through SigninActivity against the stub server in five cases. A full sign-in stores the
 * user and two door keys and fills the home caches. The others are a user with no keys, a wrong
 * password, a ten-digit phone refused on the device, and a stored token the server rejects.
 */
package com.bravalio.poly.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.dao.DoorKeyDao;
import com.bravalio.poly.dao.HomeDAO;
import com.bravalio.poly.dao.MainFlashDao;
import com.bravalio.poly.utils.TokenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in. */
@RunWith(RobolectricTestRunner.class)
public class SigninTest extends AppTestSupport {

	@Before
	public void forgetUser() {
		// Starts each test with no user in the static field.
		PolyApplication.user = null;
	}

	@Test
	public void signInStoresUserAndKeysPreloadsHomeAndOpensMain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SigninActivity s = signIn("13800000001", "123456");
		// The sign-in screen closes itself after opening the main screen.
		assertTrue(s.isFinishing());
		assertEquals("成功登入", ShadowToast.getTextOfLatestToast());
		assertEquals("1", PolyApplication.getCurrentUser().getUid());
		assertEquals("U10001", PolyApplication.getCurrentUser().getDoor_code());
		assertEquals(2, DoorKeyDao.getInstance(app).queryAll().size());
		assertFalse(HomeDAO.getInstance(app).queryAll().isEmpty());
		assertFalse(MainFlashDao.getInstance(app).queryAll().isEmpty());
	}

	@Test
	public void userWithoutDoorKeysSignsIn() throws Exception {
		synchronized (server) {
			// Empties the key list of the stub user at index 1, the one signing in below, so the
			// reply carries no keys.
			server.data().getJSONArray("users").getJSONObject(1).getJSONArray("keys").clear();
		}
		signIn("13800000002", "654321");
		assertEquals("2", PolyApplication.getCurrentUID());
		assertTrue(DoorKeyDao.getInstance(RuntimeEnvironment.getApplication()).queryAll().isEmpty());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		fill("13800000001", "000000");
		awaitToast("密码错误");
		// A failed sign-in starts no screen.
		assertNull(nextStarted());
	}

	@Test
	public void tenDigitPhoneIsRefusedBeforeAnyRequest() throws Exception {
		fill("1380000000", "123456");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.phone_number_invalid),
				ShadowToast.getTextOfLatestToast());
		// Exactly one toast and no dialog: the phone check stops the tap before any request.
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void refusedTokenIsClearedSoTheNextTapSignsIn() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		// An expiry one hour ahead keeps the bogus token from counting as expired.
		app.getSharedPreferences("poly_prefs", Context.MODE_PRIVATE).edit().putString("access_token", "bogus")
				.putString("access_token_expires", String.valueOf(System.currentTimeMillis() + 3600000)).commit();
		final SigninActivity s = fill("13800000002", "654321");
		// Waits until the server's refusal has replaced or removed the stored token; this first
		// tap opens nothing.
		waitFor(() -> !"bogus".equals(TokenUtils.getAccessToken(app)));
		assertNull(nextStarted());
		// A second tap, now without the bogus token, signs in.
		s.findViewById(R.id.next_step_tv).performClick();
		waitForStart(com.bravalio.poly.module.home.MainActivity.class);
		assertEquals("2", PolyApplication.getCurrentUID());
	}
}

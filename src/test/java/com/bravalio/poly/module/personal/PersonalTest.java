/*
 * Exercises the mine tab's family invitation, sub-account, settings and invited-friends screens. A
 * before-step signs in, shows the main screen on the mine tab and drains started activities. open
 * clicks a row, waits for the screen it starts and builds that screen from the started intent.
 * Paging tests reuse rows and noMore from Fragment2Test and add records to the test server under
 * its lock before the screen loads, so a second page exists. The settings test runs in one order:
 * shake switch and service, update download and install, about and password pages, and last the
 * sign-out that clears local data.
 */
package com.bravalio.poly.module.personal;

import static com.bravalio.poly.module.home.fragment2.Fragment2Test.noMore;
import static com.bravalio.poly.module.home.fragment2.Fragment2Test.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.dao.DoorKeyDao;
import com.bravalio.poly.dao.HomeDAO;
import com.bravalio.poly.module.account.ChangePasswordActivity;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.module.home.MainActivity;
import com.bravalio.poly.module.personal.estates.EstatesAccountActivity;
import com.bravalio.poly.module.personal.invitation.InvitationCodeActivity;
import com.bravalio.poly.module.personal.invitation.InvitationHouseActivity;
import com.bravalio.poly.module.personal.invitation.InviteFamilyActivity;
import com.bravalio.poly.module.personal.myfriend.MyfriendActivity;
import com.bravalio.poly.module.personal.settings.SettingsActivity;
import com.bravalio.poly.module.webview.SuperWebActivity;
import com.bravalio.poly.pulltorefresh.PullToRefreshListView;
import com.bravalio.poly.service.KaimenGlobalService;
import com.bravalio.poly.update.DownloadService;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The mine tab's family, sub-account and settings jobs, and the invited friends screen, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest extends AppTestSupport {

	private MainActivity main;
	/**
	 * The application, used for the service queues, the notification manager and the DAOs.
	 */
	private Application app;

	@Before
	public void openMineTab() throws Exception {
		app = RuntimeEnvironment.getApplication();
		signIn("13800000001", "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rbMine).performClick();
		waitFor(() -> main.findViewById(R.id.textView1) != null);
		// Drains activities started during sign-in and startup so the next waitForStart sees only
		// the one a tap opens.
		while (nextStarted() != null) {
		}
	}

	/**
	 * Clicks a mine-tab row, waits for the intent of the expected screen and builds that screen
	 * from it, so the screen gets the extras the row put in.
	 */
	private <T extends Activity> T open(int row, Class<T> screen) throws Exception {
		main.findViewById(row).performClick();
		return Robolectric.buildActivity(screen, waitForStart(screen)).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The ListView inside a PullToRefreshListView, hint rows included.
	 */
	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	@Test
	public void familyInvitationForAChosenHouse() throws Exception {
		final InviteFamilyActivity invite = open(R.id.mine_RelativeLayout_05_tv, InviteFamilyActivity.class);
		assertEquals("张伟", text(invite.getWindow().getDecorView(), R.id.owner_item_name));
		// The default house name is filled in after a request, so the test waits for it.
		waitFor(() -> text(invite.getWindow().getDecorView(), R.id.owner_item_estate_name).equals("碧水花园1栋101"));

		invite.findViewById(R.id.owner_item_02_ll).performClick();
		// The house picker is started for a result, and its intent is taken from the invite
		// screen's queue.
		Intent pick = shadowOf(invite).getNextStartedActivityForResult().intent;
		InvitationHouseActivity houses = Robolectric.buildActivity(InvitationHouseActivity.class, pick).setup().get();
		ListView lv = houses.findViewById(R.id.my_estates_lv);
		// Row 1 is the second house; choosing it sets RESULT_OK on the picker.
		shadowOf(lv).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(houses).getResultCode());
		// Screens built separately are not linked, so the picker's result is handed to the invite
		// screen by hand and reaches its onActivityResult.
		shadowOf(invite).receiveResult(pick, Activity.RESULT_OK, shadowOf(houses).getResultIntent());
		assertEquals("翠林苑A座A101", text(invite.getWindow().getDecorView(), R.id.owner_item_estate_name));

		invite.findViewById(R.id.next_step_tv).performClick();
		Intent code = waitForStart(InvitationCodeActivity.class);
		assertEquals("family_invite", code.getStringExtra("source"));
		assertEquals("邀请家人注册", code.getStringExtra("share_title"));
		synchronized (server) {
			// The chosen house has id 4 on the server and is recorded in the newest invite.
			assertEquals("4", server.data().getJSONArray("invites").getJSONObject(server.data().getJSONArray("invites").size() - 1).getString("house"));
		}
	}

	@Test
	public void subAccountIsDeletedAfterConfirmation() throws Exception {
		EstatesAccountActivity accounts = open(R.id.mine_RelativeLayout_03_tv, EstatesAccountActivity.class);
		final ListView lv = list(accounts, R.id.estates_account_ptrlv);
		// A count above 2 means at least one account shows beside the two hint rows.
		waitFor(() -> lv.getAdapter().getCount() > 2);
		// Position 1 is the first account, after the header hint row.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("刘洋", text(row, R.id.estates_name_tv));
		row.findViewById(R.id.estates_del_ib).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Deleting needs a confirmation; the positive button sends the request.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("成功删除");
		// A count of 2 leaves only the hint rows, and the server's houses drop to 3.
		assertEquals(2, lv.getAdapter().getCount());
		synchronized (server) {
			assertEquals(3, server.data().getJSONArray("houses").size());
		}
	}

	@Test
	public void subAccountsPageByPageAndAFailedRefreshEnds() throws Exception {
		synchronized (server) {
			// fastjson accepts these single-quoted texts with unquoted keys; the two extra houses
			// on room 1211 give the list a second page.
			server.data().getJSONArray("houses").add(JSON.parseObject("{id:'5',uid:'3',room_id:'1211',role:'2',update_time:1700400000}"));
			server.data().getJSONArray("houses").add(JSON.parseObject("{id:'6',uid:'2',room_id:'1211',role:'3',update_time:1700500000}"));
		}
		PullToRefreshListView list = open(R.id.mine_RelativeLayout_03_tv, EstatesAccountActivity.class).findViewById(R.id.estates_account_ptrlv);
		rows(list, 2);
		pull(list, false);
		ListView lv = rows(list, 3);
		// Position 3 is the last row after load-more, the account from page 2.
		assertEquals("王芳", text(lv.getAdapter().getView(3, null, lv), R.id.estates_name_tv));
		noMore(list);
		server.stop();
		pull(list, true);
		// With the server stopped a refresh shows the no-network toast.
		awaitToast("无网络");
	}

	@Test
	public void settingsShakeSwitchUpdateAboutPasswordAndSignOut() throws Exception {
		SettingsActivity settings = open(R.id.mine_RelativeLayout_06_tv, SettingsActivity.class);
		Switch shake = settings.findViewById(R.id.shake_switch);
		assertNotNull(shake.getThumbDrawable());
		assertNotNull(shake.getTrackDrawable());
		assertTrue(shake.isChecked());
		// Drains the services started so far, so the next checks see only what the switch does.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		shake.setChecked(false);
		assertEquals(KaimenGlobalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class).setup();
		// A new main screen does not start the service while the switch is off, so the choice is
		// kept.
		assertNull(shadowOf(app).getNextStartedService());
		shake.setChecked(true);
		assertEquals(KaimenGlobalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		settings.findViewById(R.id.settings_1_ll).performClick();
		// The update check answers with a newer version; the dialog's title confirms this before
		// the positive button is pressed.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "发现了新版本，是否升级?".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The download notification carries the release note from the update reply.
		assertEquals("修复已知问题，优化开门速度", n.extras.getString(Notification.EXTRA_TEXT));
		Intent download = shadowOf(n.contentIntent).getSavedIntent();
		// The notification's saved intent runs the download service directly; startCommand passes
		// flags 0 and start id 1.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		// A one-slot array lets the lambda store the started intent, since a lambda cannot assign
		// a local variable.
		final Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = nextStarted()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent's URI is read back through the content resolver, and the downloaded
		// file holds the text poly 1.1.
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install[0].getData())) {
			assertEquals("poly 1.1", new String(in.readAllBytes()));
		}

		settings.findViewById(R.id.settings_2_ll).performClick();
		assertEquals("http://www.api-host.example//API/mine/about?uid=1", waitForStart(SuperWebActivity.class).getStringExtra("web_url"));
		settings.findViewById(R.id.settings_3_ll).performClick();
		waitForStart(ChangePasswordActivity.class);

		// Before sign-out both the home table and the door key table hold rows.
		assertFalse(HomeDAO.getInstance(app).queryAll().isEmpty() || DoorKeyDao.getInstance(app).queryAll().isEmpty());
		settings.findViewById(R.id.next_step_tv).performClick();
		waitForStart(SigninActivity.class);
		// Signing out empties both tables and resets the stored login id before the sign-in screen
		// opens.
		assertTrue(HomeDAO.getInstance(app).queryAll().isEmpty() && DoorKeyDao.getInstance(app).queryAll().isEmpty());
		assertEquals("", PolyApplication.userDao.queryLoginId());
	}

	@Test
	public void invitedFriendsShowTheirIdentity() throws Exception {
		// Built with no intent; the list is filled from the server.
		MyfriendActivity friends = Robolectric.buildActivity(MyfriendActivity.class).setup().get();
		final ListView lv = list(friends, R.id.myfriend_account_ptrlv);
		waitFor(() -> lv.getAdapter().getCount() > 3);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("刘洋", text(row, R.id.tv_friend_name));
		// Row 1's identity field is shown as its label.
		assertEquals("家属", text(row, R.id.tv_friend_type));
	}

	@Test
	public void invitedFriendsPageByPage() throws Exception {
		synchronized (server) {
			// A second friend of uid 1 gives the list a second page.
			server.data().getJSONArray("friends").add(JSON.parseObject("{uid:'1',id:'2',name:'王芳',mobile:'13800000002',identity:'1',status:'1'}"));
		}
		PullToRefreshListView list = Robolectric.buildActivity(MyfriendActivity.class).setup().get().findViewById(R.id.myfriend_account_ptrlv);
		rows(list, 2);
		pull(list, false);
		ListView lv = rows(list, 3);
		// Position 3 is the friend from page 2.
		assertEquals("王芳", text(lv.getAdapter().getView(3, null, lv), R.id.tv_friend_name));
		noMore(list);
	}
}

/*
 * Checks what each row of the mine tab opens. A before-step signs in, shows the main screen on
 * that tab and drains the started-activity queue, so each tap is followed by waitForStart on the
 * screen it should open. Started intents are then built into screens to check the URLs their web
 * views load, a suggestion sent to the test server, the user's estates, the visitor code and the
 * invitation shared through the recorded share API. One test drops the network and expects a
 * dialog instead of a new screen.
 */
package com.bravalio.poly.module.home.fragment3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.R;
import com.bravalio.poly.WeiXinHelper;
import com.bravalio.poly.module.home.MainActivity;
import com.bravalio.poly.module.personal.estates.MyEstatesActivity;
import com.bravalio.poly.module.personal.invitation.InvitationCodeActivity;
import com.bravalio.poly.module.personal.invitation.VisitorActivity;
import com.bravalio.poly.module.webview.RepairWebActivity;
import com.bravalio.poly.module.webview.SuperWebActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;

/** What the mine tab (Fragment3) opens, each through its screens. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends AppTestSupport {

	/**
	 * Set afresh before each test; every tap goes through this screen.
	 */
	private MainActivity main;

	@Before
	public void openMineTab() throws Exception {
		signIn("13800000001", "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rbMine).performClick();
		// textView1 exists only once the tab's fragment has its view.
		waitFor(() -> main.findViewById(R.id.textView1) != null);
		// Empties the started-activity queue so screens opened during sign-in and startup are not
		// mistaken for the one a tap opens.
		while (nextStarted() != null) {
		}
	}

	/**
	 * Clicks a row of the mine tab and returns the intent of the screen it was expected to start.
	 */
	private Intent tap(int id, Class<? extends Activity> screen) throws Exception {
		main.findViewById(id).performClick();
		return waitForStart(screen);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only for SuperWebActivity screens; any other screen fails the cast.
	 */
	private static String loaded(Activity web) {
		return shadowOf(((SuperWebActivity) web).getWebView()).getLastLoadedUrl();
	}

	@Test
	public void headerShowsTheUserAndRowsOpenRedPacketsAndBrokerRules() throws Exception {
		assertEquals("张伟", text(main, R.id.textView1));
		assertEquals("13800000001", text(main, R.id.textView2));
		Intent packets = tap(R.id.mine_RelativeLayout_000_tv, SuperWebActivity.class);
		SuperWebActivity web = Robolectric.buildActivity(SuperWebActivity.class, packets).setup().get();
		// The red packet page is loaded with uid=1 and an empty user_open_id.
		assertEquals("http://www.app-host.example//poly.php/RedPacket/lists?uid=1&user_open_id=", loaded(web));
		Intent rules = tap(R.id.mine_RelativeLayout_04_tv, SuperWebActivity.class);
		// The rules page arrives as the web_url extra and is checked without building the screen.
		assertEquals("http://www.app-host.example//API/mine/rule?uid=1", rules.getStringExtra("web_url"));

		// With no active network the same row starts nothing and shows a dialog whose close view
		// dismisses it.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.mine_RelativeLayout_04_tv).performClick();
		assertNull(nextStarted());
		ShadowDialog.getLatestDialog().findViewById(R.id.neywork_tv_close).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void suggestionIsRefusedWhenEmptyAndSentOtherwise() throws Exception {
		Intent i = tap(R.id.mine_RelativeLayout_01_tv, SuggestActivity.class);
		final SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class, i).setup().get();
		suggest.findViewById(R.id.suggest_tv_submit).performClick();
		// An empty suggestion is refused with a toast before anything is sent.
		assertEquals("建议内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) suggest.findViewById(R.id.suggest_ed_text)).setText("电梯常坏");
		suggest.findViewById(R.id.suggest_tv_submit).performClick();
		// The thanks dialog appears only after the server answers, so the test waits for it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.suggest_response) != null);
		assertEquals("感谢您的建议，我们会尽快处理！",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.suggest_response)).getText().toString());
		synchronized (server) {
			JSONArray all = server.data().getJSONArray("suggestions");
			// The newest suggestion is the last entry of the server's array.
			assertEquals("电梯常坏", all.getJSONObject(all.size() - 1).getString("content"));
		}
		// Confirming the thanks dialog also finishes the suggestion screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.propose_tv_ok).performClick();
		assertTrue(suggest.isFinishing());
	}

	@Test
	public void repairPageCarriesTheUidAndOpensTheReportPage() throws Exception {
		Intent i = tap(R.id.mine_RelativeLayout_00_tv, RepairWebActivity.class);
		RepairWebActivity repair = Robolectric.buildActivity(RepairWebActivity.class, i).setup().get();
		// The repair page is loaded with the signed-in user's uid.
		assertEquals("http://www.app-host.example//poly.php/Repair/index?uid=1", shadowOf(repair.getWebView()).getLastLoadedUrl());
		assertEquals("保修", text(repair, R.id.bar_title_tv));
		assertEquals("我要报修", text(repair, R.id.bar_right_top_btn));
		repair.findViewById(R.id.bar_right_top_btn).performClick();
		// The right button loads the report page into the same web view, at a different host from
		// the page before.
		assertEquals("http://www.service-host.example//poly.php/Repair/addRepair?uid=1", shadowOf(repair.getWebView()).getLastLoadedUrl());
	}

	@Test
	public void myEstatesListsTheUsersHouses() throws Exception {
		Intent i = tap(R.id.mine_RelativeLayout_02_tv, MyEstatesActivity.class);
		MyEstatesActivity estates = Robolectric.buildActivity(MyEstatesActivity.class, i).setup().get();
		final ListView list = estates.findViewById(R.id.my_estates_lv);
		// The estates list is filled from the server; this user has two.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("碧水花园1栋101", list.getAdapter().getItem(0));
		assertEquals("翠林苑A座A101", list.getAdapter().getItem(1));
	}

	@Test
	public void visitorPassShowsACode() throws Exception {
		Intent i = tap(R.id.mine_textivew_04_tv, VisitorActivity.class);
		final VisitorActivity visitor = Robolectric.buildActivity(VisitorActivity.class, i).setup().get();
		// The code arrives after a request, so the test waits until it is shown.
		waitFor(() -> text(visitor, R.id.invitation_code_tv).length() > 0);
		String c = text(visitor, R.id.invitation_code_tv);
		assertEquals("您的访客通行码是 " + c + "，来访时出示", text(visitor, R.id.invitation_message_tv));
		// The screen writes the QR image URL, built from the same code, into its own intent's
		// qrcode extra.
		assertEquals(server.url() + "/img/qrcode.png?code=" + c, visitor.getIntent().getStringExtra("qrcode"));
	}

	@Test
	public void sharingWithFriendsShowsTheInvitationAndSharesItToWeChat() throws Exception {
		Intent i = tap(R.id.mine_RelativeLayout_friend_tv, InvitationCodeActivity.class);
		// The source extra tells the invitation screen it was opened from the friends row.
		assertEquals("friend_invite", i.getStringExtra("source"));
		InvitationCodeActivity code = Robolectric.buildActivity(InvitationCodeActivity.class, i).setup().get();
		String c = text(code, R.id.invitation_code_tv);
		assertEquals("您的邀请码是 " + c, text(code, R.id.invitation_message_tv));
		code.findViewById(R.id.invitation_share_tv).performClick();
		// This API object records requests; lastReq is set once the share has been sent.
		final WXAPIFactory.Recorder wx = (WXAPIFactory.Recorder) WeiXinHelper.API;
		waitFor(() -> wx.lastReq != null);
		// The shared page URL carries the same invitation code shown on screen.
		assertEquals(server.url() + "/page/invite?code=" + c, wx.lastReq.message.mediaObject.webpageUrl);
	}
}

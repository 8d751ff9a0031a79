/*
 * Drives the sign-up screens as a user would, against the stub server that AppTestSupport
 * provides, and then checks both the screens and the server's stored data. Static helpers do the
 * user's part: they tap, type, read views and open whatever screen the last step started. pick and
 * pickInPopup choose list rows by their text, awaitSms reads the code the server issued, and
 * giveResult passes a chooser's result back to its caller. The main test walks four choosers for
 * the room and then hands each result back, innermost first. Each test starts with no signed-in
 * user.
 */
package com.bravalio.poly.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.dao.DoorKeyDao;
import com.bravalio.poly.module.account.signup.ChoiceListActivity_00;
import com.bravalio.poly.module.account.signup.ChoiceListActivity_01;
import com.bravalio.poly.module.account.signup.ChoiceListActivity_02;
import com.bravalio.poly.module.account.signup.ChoiceListActivity_03;
import com.bravalio.poly.module.account.signup.InvitationSuccessActivity;
import com.bravalio.poly.module.account.signup.SignupActivity_00;
import com.bravalio.poly.module.account.signup.SignupActivity_01;
import com.bravalio.poly.module.account.signup.SignupActivity_02;
import com.bravalio.poly.module.account.signup.SignupByInvitationActity;
import com.bravalio.poly.module.home.MainActivity;
import com.bravalio.poly.utils.HttpUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Sign up, sign up by invitation, and the sign-up screens' local checks. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest extends AppTestSupport {

	@Before
	public void forgetUser() {
		// The user is a static field, so a value left by an earlier test in the same process would
		// otherwise carry over into this one.
		PolyApplication.user = null;
	}

	// ---- a user's hands

	static void tap(Activity a, int id) {
		// performClick runs the click listener directly; an id not on the screen throws
		// NullPointerException here rather than failing an assertion.
		a.findViewById(id).performClick();
	}

	/**
	 * This works on EditText too, since EditText is a TextView, and setText notifies any
	 * TextWatcher the screen installed.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Resolves a string resource through the Robolectric application, so the expected text follows
	 * the app's own resources.
	 */
	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Class<T> screen) throws Exception {
		// waitForStart supplies the Intent the previous screen started, and the activity is built
		// from it so that the extras set by the previous screen reach this one.
		return (T) Robolectric.buildActivity(screen, waitForStart(screen)).setup().get();
	}

	/** Taps the list row showing the text, once the list has loaded. */
	static void pick(final ListView list, String name) throws Exception {
		// Lists are filled from server replies, so scanning before the adapter has any rows would
		// find nothing.
		waitFor(() -> list.getAdapter().getCount() > 0);
		Adapter a = list.getAdapter();
		// Each item is taken to be a Map whose values include the shown text. A match passes a
		// freshly made row view and its position, reused as the id, to performItemClick, which
		// calls the list's item-click listener.
		for (int i = 0; i < a.getCount(); i++)
			if (((Map<?, ?>) a.getItem(i)).containsValue(name)) {
				list.performItemClick(a.getView(i, null, list), i, i);
				return;
			}
		// No row matched, so the text that was sought becomes the failure message.
		throw new AssertionError(name);
	}

	/** Taps a choice in the popup the screen shows. */
	static void pickInPopup(String name) throws Exception {
		// Robolectric records the most recent popup window the app has shown, so the screen under
		// test must have just opened it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		pick((ListView) popup.getContentView().findViewById(R.id.sipnner_lv), name);
		// Picking a row is expected to close the popup, so a choice that leaves it open fails
		// here.
		assertFalse(popup.isShowing());
	}

	/** Waits for the SMS code the server sent and for the screen to take the reply into its field. */
	static String awaitSms(final StubServer server, final Activity screen, String field, final String mobile) throws Exception {
		// The screen keeps the server's reply in a private field whose name the caller passes in.
		// Reading that field by reflection tells the test when the reply has reached the screen,
		// not just the server.
		final Field reply = screen.getClass().getDeclaredField(field);
		reply.setAccessible(true);
		// Waiting lasts until the server holds a code for this mobile and the screen's field
		// equals it, so a reply still in flight keeps the wait going.
		waitFor(() -> server.smsCode(mobile) != null && server.smsCode(mobile).equals(reply.get(screen)));
		return server.smsCode(mobile);
	}

	/** Hands a chooser's result back to the screen that started it, as the system does. */
	static void giveResult(Activity from, Activity to, Intent started) {
		// A result exists only once the chooser has called finish, so an unfinished chooser fails
		// here before anything is forwarded.
		assertTrue(from.isFinishing());
		// receiveResult calls the receiving screen's onActivityResult with the starting intent and
		// with the result code and data the chooser set.
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/**
	 * Reads a whole response body as UTF-8; try-with-resources closes the stream even when reading
	 * throws.
	 */
	String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** An invitation code as get_invite_info gives it to uid 1 (house "" = friend code). */
	String inviteCode(String house) throws Exception {
		// Makes two calls in order: the first fetches an access token, and the second asks for uid
		// 1's invitation info with that token; the code is the data.code of the second reply.
		String token = JSON.parseObject(read(server.url() + "/API/token/get_access_token")).getJSONObject("data").getString("access_token");
		return JSON.parseObject(read(server.url() + "/API/mine/v1.1/get_invite_info?uid=1&id=" + house + "&access_token=" + token))
				.getJSONObject("data").getString("code");
	}

	/** A GSM SMS-DELIVER PDU from 10690000 with a UCS-2 body, as the radio hands it over. */
	static byte[] pdu(String body) {
		// UTF-16BE writes two bytes per character of the basic plane, so a 20-character body gives
		// 40 bytes.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// The last header byte is the body length in bytes, so a body must stay within 127
		// characters to fit that byte.
		byte[] head = { 0, 4, 8, (byte) 0x81, 0x01, (byte) 0x96, 0, 0, 0, 8, 0x52, 0x10, 0x61, 0x21, 0x43, 0x65, 0, (byte) text.length };
		// copyOf pads the header with zeros to the full length, and arraycopy then overwrites that
		// padding with the body.
		byte[] pdu = java.util.Arrays.copyOf(head, head.length + text.length);
		System.arraycopy(text, 0, pdu, head.length, text.length);
		return pdu;
	}

	/**
	 * Returns the first entry of the named server list whose key field equals value, or null if
	 * none does. fastjson's getString turns numbers into text, so numeric ids match their string
	 * form.
	 */
	JSONObject find(String list, String key, String value) {
		// The scan holds the server's lock, so code that changes the data under the same lock
		// cannot run in the middle of it.
		synchronized (server) {
			for (Object o : server.data().getJSONArray(list))
				if (value.equals(((JSONObject) o).getString(key)))
					return (JSONObject) o;
		}
		return null;
	}

	// ---- the tests

	@Test
	public void signUpChoosesRoomChecksPhoneFillsSmsCodeAndRegisters() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String friendCode = inviteCode("");
		// The later screen is expected to show this friend code; commit writes synchronously, so
		// the value is stored before the first screen starts.
		app.getSharedPreferences("com.2tsoft.bl", Context.MODE_PRIVATE).edit().putString("friend_invite_code", friendCode).commit();
		SignupActivity_00 s0 = Robolectric.buildActivity(SignupActivity_00.class).setup().get();

		// city, estate, building, room; each chooser hands its result down the chain
		tap(s0, R.id.choose_0_ll);
		// The first chooser is built from the exact Intent that s0 started, so it sees the extras
		// s0 set.
		Intent i0 = waitForStart(ChoiceListActivity_00.class);
		ChoiceListActivity_00 c0 = Robolectric.buildActivity(ChoiceListActivity_00.class, i0).setup().get();
		pick((ListView) c0.findViewById(R.id.choice_list_lv), "深圳");
		Intent i1 = waitForStart(ChoiceListActivity_01.class);
		ChoiceListActivity_01 c1 = Robolectric.buildActivity(ChoiceListActivity_01.class, i1).setup().get();
		pick((ListView) c1.findViewById(R.id.choice_list_lv), "碧水花园");
		Intent i2 = waitForStart(ChoiceListActivity_02.class);
		ChoiceListActivity_02 c2 = Robolectric.buildActivity(ChoiceListActivity_02.class, i2).setup().get();
		pick((ListView) c2.findViewById(R.id.choice_list_lv), "1栋");
		Intent i3 = waitForStart(ChoiceListActivity_03.class);
		ChoiceListActivity_03 c3 = Robolectric.buildActivity(ChoiceListActivity_03.class, i3).setup().get();
		pick((ListView) c3.findViewById(R.id.choice_list_lv), "102");
		// Picking the room starts nothing further; it only makes the last chooser finish.
		assertNull(nextStarted());
		// Results go back from the room chooser outward, so each chooser already holds the inner
		// choice before its own result reaches its caller.
		giveResult(c3, c2, i3);
		giveResult(c2, c1, i2);
		giveResult(c1, c0, i1);
		giveResult(c0, s0, i0);
		assertEquals("深圳", text(s0, R.id.choose_0_tv));
		assertEquals("碧水花园", text(s0, R.id.choose_1_tv));
		// The third field joins building and room: 1栋 followed by 102 reads 1栋102.
		assertEquals("1栋102", text(s0, R.id.choose_2_tv));

		// the agreement page, then agree
		tap(s0, R.id.agreement_tv);
		PopupWindow agreement = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(agreement.isShowing());
		// Idling the main looper runs the queued layout, so the popup's content has a real width
		// to check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(agreement.getContentView().getWidth() > 200);
		String page = shadowOf((WebView) agreement.getContentView().findViewById(R.id.agreement_wb)).getLastLoadedUrl();
		// The page the WebView loaded is mapped onto the stub server and fetched, so the agreement
		// text itself is checked.
		assertTrue(read(HttpUtils.toServer(page)).contains("用户协议"));
		agreement.dismiss();
		tap(s0, R.id.next_step_tv);
		// Without the box ticked, next step is refused with a toast.
		assertEquals("亲，还没同意协议呢", ShadowToast.getTextOfLatestToast());
		tap(s0, R.id.agree_agreement_cb);
		tap(s0, R.id.next_step_tv);

		// reserved phone: dial the service number, refresh the room after the owner's phone changed
		SignupActivity_01 s1 = open(SignupActivity_01.class);
		assertEquals("1", s1.getIntent().getStringExtra("city_id"));
		assertEquals("11", s1.getIntent().getStringExtra("quater_id "));
		// Only the last four digits of the room's reserved phone are shown.
		assertEquals("0003", text(s1, R.id.phone_last_number_tv));
		tap(s1, R.id.tv_phone);
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-86000000", dial.getDataString());
		// The room's phone is changed on the server before the refresh; 13800000007 ends in 0007,
		// which proves the screen fetched it again.
		find("rooms", "id", "1112").put("phone", "13800000007");
		tap(s1, R.id.tv_shuaxin);
		waitFor(() -> "0007".equals(text(s1, R.id.phone_last_number_tv)));
		tap(s1, R.id.choose_0_ll);
		pickInPopup(str(R.string.signup_identity_0));
		// The typed digits are the first seven of the refreshed phone 13800000007.
		type(s1, R.id.signup_1_0_ed, "1380000");
		tap(s1, R.id.next_step_tv);

		// SMS code filled in from the arriving SMS; name and phone come from the room; friend's code
		SignupActivity_02 s2 = open(SignupActivity_02.class);
		// The friend code from preferences is both shown in a toast and filled into the invitation
		// field.
		assertEquals(friendCode, ShadowToast.getTextOfLatestToast());
		assertEquals(friendCode, text(s2, R.id.ed_text_yaoqingma));
		assertEquals("李娜", text(s2, R.id.input_0_ed));
		assertEquals("13800000007", text(s2, R.id.input_1_ed));
		tap(s2, R.id.get_verification_tv);
		String code = awaitSms(server, s2, "verificationFromServer", "13800000007");
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The SMS arrives as a system broadcast carrying one raw PDU, and the screen must take the
		// code out of the message text.
		sms.putExtra("pdus", new Object[] { pdu("【示例门禁】动态验证码" + code + "，5分钟内有效。") });
		app.sendBroadcast(sms);
		// The code field is filled by the screen's receiver; the test never types it.
		waitFor(() -> code.equals(text(s2, R.id.input_2_ed)));
		type(s2, R.id.input_3_ed, "abc123");
		type(s2, R.id.input_4_ed, "abc123");
		tap(s2, R.id.next_step_tv);
		MainActivity main = open(MainActivity.class);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("碧水花园", text(main, R.id.txtHeaderText));
		assertEquals("13800000007", PolyApplication.getCurrentUser().getMobile());
		assertEquals(2, DoorKeyDao.getInstance(app).queryAll().size());
		String uid = PolyApplication.getCurrentUID();
		// On the server the new user holds room 1112 with role 1, and the friends entry links them
		// to uid 1, who issued the friend code.
		assertEquals("1112", find("houses", "uid", uid).getString("room_id"));
		assertEquals("1", find("houses", "uid", uid).getString("role"));
		assertEquals("1", find("friends", "id", uid).getString("uid"));
	}

	@Test
	public void signUpByInvitationCodeJoinsTheInvitersRoom() throws Exception {
		String code = inviteCode("1");
		SignupActivity_00 s0 = Robolectric.buildActivity(SignupActivity_00.class).setup().get();
		tap(s0, R.id.by_invitation_tv);
		SignupByInvitationActity inv = open(SignupByInvitationActity.class);
		// Next step cannot be clicked until a code has been entered.
		assertFalse(inv.findViewById(R.id.next_step_tv).isClickable());
		for (char c : code.toCharArray())
			((TextView) inv.findViewById(R.id.inivation_code_ed)).append(String.valueOf(c));
		assertTrue(inv.findViewById(R.id.next_step_tv).isClickable());
		tap(inv, R.id.next_step_tv);

		// The invitation resolves to the inviter's room, 1栋101.
		InvitationSuccessActivity ok = open(InvitationSuccessActivity.class);
		assertEquals("深圳", text(ok, R.id.item_0_tv));
		assertEquals("碧水花园", text(ok, R.id.item_1_tv));
		assertEquals("1栋101", text(ok, R.id.item_2_tv));
		tap(ok, R.id.choose_03_ll);
		pickInPopup(str(R.string.signup_identity_1));
		tap(ok, R.id.next_step_tv);

		SignupActivity_02 s2 = open(SignupActivity_02.class);
		// Unlike the first test, no friend code was stored here, and no toast appears.
		assertEquals(0, ShadowToast.shownToastCount());
		type(s2, R.id.input_0_ed, "刘敏");
		type(s2, R.id.input_1_ed, "13800000008");
		tap(s2, R.id.get_verification_tv);
		type(s2, R.id.input_2_ed, awaitSms(server, s2, "verificationFromServer", "13800000008"));
		type(s2, R.id.input_3_ed, "abc123");
		type(s2, R.id.input_4_ed, "abc123");
		tap(s2, R.id.rb_fou);
		tap(s2, R.id.next_step_tv);
		waitForStart(MainActivity.class);
		String uid = PolyApplication.getCurrentUID();
		assertEquals("13800000008", find("users", "uid", uid).getString("mobile"));
		// The invited user is placed in the inviter's room 1111 with role 2, not the role 1 the
		// first test's owner got.
		assertEquals("1111", find("houses", "uid", uid).getString("room_id"));
		assertEquals("2", find("houses", "uid", uid).getString("role"));
	}

	@Test
	public void ownerInAnEstateWithoutDoorsRegisters() throws Exception {
		// Starts directly at the last screen, with the extras the earlier screens would pass.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SignupActivity_02.class);
		in.putExtra("identity", "1").putExtra("username", "陈静").putExtra("mobile", "13800000005").putExtra("room_id ", "2111");
		SignupActivity_02 s2 = Robolectric.buildActivity(SignupActivity_02.class, in).setup().get();
		tap(s2, R.id.get_verification_tv);
		type(s2, R.id.input_2_ed, awaitSms(server, s2, "verificationFromServer", "13800000005"));
		type(s2, R.id.input_3_ed, "abc123");
		type(s2, R.id.input_4_ed, "abc123");
		tap(s2, R.id.rb_fou);
		tap(s2, R.id.next_step_tv);
		waitForStart(MainActivity.class);
		assertEquals("13800000005", PolyApplication.getCurrentUser().getMobile());
		// Registering in this estate stores no door keys.
		assertTrue(DoorKeyDao.getInstance(RuntimeEnvironment.getApplication()).queryAll().isEmpty());
	}

	@Test
	public void localChecksStopSignUpBeforeRegister() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SignupActivity_01.class);
		in.putExtra("mobile", "e910662da706109978313531f1c72320").putExtra("mobile_last_number", "0003").putExtra("room_id ", "1112");
		// The screen is given a reserved phone and its last four digits; the typed 1390000 is
		// meant not to match.
		SignupActivity_01 s1 = Robolectric.buildActivity(SignupActivity_01.class, in).setup().get();
		type(s1, R.id.signup_1_0_ed, "1390000");
		tap(s1, R.id.next_step_tv);
		assertEquals("预留手机不一致", ShadowToast.getTextOfLatestToast());

		in = new Intent(RuntimeEnvironment.getApplication(), SignupActivity_02.class);
		in.putExtra("identity", "1").putExtra("username", "李娜").putExtra("mobile", "13800000003").putExtra("room_id ", "1112");
		SignupActivity_02 s2 = Robolectric.buildActivity(SignupActivity_02.class, in).setup().get();
		tap(s2, R.id.get_verification_tv);
		String code = awaitSms(server, s2, "verificationFromServer", "13800000003");
		// Chooses a code sure to differ from the real one: 1111 if the real code is 0000,
		// otherwise 0000.
		type(s2, R.id.input_2_ed, code.equals("0000") ? "1111" : "0000");
		tap(s2, R.id.next_step_tv);
		assertEquals(str(R.string.verification_failed), ShadowToast.getTextOfLatestToast());
		type(s2, R.id.input_2_ed, code);
		type(s2, R.id.input_3_ed, "ab");
		tap(s2, R.id.next_step_tv);
		assertEquals(str(R.string.password_invalid2), ShadowToast.getTextOfLatestToast());
		type(s2, R.id.input_3_ed, "abc123");
		type(s2, R.id.input_4_ed, "abc124");
		tap(s2, R.id.next_step_tv);
		assertEquals(str(R.string.password_confirm_failed), ShadowToast.getTextOfLatestToast());
		// None of the refused attempts starts a screen or creates a user on the server.
		assertNull(nextStarted());
		assertNull(find("users", "mobile", "13800000003"));
	}
}

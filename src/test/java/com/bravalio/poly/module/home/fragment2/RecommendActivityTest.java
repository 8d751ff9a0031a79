/*
 * Recommends a client from the distribution tab. The test opens the recommend screen from the
 * tab's top view and picks an estate from a popup list. A ten-digit mobile is refused, then an
 * eleven-digit one is sent, and the record is looked for on the test server.
 */
package com.bravalio.poly.module.home.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.R;
import com.bravalio.poly.module.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest extends AppTestSupport {

	/** The server's clients, as text. */
	private String customers() {
		// Serialises the customers array under the server's lock, so callers check records with
		// plain substring tests.
		synchronized (server) {
			return server.data().getJSONArray("customers").toJSONString();
		}
	}

	@Test
	public void recommendedClientReachesTheServer() throws Exception {
		signIn("13800000001", "123456");
		MainActivity main = Fragment2Test.openTab();
		main.findViewById(R.id.fragment_top_00_tv).performClick();
		final RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class, waitForStart(RecommendActivity.class)).setup().get();
		a.findViewById(R.id.recommond_item_02_ll).performClick();
		final ListView estates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sipnner_lv);
		// The popup's list is filled after a request; three estates are expected.
		waitFor(() -> estates.getAdapter().getCount() == 3);
		// Position 1 is the estate whose id 12 appears in the stored record checked below.
		estates.performItemClick(estates.getAdapter().getView(1, null, estates), 1, 1);
		assertEquals("翠林苑商铺", ((TextView) a.findViewById(R.id.recommond_right_02_tv)).getText().toString());
		((EditText) a.findViewById(R.id.recommond_right_00_et)).setText("赵敏");
		((EditText) a.findViewById(R.id.recommond_right_01_et)).setText("1391234567");
		a.findViewById(R.id.next_step_tv).performClick();
		// 1391234567 has ten digits, so the check fails before any request and no record is added.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(customers().contains("赵敏"));
		((EditText) a.findViewById(R.id.recommond_right_01_et)).setText("13912345678");
		a.findViewById(R.id.next_step_tv).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
		// The substring only matches if the serialised JSON keeps username, mobile and estate_id
		// next to each other in that order.
		assertTrue(customers().contains("\"username\":\"赵敏\",\"mobile\":\"13912345678\",\"estate_id\":\"12\""));

	}
}

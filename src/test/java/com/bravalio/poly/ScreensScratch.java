package com.bravalio.poly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.poly.modal.UserBean;
import com.bravalio.poly.module.personal.estates.MyEstatesActivity;
import com.bravalio.poly.module.personal.invitation.*;
import com.bravalio.poly.photoview.ViewPagerActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensScratch {
	void idle() throws Exception { for (int i = 0; i < 30; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); } }
	void shot(Activity a, String n) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b)); new File("/tmp/scr").mkdirs();
		FileOutputStream o = new FileOutputStream("/tmp/scr/" + n + ".png"); b.compress(Bitmap.CompressFormat.PNG, 100, o); o.close();
	}
	@Test public void all() throws Exception {
		StubServer s = StubServer.start(0); WeiXinHelper.registerAppToWeiXin();
		System.setProperty("poly.server", s.url());
		UserBean ub = new UserBean(); ub.setUid("1"); ub.setUsername("张伟"); ub.setMobile("13800000001"); ub.setLogin_status("y");
		PolyApplication.userDao.add(ub); PolyApplication.user = null;
		MyEstatesActivity m = Robolectric.buildActivity(MyEstatesActivity.class).setup().get(); idle();
		ListView lv = m.findViewById(R.id.my_estates_lv); System.out.println("estates " + lv.getCount()); shot(m, "estates");
		InvitationHouseActivity h = Robolectric.buildActivity(InvitationHouseActivity.class).setup().get(); idle();
		lv = h.findViewById(R.id.my_estates_lv); lv.performItemClick(lv.getChildAt(0), 0, 0); shot(h, "house");
		System.out.println("house result " + shadowOf(h).getResultCode() + " " + shadowOf(h).getResultIntent().getExtras());
		VisitorActivity v = Robolectric.buildActivity(VisitorActivity.class).setup().get(); idle();
		System.out.println("visitor " + ((TextView) v.findViewById(R.id.invitation_code_tv)).getText() + " / " + ((TextView) v.findViewById(R.id.invitation_message_tv)).getText());
		v.findViewById(R.id.invitation_share_tv).performClick(); idle(); shot(v, "visitor");
		System.out.println("shared " + ((WXAPIFactory.Recorder) WeiXinHelper.API).lastReq);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class);
		i.putStringArrayListExtra("urls", new ArrayList<String>(Arrays.asList(s.url() + "/img/a.png", s.url() + "/img/b.png", s.url() + "/img/c.png")));
		i.putExtra("current", s.url() + "/img/b.png");
		ViewPagerActivity p = Robolectric.buildActivity(ViewPagerActivity.class, i).setup().get(); idle();
		System.out.println("pager " + ((ViewPager) p.findViewById(R.id.view_pager_vp)).getCurrentItem()); shot(p, "pager");
		s.stop();
	}
}

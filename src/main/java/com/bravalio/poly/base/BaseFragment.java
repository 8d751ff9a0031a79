/*
 * Base for the home tab fragments. A static factory turns a navigation tag into one of four
 * fragment classes, and the fragment's root view is hidden or shown along with its menu
 * visibility. It also offers typed view lookup, toasts, and a shared click handler that opens the
 * notice screen from the message button.
 */
package com.bravalio.poly.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.dao.UserDAO;
import com.bravalio.poly.module.home.fragment0.Fragment0;
import com.bravalio.poly.module.home.fragment1.Fragment1;
import com.bravalio.poly.module.home.fragment2.Fragment2;
import com.bravalio.poly.module.home.fragment3.Fragment3;
import com.bravalio.poly.module.notice.NoticeActivity;
import com.bravalio.poly.utils.KeysAndValuesHelper;

import java.util.HashMap;
import java.util.Map;

public class BaseFragment extends Fragment implements KeysAndValuesHelper,
		View.OnClickListener {
	public UserDAO userDao = PolyApplication.userDao;

	/**
	 * These four tags are the only values createFragment recognises.
	 */
	public static final String NAVI_HOME = "HOME";
	public static final String NAVI_CROWNFUNDING = "CROWNFUNDING";
	public static final String NAVI_DISTRIBUTE = "DISTRIBUTE";
	public static final String NAVI_MY = "MY";
	Map<String, ? extends Fragment> map = new HashMap<String, Fragment>();

	/**
	 * 查找View的所有子控件方法
	 * 
	 * @param view
	 *            父控件
	 * @param id
	 *            控件ID
	 * @return View
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T $(View view, int id) {
		return (T) view.findViewById(id);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null) {
			// GONE also takes the hidden fragment's view out of the layout, not just out of sight.
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * 工厂：生产实例化Fragment对象
	 */
	public static Fragment createFragment(String catalog) {
		Fragment fragment = null;
		// An unrecognised tag returns null; a null tag throws NullPointerException, because equals
		// is called on it.
		if (catalog.equals(NAVI_HOME))
			fragment = new Fragment0();
		else if (catalog.equals(NAVI_CROWNFUNDING))
			fragment = new Fragment1();
		else if (catalog.equals(NAVI_DISTRIBUTE))
			fragment = new Fragment2();
		else if (catalog.equals(NAVI_MY))
			fragment = new Fragment3();

		return fragment;
	}

	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg == null ? "" : msg,
				Toast.LENGTH_SHORT).show();
	}

	public void showToast(int id) {
		Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		Intent intent;
		// Only msg_btn is handled; clicks from any other view that uses this listener do nothing
		// here.
		switch (id) {
		case R.id.msg_btn:
           intent = new Intent(getActivity(), NoticeActivity.class);
			startActivity(intent);
				
			
			break;
	}
	}
}

/*
 * Shows the images listed in the urls extra, one per page, and opens on the page whose address
 * equals the current extra. The anonymous adapter builds pages on demand, each a new ImageView
 * loaded through ImageViewUtils, and removes them again when the pager drops them.
 */
package com.bravalio.poly.photoview;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.ImageViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 图片预览：extras urls 中的图片逐页显示，从 current 那一张开始
 */
public class ViewPagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		CommonUtils.configTitle(this, R.string.view_pager_title);
		final ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");
		ViewPager pager = $(R.id.view_pager_vp);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The page count is the size of the urls list, which is read once at creation.
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ViewPagerActivity.this);
				ImageViewUtils.displayImage(iv, urls.get(position), R.drawable.pacholder2);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// indexOf finds the first equal address, so with duplicates the earliest copy is shown; an
		// address not in the list gives -1.
		pager.setCurrentItem(urls.indexOf(getIntent().getStringExtra("current")));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

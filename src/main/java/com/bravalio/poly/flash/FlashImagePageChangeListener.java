/*
 * Reacts to page changes of the slideshow pager: the selected index goes into the shared
 * CurrentFlashImage and the dot views are restyled.
 */
package com.bravalio.poly.flash;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravalio.poly.R;
import com.bravalio.poly.custom.CurrentFlashImage;

import java.util.List;

/**
 * 轮播图翻页: 记下当前页 (自动轮播从这一页接着翻), 圆点跟随当前页
 */
public class FlashImagePageChangeListener implements ViewPager.OnPageChangeListener {

	private List<View> dotViewsList;
	private CurrentFlashImage currentFlashImage;

	public FlashImagePageChangeListener(ViewPager viewPager, List<View> dotViewsList,
			CurrentFlashImage currentFlashImage, boolean isAutoPlay) {
		this.dotViewsList = dotViewsList;
		this.currentFlashImage = currentFlashImage;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		currentFlashImage.setPosition(pos);
		for (int i = 0; i < dotViewsList.size(); i++) {
			// Only the dot whose index equals the page is on, so dots must be in page order; a
			// page beyond the dot count leaves every dot off.
			dotViewsList.get(i).setBackgroundResource(i == pos ? R.drawable.indicator_on : R.drawable.indicator_off);
		}
	}
}

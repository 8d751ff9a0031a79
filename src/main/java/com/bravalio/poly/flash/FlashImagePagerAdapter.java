/*
 * Serves each ImageView in the list as one page, keyed by the view itself. The list is read live,
 * so the page count follows changes made to it in place.
 */
package com.bravalio.poly.flash;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图的页: 每张图片一页; 图片及其地址由轮播控件原地增改
 */
public class FlashImagePagerAdapter extends PagerAdapter {

	private List<ImageView> imageViewsList;

	public FlashImagePagerAdapter(List<ImageView> imageViewsList, List<String> imageUrls) {
		this.imageViewsList = imageViewsList;
	}

	@Override
	public int getCount() {
		return imageViewsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = imageViewsList.get(position);
		// A view can have only one parent, so a view still attached elsewhere is detached first;
		// otherwise addView would throw.
		if (imageView.getParent() != null) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

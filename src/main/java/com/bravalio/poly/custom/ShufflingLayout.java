/*
 * Auto-rotating image banner: it inflates a ViewPager with a row of indicator dots and builds one
 * ImageView and one dot per slide. imageUrls, imageViewsList and dotViewsList are kept
 * index-aligned and shared by reference with the pager adapter and the page-change listener.
 * currentFlashImage is shared between that listener and FlashImage.startFlash to track the shown
 * page. The constructor must run initUI, initData and then startPlay, because initData needs the
 * dot row and adapter that initUI creates. flashRefresh reloads from the local cache.
 * getAutoImage, run after the token check in preCon, fetches slides from the server, replaces the
 * cache with them, and falls back to the cache when the server returns no slides.
 */
package com.bravalio.poly.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravalio.poly.PLogger;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.SystemManagerHelper;
import com.bravalio.poly.dao.UserDAO;
import com.bravalio.poly.dao.ZhouChouFlashDao;
import com.bravalio.poly.flash.FlashImage;
import com.bravalio.poly.flash.FlashImagePageChangeListener;
import com.bravalio.poly.flash.FlashImagePagerAdapter;
import com.bravalio.poly.handler.NormalJsonResponseHandler;
import com.bravalio.poly.modal.ShufflingFirstBean;
import com.bravalio.poly.modal.UserBean;
import com.bravalio.poly.module.account.SigninActivity;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.ImageViewUtils;
import com.bravalio.poly.utils.KeysAndValuesHelper;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ShufflingLayout extends FrameLayout implements KeysAndValuesHelper {

	public UserDAO userDao = PolyApplication.userDao;

	private ViewPager viewPager;
	private FlashImagePagerAdapter flashImageAdater;
	private List<View> dotViewsList;
	private List<ImageView> imageViewsList;
	private Context context;
	/**
	 * Passed to the page-change listener to turn automatic paging on.
	 */
	private static final boolean isAutoPlay = true;
	private LinearLayout dotLayout;
	private List<String> imageUrls=new ArrayList<String>();
	public SystemManagerHelper SystemManager = PolyApplication.SystemManager;
	public List<ShufflingFirstBean> list = new ArrayList<ShufflingFirstBean>();

	/**
	 * Shared page holder, so manual swipes and the automatic timer agree on the current slide.
	 */
	private CurrentFlashImage currentFlashImage = new CurrentFlashImage();

	public ShufflingLayout(Context context) {
		super(context);
		this.context = context;

		// These lists must exist before initUI, which adds the first placeholder slot to them.
		imageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<View>();
		initUI(context);
		initData();
		startPlay();
	}

	// 轮播
	private void startPlay() {
		FlashImage.startFlash(viewPager, currentFlashImage, dotViewsList);
	}

	private void initData() {

		list.clear();
		// Fills only from the local cache. Existing slots are overwritten, so a refresh adds dots
		// only for slides beyond the current count, and removes those past the cached slides.
		List<ShufflingFirstBean> slideimages = ZhouChouFlashDao.getInstance(getContext()).queryAll();
		for (int i = 0; i < slideimages.size(); i++) {
			ShufflingFirstBean shufflingFirstBean = slideimages.get(i);
			createPageImageView(i, shufflingFirstBean.getPicurl());
		}
		// With an empty cache the loop is skipped and every existing slot, including the null-url
		// placeholder, is kept. Example: 3 slots and 2 cached slides remove one slot.
		while (slideimages.size() > 0 && imageUrls.size() > slideimages.size()) {
			imageUrls.remove(imageUrls.size() - 1);
			imageViewsList.remove(imageViewsList.size() - 1);
			dotLayout.removeView(dotViewsList.remove(dotViewsList.size() - 1));
		}
		// list is cleared and refilled in slide order so setListeners can match each image to its
		// bean by index.
		list.addAll(slideimages);
		flashImageAdater.notifyDataSetChanged();
		setListeners();
	}

	// 广告栏imageView ---商品详情轮播图
		public void createPageImageView(int i,String url) {
			
			// An index inside the current slots reuses that ImageView; otherwise a new slot is
			// appended, which assumes i equals the current size. Example: with only the
			// placeholder, i=0 reuses it and i=1 appends.
			if(imageUrls.size()>i)	{
				imageUrls.set(i, url);
				ImageViewUtils.displayImage(imageViewsList.get(i), url,R.drawable.pacholder2);
			}	else{
				imageUrls.add(url);
				// 初始化广告条imageView
				ImageView imageView = new ImageView(this.context);

				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageViewsList.add(imageView);

				ImageViewUtils.displayImage(imageView, url,R.drawable.pacholder2);

				// 初始化导航imageView
				ImageView dotView = new ImageView(this.context);
				// Only a newly created first dot starts active; reused slots keep their dot's
				// current state.
				if (i == 0) {
					dotView.setBackgroundResource(R.drawable.indicator_on);
				} else {
					dotView.setBackgroundResource(R.drawable.indicator_off);
				}
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// LayoutParams margins are in pixels, not dp.
				layoutParams.leftMargin = 4;
				layoutParams.rightMargin = 4;
		
				dotLayout.addView(dotView, layoutParams);
				dotViewsList.add(dotView);
			}

		}
		public void flashRefresh()
		{
			initData();
		}
	private void initUI(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_shuffling, this,
				true);

		dotLayout = (LinearLayout) findViewById(R.id.indicator_ll);
		// Clears any dots already in the inflated layout so the dot count matches the slot count.
		dotLayout.removeAllViews();
		// A slot with a null url gives the adapter one page before any data is loaded.
		createPageImageView(0,null);
		viewPager = (ViewPager) findViewById(R.id.shuffling_vp);
		
		viewPager.setFocusable(true);
		// The adapter holds the same lists, so changes to them appear after notifyDataSetChanged.
		flashImageAdater = new FlashImagePagerAdapter(imageViewsList,imageUrls);
		viewPager.setAdapter(flashImageAdater);
		viewPager.setOnPageChangeListener(new FlashImagePageChangeListener(
				viewPager, dotViewsList, currentFlashImage, isAutoPlay));
	}
	private void setListeners(){

		FlashImage.setListener(getContext(), imageViewsList, list);
	}
	private void getAutoImage() {
		
		UserBean ub=PolyApplication.getCurrentUser();
		// Without a current user no request is made; a toast is shown and sign-in is opened.
		if (ub==null) {
			Toast.makeText(getContext(), "请先登陆", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getContext(),
					SigninActivity.class);
			context.startActivity(intent);
		}else{

		String id = ub.getUid();
		PLogger.e("---id", id);

		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", PolyApplication.getCurrentUID());
		map.put("access_token", TokenUtils.getAccessToken(getContext()));
		// The cached update time goes with the request; an empty data array is treated as "show
		// the cached slides".
		map.put("last_update_time",ZhouChouFlashDao.getInstance(getContext()).queryUpdateTime() );
		map.put("type","2");

		HttpUtils.get("https://www.api.example/API/flash/lists", map,
				new NormalJsonResponseHandler(getContext()) {
					
					@Override
					public void onTokenDeprecated() {
						super.onTokenDeprecated();
					}

					@Override
					public void onSuccess(JSONObject response)
							throws JSONException {
						JSONArray res = response.optJSONArray("data");
						if (res.length() == 0) {
							imageUrls.clear();
							list.clear();
							list = ZhouChouFlashDao.getInstance(ShufflingLayout.this.getContext()).queryAll();
							for (int i = 0; i < list.size(); i++) {
								createPageImageView(i, list.get(i).getPicurl());
							}
							flashImageAdater.notifyDataSetChanged();
						} else {
							
							list.clear();
							
							// The table is reset before inserting, so the cache holds only this
							// response's slides, all stamped with its update_time.
							ZhouChouFlashDao.getInstance(ShufflingLayout.this.getContext()).resetTable();
					
						
							String uptime=response.opt("update_time").toString();
							for (int i = 0; i < res.length(); i++) {
								// Each array element is parsed again from its string form into its
								// own JSONObject.
								JSONObject n = new JSONObject(res.optString(i));
								ShufflingFirstBean shff = new ShufflingFirstBean();
								shff.setId(n.optString("id"));
								shff.setPicurl(n.optString("picurl"));
								shff.setCategory(n.optString("type"));
								shff.setValue(n.optString("value"));
								shff.setLastUpdateTime(uptime);
								ZhouChouFlashDao.getInstance(ShufflingLayout.this.getContext()).add(shff);
								createPageImageView(i, n.optString("picurl"));
								list.add(shff);
							}
							setListeners();
							flashImageAdater.notifyDataSetChanged();
						}
					}
				});	}
	}
	private void preCon() {

		// The token is checked first, and the request is made only from the success callback.
		TokenUtils.check(getContext(), new AccessTokenCallBack() {

			@Override
			public void onSuccess() {

				getAutoImage();
			}

		});
	}

}

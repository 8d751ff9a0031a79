/*
 * Builds a view that combines a paged image slideshow with a grid of navigation shortcuts. The
 * constructor inflates the layout, builds the grid from a count and keys stored in shared
 * preferences, creates one placeholder page, then loads stored slide images from the DAO and
 * starts automatic paging. Three parallel lists (image URLs, page image views, indicator dots)
 * must stay the same length and index-aligned, because the pager adapter and page-change listener
 * read them by position. flashRefresh and navigationRefresh rebuild each part in place and notify
 * the existing adapters rather than creating new ones.
 */
package com.bravalio.poly.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.SystemManagerHelper;
import com.bravalio.poly.dao.MainFlashDao;
import com.bravalio.poly.dao.UserDAO;
import com.bravalio.poly.flash.FlashImage;
import com.bravalio.poly.flash.FlashImagePageChangeListener;
import com.bravalio.poly.flash.FlashImagePagerAdapter;
import com.bravalio.poly.modal.SlideShowFirstBean;
import com.bravalio.poly.module.notice.NoticeActivity;
import com.bravalio.poly.module.personal.invitation.VisitorActivity;
import com.bravalio.poly.module.webview.RepairWebActivity;
import com.bravalio.poly.module.webview.SuperWebActivity;
import com.bravalio.poly.update.UpdateChecker;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.DialogUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.ImageViewUtils;
import com.bravalio.poly.utils.KeysAndValuesHelper;
import com.bravalio.poly.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams") public class SlideShowView extends FrameLayout implements KeysAndValuesHelper{
	
	private HeaderBinder binder;
	/**
	 * Constant true, so the constructor always starts auto-play and the page-change listener is
	 * always built with auto-play on.
	 */
	private static final boolean isAutoPlay=true;
	public UserDAO userDao = PolyApplication.userDao;
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	
	private List<ImageView> imageViewsList;
	private List<View> dotViewsList;
	private List<String> imageUrls;
	private FlashImagePagerAdapter flashImageAdapter;
	public SystemManagerHelper SystemManager=PolyApplication.SystemManager;
	/**
	 * Slide beans index-aligned with imageViewsList; initData refills it and passes it to
	 * FlashImage.setListener.
	 */
	public List<SlideShowFirstBean> list=new ArrayList<SlideShowFirstBean>();
	private GridView slideshow_gv;
	private MyGridViewAdapter myAdapter;
	private List<HashMap<String,String>> listmap;
	/**
	 * One object shared by the page-change listener and FlashImage.startFlash, both of which are
	 * given this same instance.
	 */
	private CurrentFlashImage currentFlashImage = new CurrentFlashImage();
	private Context context;

	public SlideShowView(Context context) {
		super(context);
		// Must be assigned before initUI, since the grid setup and createPageImageView read this
		// field rather than the constructor parameter.
		this.context=context;
		initUI(context);
		initData();
		if (isAutoPlay) {
			startPlay();
		}
	}
	
	private void initUI(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		imageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<View>();
		imageUrls = new ArrayList<String>();
		ininGriditemData();
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		dotLayout.removeAllViews();
		// Creates page 0 with no URL and the lit first dot, so the pager has one page before
		// stored images load; initData later overwrites this page by index.
		createPageImageView(0, null);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setFocusable(true);
		// The adapter is given the field lists themselves; initData edits them and then calls
		// notifyDataSetChanged.
		flashImageAdapter = new FlashImagePagerAdapter(imageViewsList, imageUrls);
		viewPager.setAdapter(flashImageAdapter);
		viewPager.setOnPageChangeListener(new FlashImagePageChangeListener(viewPager, dotViewsList, 
				currentFlashImage, isAutoPlay));
		flashImageAdapter.notifyDataSetChanged();
		
	}
	private void ininGriditemData(){
		slideshow_gv=(GridView)findViewById(R.id.sildeshow_grid);
		listmap=new ArrayList<HashMap<String,String>>();
		SharedPreferencesUtil sp=new SharedPreferencesUtil(context);
		// The default of -1 makes createNavigation's loop run zero times, leaving an empty grid
		// when no count is stored.
		int ilength=sp.getInteger("navigation_count", -1);
		createNavigation(ilength,sp);
		
		// The adapter keeps a reference to listmap, which createNavigation clears and refills, so
		// navigationRefresh only has to notify it.
		myAdapter=new MyGridViewAdapter(context,listmap);
		slideshow_gv .setAdapter(myAdapter);
	}

	private void startPlay() {
		FlashImage.startFlash(viewPager, currentFlashImage, dotViewsList);
	}
	
	/**
	 * Pages are overwritten by index or appended, and those past the stored images removed. Three
	 * stored images give pages 0 to 2, with page 0 reused from initUI.
	 */
	private void initData() {
		// Cleared even when no images are stored; in that case the pages and dots stay as they
		// were while list remains empty.
		list.clear();
		List<SlideShowFirstBean> slideImages=MainFlashDao.getInstance(getContext()).queryAll();
		 if (slideImages != null && slideImages.size() > 0) {
			 for (int i = 0; i < slideImages.size(); i++) {
				 SlideShowFirstBean slideShowFirstBean=slideImages.get(i);
					createPageImageView(i, slideShowFirstBean.getPicurl());
				}
			 // Drops surplus pages from the end of all three lists and removes each dot from the
			 // layout. Example: five existing pages and three stored images take two passes and
			 // leave indices 0 to 2.
			 while (imageUrls.size() > slideImages.size()) {
				 imageUrls.remove(imageUrls.size() - 1);
				 imageViewsList.remove(imageViewsList.size() - 1);
				 dotLayout.removeView(dotViewsList.remove(dotViewsList.size() - 1));
			 }
			 list.addAll(slideImages);
			 flashImageAdapter.notifyDataSetChanged();
			 // Runs after list is refilled, so the listeners are set up with the current beans and
			 // page views.
			 setListeners();
		 }
	}

	public void createNavigation(int ilength, SharedPreferencesUtil sp){
		listmap.clear();
		HashMap<String, String> map;
		// Entry i reads keys suffixed with i, so a count of 2 reads image0 through url0 and then
		// image1 through url1.
		for(int i=0;i<ilength;i++){
			map=new HashMap<String,String>();
			map.put("image", sp.get("image"+i));
			map.put("title", sp.get("title"+i));
			map.put("sort", sp.get("sort"+i));
			map.put("type", sp.get("type"+i));
			map.put("url", sp.get("url"+i));
			listmap.add(map);
		}
	}
	public void navigationRefresh(){
		SharedPreferencesUtil sp=new SharedPreferencesUtil(context);
		int ilength=sp.getInteger("navigation_count", -1);
		createNavigation(ilength,sp);
		myAdapter.notifyDataSetChanged();
	}
	public void flashRefresh(){
		initData();
	}
	
	public void createPageImageView(final int i, String url) {
		// An existing index is reused, with only its URL and image replaced and its dot left
		// alone. A new index appends a page view, a URL and a dot together, keeping the lists
		// aligned. i must not exceed the current size, which initData guarantees by counting up
		// from 0.
		if (imageUrls.size() > i) {
			imageUrls.set(i, url);
			ImageViewUtils.displayImage(imageViewsList.get(i), url, R.drawable.pacholder2);
		} else {
			imageUrls.add(url);
			ImageView view = new ImageView(context);
			view.setBackgroundResource(R.drawable.pacholder1);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViewsList.add(view);
			ImageViewUtils.displayImage(view, url, R.drawable.pacholder2);
			ImageView dotView = new ImageView(context);
			// Only the first dot starts lit, matching page 0 being shown first.
			if (i == 0) {
				dotView.setBackgroundResource(R.drawable.indicator_on);
			} else {
				dotView.setBackgroundResource(R.drawable.indicator_off);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, giving 8 pixels between adjacent dots.
			params.leftMargin = 4;
			params.rightMargin = 4;
			dotLayout.addView(dotView, params);
			dotViewsList.add(dotView);
		}
	}
	
	private void setListeners() {
		FlashImage.setListener(getContext(), imageViewsList, list);
	}
	
	/**
	 * Binds each navigation map to a grid cell showing an icon and title, and routes taps on the
	 * icon to a screen or a broadcast chosen by the entry's type.
	 */
	class MyGridViewAdapter extends BaseAdapter 
	{
		private List<HashMap<String, String>> listdata;
		private LayoutInflater layoutinflater;
		private Context context;

		public MyGridViewAdapter(Context context, List<HashMap<String, String>> data)
		{
			this.context = context;
			listdata = data;
			layoutinflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() 
		{
			return listdata.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{	
			HashMap<String, String> map = listdata.get(position);
			ViewHolder vh;
			if (convertView == null) 
			{
				vh = new ViewHolder();
				convertView = layoutinflater.inflate(R.layout.item_slidegrideview, null);
				vh.gv_item_slideshow_img = (ImageView)convertView.findViewById(R.id.gv_item_slideshow_img);
				vh.gv_item_slideshow_text=(TextView)convertView.findViewById(R.id.gv_item_slideshow_text);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			String imgurl = map.get("image").toString();
			ImageViewUtils.displayImage(vh.gv_item_slideshow_img, imgurl, R.drawable.navigation_default);
			vh.gv_item_slideshow_text.setText(map.get("title").toString());
			// A new listener is set on every bind, because a recycled cell would otherwise keep
			// the position of an earlier row.
			vh.gv_item_slideshow_img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Nothing is opened without a network or when isLockNetWork reports true; each
					// case shows a dialog instead.
					if(!UpdateChecker.isNetworkAvailable(getContext())){
						DialogUtils.showNoNetWorkDialog(getContext());
					}else if(UpdateChecker.isLockNetWork(getContext())){
						DialogUtils.showNoNetWorkDialog(getContext(),"您正在使用的是门锁网络\r\n请切换至其他网络");
					}else{
						Map<String,String> data=listdata.get(position);
						String click="";
						// An analytics event is sent only for a non-empty click value; maps built
						// by createNavigation have no click key, so click stays empty for them.
						if(data.get("click")!=null){
							click=data.get("click").toString();
						}
						if(click.length()>0){
							MobclickAgent.onEvent(context, click);
						}
						String url = data.get("url").toString();
						// The rewritten URL is computed for every type but passed on only for
						// repair, environment and url.
						url=HttpUtils.changeUrlToMyUrl(url);
						// Types are matched exactly, and any type not listed in this chain does
						// nothing on tap.
						if(data.get("type").equals("repair")){
							Intent intent=new Intent(context,RepairWebActivity.class);
							intent.putExtra("web_url", url);
							context.startActivity(intent);
						}else if(data.get("type").equals("vistior")){
							Intent intent=new Intent(context,VisitorActivity.class);
							context.startActivity(intent);
						}else if(data.get("type").equals("proxy")){
							// A global broadcast through the context, like "already_read".
							Intent intent=new Intent("KEY_SHOW_PROXY");
							getContext().sendBroadcast(intent);
						}else if(data.get("type").equals("message")){
							Intent intent=new Intent(context,NoticeActivity.class);
							// Messages are marked read and the broadcast is sent before
							// NoticeActivity starts.
							Intent readBroadcast = new Intent("already_read");
							CommonUtils.setMsgStatus(context,true);
							context.sendBroadcast(readBroadcast);
							context.startActivity(intent);
						}else if(data.get("type").equals("environment")){
							Intent intent=new Intent(context,SuperWebActivity.class);
							intent.putExtra("web_url", url);
							context.startActivity(intent);
						}else if(data.get("type").equals("url")){
							Intent intent=new Intent(context,SuperWebActivity.class);
							intent.putExtra("web_url", url);
							context.startActivity(intent);
						}
					}
				}
			});
			return convertView;
		}
	}
	
	public class ViewHolder 
	{
		private ImageView gv_item_slideshow_img;
		private TextView gv_item_slideshow_text;
	}
}

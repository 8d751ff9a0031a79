/*
 * Hosts a two-page commission screen with a ViewPager, two radio tabs and an ImageView indicator
 * that slides between the tabs. Tapping a tab moves the pager. Selecting a page checks the
 * matching tab and animates the indicator, so either input keeps both in step. A broadcast
 * receiver listens for the "commission_money" action that the two fragments send and writes the
 * two money strings into the header TextViews. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it is live for the activity's whole lifetime.
 */
package com.bravalio.poly.module.commission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravalio.poly.PLogger;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.base.BaseFragment;
import com.bravalio.poly.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommissionActivity extends BaseActivity {
    private List<BaseFragment> mFragmentList;
    private TextView commission_top_left_tv, commission_top_right_tv;
    private RadioGroup commision_tab_rg;
    private RadioButton commision_tab_00_rb, commision_tab_01_rb;
    private ImageView tab_indicator;// 引导线  
    private ViewPager commission_vp;
    /**
     * Both values are set once in initIndicator from the screen width, and every page-change
     * animation reuses them.
     */
    private int bmpW, offset;// 动画图片宽度
    /**
     * Starts at 0 to match the first page set in initBody, so the first swipe to page 1 animates
     * from the left tab.
     */
    private int prevoiusIndex = 0;// 前一个索引  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission);
        // initView runs first so that the header TextViews that onReceive writes to are already
        // bound when the receiver goes live.
        initView();
        registerBoradcastReceiver();
    }
    private void initView() {
        // initBody wires up the pager and the listeners. initIndicator then sizes the bar and sets
        // bmpW and offset, which the page listener reads when a page is selected.
        initBody();
        initIndicator();
    }
    private void initBody() {
        CommonUtils.configTitle(this, R.string.commision);
        
        commission_top_left_tv = (TextView) $(R.id.commission_top_left_tv);
        commission_top_right_tv = (TextView) $(R.id.commission_top_right_tv);
        
        commision_tab_rg = (RadioGroup) $(R.id.commision_tab_rg);
        commision_tab_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each tab id to a pager index. When the check came from onPageSelected, the
                // pager is already on that index, so it does not select the page a second time.
                switch (checkedId) {
                case R.id.commision_tab_00_rb:
                    commission_vp.setCurrentItem(0);
                    break;
                case R.id.commision_tab_01_rb:
                    commission_vp.setCurrentItem(1);
                    break;
                default:
                    break;
                }
            }
        });
        commision_tab_00_rb = (RadioButton) $(R.id.commision_tab_00_rb);
        commision_tab_01_rb = (RadioButton) $(R.id.commision_tab_01_rb);
        
        tab_indicator = (ImageView) $(R.id.tab_indicator);
        
        commission_vp = (ViewPager) $(R.id.commission_vp);
        // The order of this list fixes the indices that the tabs and the page listener rely on: 0
        // is the obtained fragment and 1 is the received fragment.
        mFragmentList = new ArrayList<BaseFragment>();
        mFragmentList.add(new ObtainedFragment());
        mFragmentList.add(new ReceivedFragment());

        commission_vp.setAdapter(new CommissionFragmentAdapter(getSupportFragmentManager(), mFragmentList));
        commission_vp.setCurrentItem(0);
        commission_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            	 // An animation is built only when moving from one page to the other, and
            	 // prevoiusIndex tells which way the indicator travels.
            	 Animation animation = null;  
                 switch (position) {  
                 case 0:  
                     if (prevoiusIndex == 1) {  
                         // Slides back from bmpW*2 to 0. On a 1080-pixel-wide screen bmpW is 270,
                         // so the bar moves from 540 to 0.
                         animation = new TranslateAnimation(bmpW * 2 , 0, 0, 0); // 平移动画   
                     }
                     // Keeps the tab in step after a swipe. If the tab is already checked, the
                     // RadioGroup fires no change, so this does not bounce back into the pager.
                     commision_tab_00_rb.setChecked(true);  
                     break;  
                 case 1:  
                     if (prevoiusIndex == 0) {  
                         // Slides from offset to bmpW*2. On the same 1080-pixel screen offset is
                         // (540 - 270) / 2 = 135, so the bar moves from 135 to 540.
                         animation = new TranslateAnimation(0 + offset, bmpW * 2, 0, 0);// 平移动画  
                     }
                     PLogger.e( "----" , "fds");
                     commision_tab_01_rb.setChecked(true);  
                     break;  
                 default:  
                     break;  
                 }  
                 // Stored so that the next selection can read it and choose the start point of its
                 // slide.
                 prevoiusIndex = position;  
                 animation.setFillAfter(true);// 动画结束后保持当前状态    
                 animation.setDuration(300);// 动画持续时间           
                 tab_indicator.startAnimation(animation);// 在指示图片上播放平移动画
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
    }

    /**
     * Subscribes rec to the "commission_money" action, which each fragment sends after a
     * successful fetch.
     */
    public void registerBoradcastReceiver(){
      IntentFilter myIntentFilter = new IntentFilter();
      myIntentFilter.addAction("commission_money");
    //注册广播
      registerReceiver(rec, myIntentFilter);
    } 
    private BroadcastReceiver rec =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The fragments set both extras with the currency suffix already appended, so they are
        	// shown as they are: left is the total and right is the drawn amount.
        	if (intent.getAction().equals("commission_money")){
        		String left_money = intent.getStringExtra("left_money");
        		commission_top_left_tv.setText(left_money);
        		String right_money = intent.getStringExtra("right_money");
        		commission_top_right_tv.setText(right_money);
        	}
        }
    };
    private void initIndicator() {
    	tab_indicator = (ImageView) $(R.id.tab_indicator);
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽  
        // The indicator is a quarter of the screen wide. With 1080 pixels, bmpW is 270 and the
        // left margin below is 135.
        bmpW = screenW / 4;// 计算宽度     
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab_indicator.getLayoutParams();  
        lp.leftMargin=(bmpW)/2;
        lp.width=bmpW;
        tab_indicator.setLayoutParams(lp);
        tab_indicator.requestLayout();
        // offset centres a bar bmpW wide inside one half-screen tab: (1080 / 2 - 270) / 2 = 135.
        offset = (screenW / 2 - bmpW) / 2;// 计算偏移量  
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        tab_indicator.setImageMatrix(matrix);// 设置动画初始位置  
    }
    @Override
    protected void onDestroy() {
		// Pairs with the registration made in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(rec);// 取消注册
    	super.onDestroy();
    }
	@Override
	public void onResume() {
		super.onResume();
		// Reports session resume to the MobclickAgent analytics library; onPause below reports the
		// matching pause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

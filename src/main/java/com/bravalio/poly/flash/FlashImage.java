/*
 * Holds one home-screen image entry and offers two static helpers for the home banner. setListener
 * pairs each ImageView with the entry at the same index and, on click, routes by category to a web
 * screen, crowdfunding detail or coupon detail, passing value as URL or id. startFlash drives a
 * ViewPager carousel: a single-thread scheduler runs SlideShowTask every four seconds, which
 * advances the shared CurrentFlashImage position and signals a Handler that applies it. The
 * scheduler stops when the pager leaves the window and is rebuilt on reattach.
 */
package com.bravalio.poly.flash;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bravalio.poly.PLogger;
import com.bravalio.poly.custom.CurrentFlashImage;
import com.bravalio.poly.module.home.fragment0.CouponDetailActivity;
import com.bravalio.poly.module.home.fragment1.CrowdfundingDetailActivity;
import com.bravalio.poly.module.webview.SuperWebActivity;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.KeysAndValuesHelper;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 处理首页快捷的点击事件, 记录快捷图片的lastupdatetime
 *
 */
public class FlashImage implements KeysAndValuesHelper {

    //首页banner点击事件
    /*category * 1、2-网页界面
                * 3-众筹商品明细界面
                * 4-优惠明细界面*/
    private String id; // 闪屏图片id
    /**
     * category selects the click target in setListener: "1" or "2" open the web screen, "3"
     * crowdfunding detail, "4" coupon detail; any other value only logs.
     */
    private String category;
    private String picurl;
    private String value; // 依次对应category类型
    private String lastUpdateTime; // 对应category分类， 更新时间

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 处理首页可点可击事件
     *
     * @param context
     */
    public static void setListener(final Context context, List<ImageView> imageLists, final List<? extends FlashImage> list) {
        // Entries are matched by index, so list needs at least as many items as imageLists or
        // list.get(j) throws on click; extra items in list are ignored.
        for (int i = 0; i < imageLists.size(); i++) {
            final int j = i;
            final ImageView v = imageLists.get(i);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    FlashImage slideImage = list.get(j);// 获取到对应的slide
                    String s = slideImage.getCategory(); // 获取到对应的类型
                    // A null, empty or blank value leaves nothing to open, so the click does
                    // nothing whatever the category.
                    if (slideImage.getValue() == null || slideImage.getValue().trim().length() <= 0) {
                        return;
                    }
                    // Categories 1 and 2 build the same intent; value goes through
                    // HttpUtils.changeUrlToMyUrl before being used as web_url.
                    if ("1".equals(s)) {
                        intent = new Intent(context, SuperWebActivity.class);
                        intent.putExtra("web_activity", "查看");
                        intent.putExtra("web_url", HttpUtils.changeUrlToMyUrl(slideImage.getValue()));

                    } else if ("2".equals(s)) {
                        intent = new Intent(context, SuperWebActivity.class);
                        intent.putExtra("web_activity", "查看");
                        intent.putExtra("web_url", HttpUtils.changeUrlToMyUrl(slideImage.getValue()));

                    } else if ("3".equals(s)) {
                        intent = new Intent(context, CrowdfundingDetailActivity.class);
                        intent.putExtra("id", slideImage.getValue());
                    } else if ("4".equals(s)) {
                        intent = new Intent(context, CouponDetailActivity.class);
                        intent.putExtra("id", slideImage.getValue());
                    } else {
                        PLogger.e("----点", "can u know");
                    }
                    // intent stays null for an unknown category, so no activity starts.
                    if (intent != null) {
                        context.startActivity(intent);
                    }

                }
            });

        }
    }
    /**
     * 首页轮播图开始,轮播图的启动,需要加上线程的操作
     * @param viewPager
     * @param currentFlashImage
     * @param dotViewsList
     */
    public static void startFlash(final ViewPager viewPager, final CurrentFlashImage currentFlashImage, final List<View> dotViewsList) {
        // 由于要用到线程,所以加上handler
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The no-argument Handler is bound to the thread that called startFlash, so the
                // page switch runs there; SlideShowTask has already stored the next position.
                viewPager.setCurrentItem(currentFlashImage.getPosition()); // 切换当前显示的图片
            }
        };

        final ScheduledExecutorService scheduledExecutorService = Executors
                .newSingleThreadScheduledExecutor(); // 线程执行
        // First switch after one second, then every four; the task only stores the index and
        // signals the handler, keeping ViewPager calls off the scheduler thread.
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(currentFlashImage, handler, dotViewsList), 1, 4, TimeUnit.SECONDS);  //4秒变换一次
        // 轮播图离开窗口时停掉线程, 再回到窗口时重新开始轮播
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // A shut-down executor cannot restart, so on reattach this listener removes itself
                // and startFlash builds a new executor and listener; the isShutdown check keeps a
                // first attach from starting a second timer.
                if (scheduledExecutorService.isShutdown()) {
                    viewPager.removeOnAttachStateChangeListener(this);
                    startFlash(viewPager, currentFlashImage, dotViewsList);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Stops further periodic runs while the pager is off screen.
                scheduledExecutorService.shutdown();
            }
        });
    }
}

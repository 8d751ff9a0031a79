/*
 * Holds process-wide state created when the application starts: the user DAO, the image loader, a
 * user-agent string with the app version appended, and the cached current user. getCurrentUser
 * loads the logged-in user from the database whenever the cache is empty, and the UID and open-ID
 * getters go through it. Static helpers offer toasts, a connectivity check, a device-info JSON
 * string and one shared loading dialog. Most statics rely on onCreate having run, since the
 * application instance and userDao are set there.
 */
package com.bravalio.poly;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.bravalio.poly.dao.HomeDAO;
import com.bravalio.poly.dao.UserDAO;
import com.bravalio.poly.modal.UserBean;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PolyApplication extends Application {
	
	public static final SystemManagerHelper SystemManager = SystemManagerHelper.getInstance();
	public static UserDAO userDao;
	private static PolyApplication bravalioApplication;
	public static HomeDAO Dao;
	/**
	 * The one loading dialog shared by every LoadingDialog.show call; each new show dismisses the
	 * one before it.
	 */
	private static Dialog dialog = null;
	/**
	 * Empty until onCreate fills it with the WebView user agent followed by " Kaimener/" and the
	 * version name.
	 */
	public static String USER_AGENT = "";
	public static Button read_message_btn;

	public static PolyApplication getApplication() {
		return bravalioApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getDeviceInfo uses the context argument, so it works even though the application
		// instance is not set until the next line.
		PLogger.d("umeng", getDeviceInfo(this));
		bravalioApplication = this;
		// Must come before any getCurrentUser call, which reads userDao.
		initDataBase();
		initUIL();
        // initImageLoader replaces the configuration initUIL just installed, so this one stays in
        // effect.
        initImageLoader(bravalioApplication);
		MobclickAgent.updateOnlineConfig(this);
		
		// A WebView built here yields the platform's default user agent; it has to be created on
		// the main thread, where onCreate runs.
		USER_AGENT = new WebView(getApplicationContext()).getSettings().getUserAgentString();
		try {
			// If the version lookup throws, USER_AGENT keeps the plain WebView value.
			USER_AGENT +=" Kaimener/"+getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cached current user; GuideActivity sets it to null on re-login so the next read comes from
	 * the database.
	 */
	public static UserBean user = null;
	
	/**
	 * 返回当前登录用户，未缓存或用户名为空时从数据库读取已登录用户。
	 * @return 当前登录用户
	 */
	public static UserBean getCurrentUser(){
		// A null cache or an empty username triggers a reload. A null username is not equal to "",
		// so such a user stays cached. The query result is cached even if it is null, and the next
		// call then queries again.
		if (user == null||"".equals(user.getUsername())) {
		    user=userDao.queryLoginedUser();
		}
		
		return user;
	}
	
	public static String getCurrentUID() {
		return getCurrentUser().getUid();
	}
	
	public static String getCurrentUserOpenID() {
		return getCurrentUser().getUser_open_id();
	}
	/**
	 * 获取小区名称，没有则显示默认
	 */
	public static String getEstateName() {
		// Reads only the cached user, with no database reload, and falls back to the app_name
		// string when none is cached.
		return user != null?user.getEstate_name(): getContext().getResources().getString(R.string.app_name);
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException if the lookup fails; the callers in
	 * GuideActivity and onCreate catch it and carry on.
	 */
	public String getVersionName() throws Exception
    {
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        //getPackageName()是当前应用的包名，返回版本名称
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        return packInfo.versionName;
    }
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * 初始化通用图片加载组件
	 */
	private void initUIL() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).build();
		ImageLoader.getInstance().init(config);
	}
	
	private FileNameGenerator fileNameGenerator = null;

    /**
     * 初始化通用图片加载组件
     */
    public void initImageLoader(Context context) {
        // Names cached files by an MD5 hash of the image URI; the instance is exposed through
        // getFileNameGenerator.
        fileNameGenerator = new Md5FileNameGenerator();
        // Lower thread priority keeps image decoding behind UI work, one cached size per image
        // saves memory, and LIFO serves the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy(); // init不会覆盖已有配置（initUIL已初始化）
        }
        ImageLoader.getInstance().init(config);
    }
    
    public FileNameGenerator getFileNameGenerator(){
        return fileNameGenerator;
    }	
    
    /**
	 * 检测网络连接状况
	 */
	public static boolean isConnect(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns true only when an active network exists, reports connected and is in state
			// CONNECTED. A null manager, no active network or any exception gives false.
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			PLogger.e("error", e.toString());
		}
		return false;
	}

    private void initDataBase() {
    	userDao = UserDAO.getInstance(this.getApplicationContext());
    }
    
    public static Context getContext() {
        // Valid only after onCreate has set the application instance.
        return getApplication().getApplicationContext();
    }

    /**
     * 显示Toast
     *
     * @param resid
     */
    public static void show(int resid) {
        // Uses the application context, so the toast can be shown without an activity.
        Toast.makeText(getContext(), resid, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast
     *
     * @param text
     */
    public static void show(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 获取设备信息
     * @param context
     * @return
     */
    public static String getDeviceInfo(Context context) {  
        try {  
            JSONObject json = new JSONObject();  
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);  
  
            String device_id = tm.getDeviceId(); 
            
            WifiManager wifi = (WifiManager) context  
                    .getSystemService(Context.WIFI_SERVICE); 
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);  
              
            if( TextUtils.isEmpty(device_id) ){  
                device_id = mac;  
            }  
              
            if( TextUtils.isEmpty(device_id) ){  
                device_id = Settings.Secure.getString(context.getContentResolver(),  
                        Settings.Secure.ANDROID_ID);  
            }  

            json.put("device_id", device_id); 
      
            return json.toString();  
        } catch (Exception e) { 
            e.printStackTrace();
        }  
       return null;
    }
    

	/**
	 * Keeps at most one loading dialog on screen. Each show dismisses the current one, then builds
	 * a new AlertDialog with the custom layout at 0.8 window alpha. Back closes it, but a touch
	 * outside does not.
	 */
	public static class LoadingDialog {
		
		public static void show(Context context){
			dismiss();
			if (dialog == null) {
				dialog = new ProgressDialog(context);
			}

			View view = LayoutInflater.from(context).inflate(R.layout.polyapp_mydialog, null);
			TextView dialogtv = (TextView) view.findViewById(R.id.dialogtv);
			dialogtv.setText("加载中...");
			// The custom view goes in after show, replacing the layout the dialog sets up when
			// shown.
			dialog = new AlertDialog.Builder(context).create();
			dialog.show();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.alpha = 0.8f;
			dialog.getWindow().setAttributes(lp);
			dialog.getWindow().setContentView(view);

			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
		}
		
		/**
		 * Same as show(context), but it shows the given title instead of the fixed loading text.
		 */
		public static void show(Context context, String title){
			dismiss();
			if (dialog == null) {
				dialog = new ProgressDialog(context);
			}

			View view = LayoutInflater.from(context).inflate(R.layout.polyapp_mydialog, null);
			TextView dialogtv = (TextView) view.findViewById(R.id.dialogtv);
			dialogtv.setText(title);
			dialog = new AlertDialog.Builder(context).create();
			dialog.show();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.alpha = 0.8f;
			dialog.getWindow().setAttributes(lp);
			dialog.getWindow().setContentView(view);

			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
		}
		
		public static void dismiss(){
			// The reference is cleared only when a dialog is showing; one that was already closed
			// stays referenced until the next show replaces it.
			if ((dialog != null) && (dialog.isShowing())) {
				dialog.dismiss();
				dialog = null;
			}
		}
		
	}
}

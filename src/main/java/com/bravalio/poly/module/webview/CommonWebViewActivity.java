/*
 * Hosts a single WebView page whose address comes from the "web_url" intent extra. The page drives
 * native UI through named handlers registered on a CommonWebViewClient bridge. The chrome client
 * mirrors load progress and the page title into the title bar. It also routes file-chooser
 * requests into one pending callback, mUploadMessage, which a picker dialog and onActivityResult
 * later answer. Bridge handlers record share data in two maps and show or hide views kept in
 * mapView, while initPopup fills mapView and builds the top-right menu that reads those maps; view
 * changes requested by the page are posted through mhandler, and every handler is registered
 * before the URL loads.
 */
package com.bravalio.poly.module.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravalio.poly.R;
import com.bravalio.poly.WeiXinHelper;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.photoview.ViewPagerActivity;
import com.bravalio.poly.utils.FileUtil;
import com.bravalio.poly.utils.WebViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 容器浏览器页面，在这里获取连接地址，创建连接。
 * 
 * @see #webURL 链接地址
 * @description 这里涉及到JS与JAVA通信。部分生命周期
 * 
 */
@SuppressLint("InflateParams")
public class CommonWebViewActivity extends BaseActivity {

	private WebView webview;
	private String webURL;
	/**
	 * Pending file-chooser answer. Non-null means a request is open, and it must be answered and
	 * reset to null before openFileChooser will accept another one.
	 */
	private ValueCallback<Uri> mUploadMessage;
	protected static final int FILECHOOSER_RESULTCODE = 0;
	private RelativeLayout btnOptionMenu;
	private PopupWindow popupWindow;
	public TextView appmessage;
	private TextView open_browser_tv, refresh_tv, timeline_tv, appmessage_tv;
	private TextView bar_title_tv;
	/**
	 * Picker dialog built by selectPhotoCamera. onKeyDown sets it back to null after dismissing
	 * it.
	 */
	private Dialog dialog = null;
	private TextView repair_tv_photo, repair_tv_camera, repair_tv_close;
	/**
	 * Request code for camera capture. Gallery picks use the literal 15, and onActivityResult
	 * tells the two results apart by these values.
	 */
	private static int REQUEST_CAMERA = 1;
	/**
	 * Folder prefix for captured photos. onActivityResult appends the file name to it directly,
	 * with no separator added in between.
	 */
	public final static String PHOTO_PATH = FileUtil.getImageStorage();
	private ProgressBar webview_progress_bar;
	/**
	 * Created while the activity is constructed, so posted Runnables run on the UI thread's
	 * looper, where views may be changed.
	 */
	private Handler mhandler = new Handler();
	/**
	 * Friend share data keyed title, imgurl, desc and link. onMenuShareAppMessage fills it, and it
	 * is read when appmessage_tv is tapped; keys not yet set read as null.
	 */
	private Map<String, String> shareToFriend = new HashMap<String, String>();
	/**
	 * Timeline share data with the same four keys. onMenuShareTimeline fills it, and it is read
	 * when timeline_tv is tapped.
	 */
	private Map<String, String> shareToTimeLine = new HashMap<String, String>();
	/**
	 * Maps a menu item id string to its view and is filled only by initPopup. hideMenuItems and
	 * showMenuItems match page-supplied ids against these keys, so until initPopup runs they
	 * change nothing.
	 */
	private Map<String, View> mapView = new HashMap<String, View>();

	/**
	 * Returns null until initPopup has run.
	 */
	public PopupWindow getPopupWindow() {
		return this.popupWindow;
	}

	/**
	 * Valid only after onCreate has created the view, so subclasses read it after calling
	 * super.onCreate.
	 */
	public WebView getWebView() {
		return this.webview;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_web);
		// init views
		this.bar_title_tv = $(R.id.bar_title_tv);
		this.webview_progress_bar = $(R.id.common_webview_progress_bar);
		this.webview = (WebView) findViewById(R.id.common_webview);
		this.btnOptionMenu = (RelativeLayout) findViewById(R.id.bar_right_top_ly);
		// 设置链接地址
		this.webURL = getIntent().getStringExtra("web_url");
		// 设置标题
		WebChromeClient wChromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Any other value shows it and sets its progress; for
				// example, 40 shows a bar filled to 40.
				if (newProgress == 100) {
					webview_progress_bar.setVisibility(View.GONE);
				} else {
					webview_progress_bar.setVisibility(View.VISIBLE);
					webview_progress_bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				bar_title_tv.setText(title);
				super.onReceivedTitle(view, title);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			// Only the first callback is kept while one is pending. A call made while
			// mUploadMessage is non-null stores nothing and opens no dialog, and acceptType is not
			// used to filter the pick.
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				if (mUploadMessage == null) {
					mUploadMessage = uploadMsg;
					selectPhotoCamera();
				}
			}

			// Older WebView entry points funnel into the two-argument form; the capture argument
			// of the three-argument form is ignored.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}

			// Android 5.0+ 的WebView只调用这个方法
			@Override
			public boolean onShowFileChooser(WebView webView,
					final ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
				// Adapts the array callback to the single-Uri path: a picked Uri becomes a
				// one-element array, and null (a cancel) stays null. Returning true tells the
				// WebView the app will answer the callback itself.
				openFileChooser(new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri value) {
						filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
					}
				});
				return true;
			}

			// Shows a non-cancellable dialog, so the user has to choose camera, gallery or close.
			// Only close answers mUploadMessage here; the other two leave it pending for
			// onActivityResult.
			private void selectPhotoCamera() {
				LayoutInflater inflater = LayoutInflater.from(CommonWebViewActivity.this);
				View layout = inflater.inflate(
						R.layout.dialog_select_camera_photo, null);
				repair_tv_photo = (TextView) layout
						.findViewById(R.id.select_upload_photo);
				repair_tv_camera = (TextView) layout
						.findViewById(R.id.select_upload_camera);
				repair_tv_close = (TextView) layout
						.findViewById(R.id.select_upload_close);

				repair_tv_close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Answering null releases the pending request, so a later chooser call is
						// accepted again.
						if (mUploadMessage != null) {
							mUploadMessage.onReceiveValue(null);
							mUploadMessage = null;
						}
						dialog.dismiss();
					}
				});

				repair_tv_photo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// repair_tv_photo starts camera capture with no output file given, so the
						// photo comes back as a bitmap in the result's "data" extra.
						Intent i = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(i, REQUEST_CAMERA);
						dialog.dismiss();
					}
				});
				repair_tv_camera.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// repair_tv_camera opens a picker of openable images, whose result returns
						// under request code 15.
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("image/*");
						// 15: 从相册选择图片的请求码
						startActivityForResult(i, 15);
						dialog.dismiss();
					}
				});
				dialog = new AlertDialog.Builder(CommonWebViewActivity.this).create();
				dialog.show();
				dialog.getWindow().setContentView(layout);
				// With cancel and outside-touch cancel both turned off, the dialog closes only
				// through its buttons or the back-key path in onKeyDown.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
			}
		};

		webview.setWebChromeClient(wChromeClient);
		WebViewHelper.setWebViewSettings(webview);
		CommonWebViewClient commonWebViewClient = new CommonWebViewClient(
				webview, this, webview_progress_bar);
		webview.setWebViewClient(commonWebViewClient);
		commonWebViewClient.enableLogging();
		/**
		 * ********JS调用JAVA*********************
		 */

		/**
		 * 隐藏快捷键栏
		 */
		commonWebViewClient.register("hideOptionMenu",
				new WVJBWebViewClient.WVJBHandler() {
					@Override
					public void request(Object data,
							WVJBWebViewClient.WVJBResponseCallback callback) {
						// Each handler only posts its view work to mhandler rather than changing
						// the view where the request arrives.
						mhandler.post(new Runnable() {
							@Override
							public void run() {
								btnOptionMenu.setVisibility(View.INVISIBLE);
							}
						});
					}
				});
		/**
		 * 显示快捷键栏
		 */
		commonWebViewClient.register("showOptionMenu",
				new WVJBWebViewClient.WVJBHandler() {
					@Override
					public void request(Object data,
							WVJBWebViewClient.WVJBResponseCallback callback) {
						mhandler.post(new Runnable() {
							@Override
							public void run() {
								btnOptionMenu.setVisibility(View.VISIBLE);
							}
						});
					}
				});
		/**
		 * 下拉框 隐藏按钮
		 */
		commonWebViewClient.register("hideMenuItems",
				new WVJBWebViewClient.WVJBHandler() {
					@Override
					public void request(Object data,
							WVJBWebViewClient.WVJBResponseCallback callback) {
						try {
							// Expects JSON such as {"MenuItems":["menuItem:refresh"]}, where each
							// entry equal to a mapView key (here refresh_tv) is set GONE. Unknown
							// ids are skipped, and null or malformed data ends in the empty catch
							// with no change.
							Log.i("hidemenuItem", data.toString());
							JSONObject jsonObject = JSONObject.parseObject(data
									.toString());
							final JSONArray jsonArray = jsonObject
									.getJSONArray("MenuItems");
							mhandler.post(new Runnable() {
								@Override
								public void run() {
									for (Object object : jsonArray) {
										if (mapView.containsKey(object)) {
											mapView.get(object).setVisibility(
													View.GONE);
										}
									}
								}
							});
							Log.i("hidemenuItem", jsonObject.toString());
						} catch (Exception ex) {
						}
					}
				});
		/**
		 * 下拉框 显示按钮
		 */
		commonWebViewClient.register("showMenuItems",
				new WVJBWebViewClient.WVJBHandler() {
					@Override
					public void request(Object data,
							WVJBWebViewClient.WVJBResponseCallback callback) {
						try {
							// Uses the same format as hideMenuItems but sets matched views
							// VISIBLE. This is how appmessage_tv and timeline_tv, hidden when
							// built, become usable.
							Log.i("showmenuItem", data.toString());
							JSONObject jsonObject = JSONObject.parseObject(data
									.toString());
							final JSONArray jsonArray = jsonObject
									.getJSONArray("MenuItems");
							mhandler.post(new Runnable() {
								@Override
								public void run() {
									for (Object object : jsonArray) {
										// 判断记录信息
										if (mapView.containsKey(object)) {
											mapView.get(object).setVisibility(
													View.VISIBLE);
										}
									}
								}
							});
							Log.i("showmenuItem", jsonObject.toString());
						} catch (Exception ex) {
						}
					}
				});
		/**
		 * 显示图片大图
		 */
		commonWebViewClient.register("previewImage",
				new WVJBWebViewClient.WVJBHandler() {
					@Override
					public void request(Object data,
							WVJBWebViewClient.WVJBResponseCallback callback) {
						try {
							// Expects {"urls":[...],"current":...}. Each url is converted to a
							// string, and the list and current are passed to ViewPagerActivity
							// under the same keys.
							JSONObject jsonObject = JSONObject.parseObject(data
									.toString());
							final JSONArray urls = jsonObject
									.getJSONArray("urls");
							final String current = jsonObject
									.getString("current");
							mhandler.post(new Runnable() {
								@Override
								public void run() {
									Bundle bundle = new Bundle();
									ArrayList<String> urlsList = new ArrayList<String>();
									for (Object string : urls) {
										urlsList.add(string.toString());
									}
									bundle.putStringArrayList("urls", urlsList);
									bundle.putString("current", current);
									Intent intent = new Intent(
											CommonWebViewActivity.this,
											ViewPagerActivity.class);
									intent.putExtras(bundle);
									CommonWebViewActivity.this
											.startActivity(intent);
								}
							});
						} catch (Exception ex) {
						}
					}
				});
		/**
		 * 关闭当前窗口
		 */
		commonWebViewClient.register("closeWindow",
				new WVJBWebViewClient.WVJBHandler() {
					@Override
					public void request(Object data,
							WVJBWebViewClient.WVJBResponseCallback callback) {
						try {
							// finish is posted, so it runs after the UI thread's current work
							// completes.
							mhandler.post(new Runnable() {
								@Override
								public void run() {
									CommonWebViewActivity.this.finish();
								}
							});
						} catch (Exception ex) {
						}
					}
				});
		/**
		 * 记录朋友圈信息，本身并不进行任何操作，主要是在右上角点击事件中给出动作
		 */
		commonWebViewClient.register("onMenuShareTimeline",
				new WVJBWebViewClient.WVJBHandler() {
					@Override
					public void request(Object data,
							WVJBWebViewClient.WVJBResponseCallback callback) {
						try {
							// Only records the values; nothing is shared until timeline_tv is
							// tapped. Each call overwrites all four keys, and a missing field is
							// stored as null.
							JSONObject jsonObject = JSONObject.parseObject(data
									.toString());
							String title = jsonObject.getString("title");
							String imgurl = jsonObject.getString("imgurl");
							String desc = jsonObject.getString("desc");
							String link = jsonObject.getString("link");
							shareToTimeLine.put("title", title);
							shareToTimeLine.put("imgurl", imgurl);
							shareToTimeLine.put("desc", desc);
							shareToTimeLine.put("link", link);
						} catch (Exception ex) {
						}
					}
				});
		/**
		 * 记录朋友信息，本身并不进行任何操作，主要是在右上角点击事件中给出动作
		 */
		commonWebViewClient.register("onMenuShareAppMessage",
				new WVJBWebViewClient.WVJBHandler() {
					@Override
					public void request(Object data,
							WVJBWebViewClient.WVJBResponseCallback callback) {
						try {
							// Records the friend share values the same way, to be used when
							// appmessage_tv is tapped.
							JSONObject jsonObject = JSONObject.parseObject(data
									.toString());
							String title = jsonObject.getString("title");
							String imgurl = jsonObject.getString("imgurl");
							String desc = jsonObject.getString("desc");
							String link = jsonObject.getString("link");
							shareToFriend.put("title", title);
							shareToFriend.put("imgurl", imgurl);
							shareToFriend.put("desc", desc);
							shareToFriend.put("link", link);
						} catch (Exception ex) {
						}
					}
				});
		// Loads only after every bridge handler above has been registered.
		webview.loadUrl(webURL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Gallery result: a cancelled pick or a missing intent answers null, otherwise the picked
		// content Uri is sent. Either way the pending callback is cleared.
		if (requestCode == 15) {
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		} else if (requestCode == REQUEST_CAMERA) {
			try {
				if (null == mUploadMessage)
					return;
				// The camera bitmap is re-encoded as JPEG at quality 100 and saved as PHOTO_PATH
				// plus the current milliseconds plus ".jpg"; time 1234, for example, gives
				// PHOTO_PATH + "1234.jpg". That file's Uri is the answer. A cancelled capture can
				// leave the intent or its extras null, which lands in the catch and answers null.
				Bitmap myBitmap = (Bitmap) intent.getExtras().get("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] mContent = baos.toByteArray();
				long time = new Date().getTime();
				writeImageToDisk(mContent, PHOTO_PATH + time + ".jpg");
				Uri uri = Uri.fromFile(new File(PHOTO_PATH + time + ".jpg"));
				mUploadMessage.onReceiveValue(uri);
				mUploadMessage = null;
			} catch (Exception e) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
		}
	}

	/**
	 * 将图像写入磁盘,用于相机照片。
	 */
	public static void writeImageToDisk(byte[] img, String fileName) {
		// Any failure is only printed, and the caller builds the Uri whether or not the write
		// succeeded.
		try {
			File file = new File(fileName);
			FileOutputStream fops = new FileOutputStream(file);
			fops.write(img);
			fops.flush();
			fops.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled only when the page has history. An open picker is closed first, answering null
		// to any pending upload; otherwise the page goes back. super is not called in either case,
		// so the activity stays open, and without history the default back behaviour applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			if (dialog != null && dialog.isShowing()) {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
				dialog.dismiss();
				dialog = null;
				return false;
			} else {
				webview.goBack();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化右上角popupwindow
	 */
	public void initPopup() {
		// The view tree and listeners are built once, while the background, focus and update calls
		// below run on every call.
		if (popupWindow == null) {
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater
					.inflate(R.layout.super_web_bar, null);
			$(layout, R.id.line_00_v);
			$(layout, R.id.line_01_v);
			$(layout, R.id.line_02_v);
			// appmessage_tv and timeline_tv start GONE and appear only after showMenuItems names
			// them.
			this.appmessage_tv = $(layout, R.id.appmessage_tv);
			this.appmessage_tv.setVisibility(View.GONE);
			mapView.put("menuItem:share:appmessage", appmessage_tv);
			this.appmessage_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the values last recorded by onMenuShareAppMessage. The final false
					// separates this share from the timeline share, which passes true.
					WeiXinHelper.shareWebPageToWeixin(
							CommonWebViewActivity.this.shareToFriend
									.get("link"),
							CommonWebViewActivity.this.shareToFriend
									.get("imgurl"),
							CommonWebViewActivity.this.shareToFriend
									.get("title"),
							CommonWebViewActivity.this.shareToFriend
									.get("desc"), false);
					CommonWebViewActivity.this.popupWindow
							.dismiss();
				}
			});

			this.timeline_tv = $(layout, R.id.timeline_tv);
			this.timeline_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WeiXinHelper.shareWebPageToWeixin(
							CommonWebViewActivity.this.shareToTimeLine
									.get("link"),
							CommonWebViewActivity.this.shareToTimeLine
									.get("imgurl"),
							CommonWebViewActivity.this.shareToTimeLine
									.get("title"),
							CommonWebViewActivity.this.shareToTimeLine
									.get("desc"), true);
					CommonWebViewActivity.this.popupWindow
							.dismiss();
				}
			});
			mapView.put("menuItem:share:timeline", timeline_tv);
			this.timeline_tv.setVisibility(View.GONE);
			refresh_tv = $(layout, R.id.refresh_tv);
			refresh_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reloads the page currently shown in the WebView.
					webview.reload();
					popupWindow.dismiss();
				}
			});
			mapView.put("menuItem:refresh", refresh_tv);

			open_browser_tv = $(layout, R.id.open_browser_tv);
			open_browser_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens webURL, the address the activity started with rather than the page now
					// shown, in an external viewer.
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(webURL);
					intent.setData(content_url);
					startActivity(intent);
					popupWindow.dismiss();
				}
			});
			mapView.put("menuItem:browser", open_browser_tv);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_super_web_pw_bg));
		popupWindow.setFocusable(true);
		popupWindow.update();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this page's resume and pause to Umeng analytics.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

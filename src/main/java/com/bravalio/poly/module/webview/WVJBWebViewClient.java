/*
 * Connects page script to Java handlers registered by name. After each page load, the injected
 * script defines callHandler, which keeps the page's callback under an id and calls _WVJB.send.
 * send decodes the JSON and runs the handler on the UI thread, and the reply goes back through a
 * call to _reply with that id.
 */
package com.bravalio.poly.module.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;

/**
 * JS与JAVA的桥：页面调用 WebViewJavascriptBridge.callHandler(name, data, responseCallback)，
 * 按名字找到注册的处理器，在主线程里以解码后的JSON数据(org.json对象)调用它；处理器的回复再交给页面的回调。
 */
@SuppressLint("AddJavascriptInterface")
public class WVJBWebViewClient extends WebViewClient {

	public interface WVJBHandler {
		void request(Object data, WVJBResponseCallback callback);
	}

	public interface WVJBResponseCallback {
		void callback(Object data);
	}

	private static final String TAG = "WVJB";
	/** 页面加载完后注入的JS */
	private static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
			+ "var n=0,cbs={};window.WebViewJavascriptBridge={callHandler:function(name,data,cb){var id='';"
			+ "if(cb){id='cb'+(++n);cbs[id]=cb;}_WVJB.send(name,JSON.stringify(data===undefined?null:data),id);},"
			+ "_reply:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})()";

	protected final WebView webView;
	protected final Activity activity;
	/**
	 * Handlers by name; registering the same name again replaces the earlier handler, and unknown
	 * names are ignored.
	 */
	private final Map<String, WVJBHandler> handlers = new HashMap<String, WVJBHandler>();
	private boolean logging;

	public WVJBWebViewClient(WebView webView, Activity activity) {
		this.webView = webView;
		this.activity = activity;
		// The interface name must match the _WVJB object that the injected script calls.
		webView.addJavascriptInterface(this, "_WVJB");
	}

	public void enableLogging() {
		logging = true;
	}

	public void register(String name, WVJBHandler handler) {
		handlers.put(name, handler);
	}

	/** 页面通过 _WVJB.send 调用，运行在JS线程 */
	@JavascriptInterface
	public void send(final String name, String json, final String callbackId) {
		if (logging) {
			Log.d(TAG, "RCVD " + name + ": " + json);
		}
		final WVJBHandler handler = handlers.get(name);
		if (handler == null) {
			return;
		}
		Object parsed;
		try {
			// The script always sends JSON text, so this yields a JSONObject, JSONArray, String,
			// Number, Boolean or JSONObject.NULL; text that fails to parse is passed on as the raw
			// string.
			parsed = json == null ? null : new JSONTokener(json).nextValue();
		} catch (Exception e) {
			parsed = json;
		}
		// JSON null becomes Java null, so handlers test data against null rather than
		// JSONObject.NULL.
		final Object data = parsed == JSONObject.NULL ? null : parsed;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handler.request(data, new WVJBResponseCallback() {
					@Override
					public void callback(Object reply) {
						// An empty id means the page gave no callback, so the reply is dropped.
						if (callbackId == null || callbackId.length() == 0) {
							return;
						}
						// Wrapping the reply in an array lets JSONArray quote and escape it, and
						// stripping the brackets leaves one JS literal: reply "ok" gives ["ok"],
						// then "ok" with its quotes.
						String literal = new JSONArray().put(JSONObject.wrap(reply)).toString();
						String js = "WebViewJavascriptBridge._reply('" + callbackId + "',"
								+ literal.substring(1, literal.length() - 1) + ")";
						if (logging) {
							Log.d(TAG, "SEND " + js);
						}
						webView.loadUrl("javascript:" + js);
					}
				});
			}
		});
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Each new page starts without the bridge, so the script is injected after every load; its
		// own check skips pages that already have it.
		view.loadUrl(BRIDGE_JS);
		super.onPageFinished(view, url);
	}
}

/*
 * Shares a web page to WeChat. registerAppToWeiXin must run first, because it creates the static
 * API that send uses. shareWebPageToWeixin fetches an optional thumbnail through ImageLoader and,
 * whether the load succeeds or fails, hands the link, title and description to send. send builds
 * the request and picks a chat or the timeline.
 */
package com.bravalio.poly;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信：注册应用，分享网页给好友或朋友圈。
 */
public class WeiXinHelper {

	/** 微信开放平台的AppID（占位，发布时换成申请到的） */
	public static final String APP_ID = "wx0000000000000000";
	/**
	 * Side of the thumbnail in pixels, used both as the load target size and as the exact size it
	 * is scaled to before sending.
	 */
	private static final int THUMB_SIZE = 100;

	public static IWXAPI API;

	public static void registerAppToWeiXin() {
		API = WXAPIFactory.createWXAPI(PolyApplication.getContext(), APP_ID, true);
		API.registerApp(APP_ID);
	}

	/**
	 * 分享网页，先取缩略图（取不到就不带图）
	 * 
	 * @param toTimeline true 分享到朋友圈，false 发送给好友
	 */
	public static void shareWebPageToWeixin(final String link, String imgurl, final String title,
			final String desc, final boolean toTimeline) {
		// With no image address the message goes out at once without a thumbnail.
		if (imgurl == null || imgurl.length() == 0) {
			send(link, title, desc, null, toTimeline);
			return;
		}
		ImageLoader.getInstance().loadImage(imgurl, new ImageSize(THUMB_SIZE, THUMB_SIZE),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						send(link, title, desc, loadedImage, toTimeline);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						send(link, title, desc, null, toTimeline);
					}
				});
	}

	private static void send(String link, String title, String desc, Bitmap thumb, boolean toTimeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = link;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		if (thumb != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The loaded bitmap need not be exactly 100 by 100, so it is scaled to that size and
			// stored as JPEG at quality 80.
			Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 80, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Tags the request with the current millisecond count, so sends made at different times
		// get different transaction names.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		API.sendReq(req);
	}
}

package com.bravalio.poly.utils;

import android.content.Context;

import com.bravalio.poly.PolyApplication;

import java.io.File;

/**
 * 应用的文件目录
 */
public class FileUtil {

	/**
	 * 拍照图片的保存目录 (已创建), 以 "/" 结尾
	 */
	public static String getImageStorage() {
		Context context = PolyApplication.getContext();
		File root = context.getExternalFilesDir(null);
		File dir = new File(root != null ? root : context.getFilesDir(), "images");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}

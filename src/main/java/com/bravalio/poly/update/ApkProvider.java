package com.bravalio.poly.update;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把下载好的安装包以只读的 content:// 地址交给安装界面 (file:// 地址自 Android 7 起不能给别的应用)
 */
public class ApkProvider extends ContentProvider {

	public static Uri uriFor(Context context) {
		return Uri.parse("content://" + context.getPackageName() + ".apk/" + DownloadService.apkFile(context).getName());
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File apk = DownloadService.apkFile(getContext());
		if (!apk.getName().equals(uri.getLastPathSegment())) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/vnd.android.package-archive";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

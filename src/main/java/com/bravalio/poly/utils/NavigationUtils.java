package com.bravalio.poly.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存首页导航格子: navigation_count 和每项的 image/title/sort/type/url + 序号, 由 SlideShowView 读取
 */
public class NavigationUtils {

	public static void saveNavigations(JSONArray navigations, Context context) throws JSONException {
		SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
		for (int i = 0; i < navigations.length(); i++) {
			JSONObject item = navigations.getJSONObject(i);
			sp.addString("image" + i, item.optString("image"));
			sp.addString("title" + i, item.optString("title"));
			sp.addString("sort" + i, item.optString("sort"));
			sp.addString("type" + i, item.optString("type"));
			sp.addString("url" + i, item.optString("url"));
		}
		sp.addInt("navigation_count", navigations.length());
	}
}

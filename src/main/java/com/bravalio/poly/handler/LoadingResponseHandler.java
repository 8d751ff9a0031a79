/*
 * Same reply unpacking and loading dialog as LoadingJsonResponseHandler, with two differences: on
 * either token errcode it clears the stored token through TokenUtils before calling
 * onTokenDeprecated, and on network failure it logs, shows a failure message and dismisses the
 * dialog.
 */
package com.bravalio.poly.handler;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.bravalio.poly.PLogger;
import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.utils.TokenUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoadingResponseHandler extends JsonHttpResponseHandler {
    private Context context;

    public LoadingResponseHandler(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onStart() {
        PolyApplication.LoadingDialog.show(context);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            if (response.getInt("status")==1) {
                onSuccess(response);
            } else if (response.getInt("errcode")==100001||response.getInt("errcode")==100002) {
                // Clearing happens first, so an onTokenDeprecated override that re-runs the token
                // check sees the cleared state.
                TokenUtils.clear(context);
                onTokenDeprecated();
            } else {
                PolyApplication.show(response.getString("errmsg"));
            }
        } catch (JSONException e) {
            PolyApplication.show("api 解析失败");
            e.printStackTrace();
        }
    }

    public void onTokenDeprecated() {

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
            Throwable throwable) {
        PLogger.d("api error", responseString);
        PolyApplication.show("网络连接失败");
        // Dismissing here as well as in onFinish closes the dialog on failure even in subclasses
        // that override onFinish with an empty body.
        PolyApplication.LoadingDialog.dismiss();
    }

    @Override
    public void onFinish() {
        PolyApplication.LoadingDialog.dismiss();
    }

    public abstract void onSuccess(JSONObject response) throws JSONException;

}

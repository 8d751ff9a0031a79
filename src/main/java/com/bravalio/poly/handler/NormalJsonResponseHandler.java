/*
 * Keeps LoadingResponseHandler's reply and token handling but shows and dismisses no loading
 * dialog itself.
 */
package com.bravalio.poly.handler;

import android.content.Context;

public abstract class NormalJsonResponseHandler extends LoadingResponseHandler {
	public NormalJsonResponseHandler(Context context) {
		super(context);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFinish() {

	}
}

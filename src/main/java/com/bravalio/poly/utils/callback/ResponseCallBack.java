/*
 * Server-response callback where subclasses must handle success and token deprecation, and errors
 * are shown through PolyApplication unless overridden.
 */
package com.bravalio.poly.utils.callback;

import com.bravalio.poly.PolyApplication;

/**
 * 功能描述：  服务器响应回调
 **/
public abstract class ResponseCallBack {
    
    public abstract void onSuceess();
    
    /**
     * Subclasses that override this replace the default display of the message.
     */
    public void onError(String errorMsg) {
        PolyApplication.show(errorMsg);
    }
    
    public abstract void onTokenDeprecated();
    
    
}

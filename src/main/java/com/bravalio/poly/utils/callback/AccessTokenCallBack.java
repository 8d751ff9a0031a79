/*
 * Access-token callback where subclasses must implement success, while both failure overloads and
 * token deprecation default to doing nothing.
 */
package com.bravalio.poly.utils.callback;

public abstract class AccessTokenCallBack {
    
    public abstract void onSuccess();
    
    public void onFailure(String errorMessage) {
    }
    
    public void onFailure() {
    }
    
    public void onTokenDeprecated() {
    }
}

/*
 * Abstract callback that receives a token string through callback.
 */
package com.bravalio.poly.handler;

public abstract class TokenCallback {
    public abstract void callback(String token);
}

/*
 * Declares one callback, onBind, for implementers to bind their content.
 */
package com.bravalio.poly.custom;

/**
 * 自定义绑定接口
 * 
 */
public interface HeaderBinder {

	void onBind();
}

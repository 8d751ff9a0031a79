/*
 * Holds one page index shared between threads; volatile makes each write visible to later reads on
 * other threads.
 */
package com.bravalio.poly.custom;

/**
 * 轮播图当前显示的页, 由轮播线程和翻页监听共同读写
 */
public class CurrentFlashImage {

	private volatile int position = 0;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}

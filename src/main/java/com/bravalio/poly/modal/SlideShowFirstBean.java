package com.bravalio.poly.modal;

import com.bravalio.poly.flash.FlashImage;

/**
 * 首页轮播图 (slideshowfront 表的一行)
 */
public class SlideShowFirstBean extends FlashImage {
}

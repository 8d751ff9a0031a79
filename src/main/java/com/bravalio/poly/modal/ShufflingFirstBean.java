package com.bravalio.poly.modal;

import com.bravalio.poly.flash.FlashImage;

/**
 * 众筹轮播图 (shuffingfront 表的一行)
 */
public class ShufflingFirstBean extends FlashImage {
}

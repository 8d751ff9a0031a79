package com.bravalio.poly.utils;

/**
 * 标记接口: 界面、控件和适配器的公共键值 (每个类自己声明用到的键)
 */
public interface KeysAndValuesHelper {
}

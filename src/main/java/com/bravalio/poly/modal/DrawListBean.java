package com.bravalio.poly.modal;

/**
 * 佣金领取记录 (draw_list 表的一行), 字段同佣金获得记录
 */
public class DrawListBean extends OrderListBean {
}

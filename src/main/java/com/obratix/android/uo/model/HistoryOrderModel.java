package com.obratix.android.uo.model;

/**
 * One past order from the purchase history.
 */
public class HistoryOrderModel {
    public String orderNo;
    public String outTradeNo;
    public String productId;
    public String productName;
    public String subject;
    public int amount;
    public int status;
    public long createTime;
}

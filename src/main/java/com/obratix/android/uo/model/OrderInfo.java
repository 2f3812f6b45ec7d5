package com.obratix.android.uo.model;

/**
 * The game's order as the pay call gets it.
 */
public class OrderInfo {
    public int moneyAmount;
    public String productName;
    public int productCount;
    public String tradeNo;
    public String subject;
    public String notify_url;
    public String order_sign;
    public String extInfo;
}

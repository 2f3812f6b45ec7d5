package com.obratix.android.uo.model;

/**
 * One order: built from the game's pay call, sent to add.pay.order, then filled from the reply.
 */
public class OrderModel {

    // request
    public String uid;
    public String uname;
    public String roleId;
    public String roleName;
    public String zoneId;
    /** Amount in cents. */
    public int total_fee;
    public int game_money;
    public String productName;
    public String subject;
    public String cp_out_trade_no;
    public String extension_info;
    public String uo_product_id;
    public String product_id;
    public String channel_sign;
    public String notify_url;
    public String channel_cp_id;
    public String ali_creator;
    public String channel_token;
    public String samsung_appid;
    public String netease_pay_sdk_version;
    public String platformId;
    public String subPatformId;
    public String direct_mode;
    public String jinli_user_id;
    public String kuaishou_channelid;

    // reply
    public String bs_trade_no;
    public String return_url;
    public String extral_info;
    public String channel_product_id;
    public String channel_money;
    public String create_timeStamp;
    public String sign;
    public boolean tencent_success;
    public String vivo_accesskey;
    public String vivo_trans_no;
    public String jinli_submit_time;
    public String jinli_order_info;
    public String meizu_createTime;
    public String meizu_sign;
    public String anzhi_orderJsonData;
    public String uc_sign;
    public String fan_sign;
    public String kuaikan_trans_data;
    public String kuaikan_sign;
    public String samsung_order_params;
    public String netease_pay_url;
    public String meitu_pay_info;

    /** A single-product order: the product id names the UO product. */
    public OrderModel(String uid, String uname, String roleId, String roleName, String zoneId,
                      String productId) {
        this.uid = uid;
        this.uname = uname;
        this.roleId = roleId;
        this.roleName = roleName;
        this.zoneId = zoneId;
        this.productName = productId;
        this.uo_product_id = productId;
    }

    /**
     * An order for an amount: gameMoney is what the player gets, tradeNo the game's own trade
     * number and extInfo what the server hands back to the game.
     */
    public OrderModel(String uid, String uname, String roleName, String zoneId, int amount,
                      int gameMoney, String tradeNo, String subject, String extInfo) {
        this.uid = uid;
        this.uname = uname;
        this.roleName = roleName;
        this.zoneId = zoneId;
        this.total_fee = amount;
        this.game_money = gameMoney;
        this.cp_out_trade_no = tradeNo;
        this.subject = subject;
        this.extension_info = extInfo;
    }
}

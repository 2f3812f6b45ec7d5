/*
 * Connects the common game SDK contract to the Xiaomi game center SDK through MiCommplatform.
 * Login runs miLogin, exchanges the Xiaomi uid and session for an open id with ObraTixProxyApi,
 * and stores the result in mUser, which isLogin and every pay path read along with curPlayer. Each
 * pay overload builds an OrderModel and hands it to a MiPayTask, whose payOnChannelSdk turns it
 * into a MiBuyInfo for miUniPay. MiPayProcessListener then maps the Xiaomi result code onto the
 * CallbackListener on the UI thread, and getPlayerInfo packs curPlayer into the pay extra info.
 */
package com.obratix.android.uo.imp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.obratix.android.uo.AbsGameSdk;
import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.ObraTixErrorCode;
import com.obratix.android.uo.ObraTixProxyHelper;
import com.obratix.android.uo.api.ObraTixProxyApi;
import com.obratix.android.uo.api.ObraTixProxyApiException;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.ExiterListener;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.model.HistoryOrderModel;
import com.obratix.android.uo.model.OrderInfo;
import com.obratix.android.uo.model.OrderModel;
import com.obratix.android.uo.model.UserExtData;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.utils.LogUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.List;

final class MiGameSdkImpl extends AbsGameSdk {

    /**
     * Caches the shared BSGameInfo and reports success with an empty Bundle before telling Xiaomi
     * the user agreed; listener.onFailed is never called here.
     */
    @Override
    public void init(final Activity activity, CallbackListener listener) {
        info = BSGameInfo.getInstance();
        listener.onSuccess(new Bundle());
        MiCommplatform.getInstance().onUserAgreed(activity);
    }

    /**
     * Runs the base teardown first, then Xiaomi's main-activity destroy hook; this path is
     * separate from destroy, which only clears mUser.
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        MiCommplatform.getInstance().onMainActivityDestory();
    }

    /**
     * Marks agreement again on this activity before each miLogin, as init also does.
     */
    @Override
    public void login(final Activity activity) {
        MiCommplatform.getInstance().onUserAgreed(activity);
        miLogin(activity);
    }


    /**
     * Maps Xiaomi's login code onto userListener, posting each callback to the activity's UI
     * thread; the pending code posts nothing, so no result reaches userListener from that call.
     */
    private void miLogin(final Activity activity) {
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo info) {
                switch (code) {
                    case 0: // 登录成功
                        String uid = info.getUid();
                        String session = info.getSessionId();
                        // doGetBSOpenId runs before mUser is assigned and may throw, so a failed
                        // exchange skips the assignment and leaves the earlier login state as it
                        // was.
                        try {
                            // A missing session id goes down the same failure path as a failed
                            // open id exchange, ending in error -104 with the exception message.
                            if (session == null) throw new ObraTixProxyApiException("没有登录");
                            UserParam user = new UserParam(null, uid, session, info.getNikename());
                            ObraTixProxyApi.doGetBSOpenId(activity, user);
                            mUser = user;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    userListener.onLoginSuccess(mUser);
                                }
                            });
                        } catch (ObraTixProxyApiException e) {
                            LogUtils.e("login failed:" + e.toString());
                            // Copied to a final local so the runnable can capture it.
                            final String msg = e.getMessage();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    userListener.onLoginFailed(new ObraTixError(-104, msg));
                                }
                            });
                        }
                        break;
                    case -12: // 用户取消
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userListener.onLoginFailed(ObraTixErrorCode.loginCancelled());
                            }
                        });
                        break;
                    case -18006: // 处理中
                        LogUtils.d("login pending..");
                        break;
                    default:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userListener.onLoginFailed(ObraTixErrorCode.loginFailed());
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Clears only local state and notifies userListener on the caller's thread; Xiaomi's SDK is
     * not called, and isLogin returns false afterwards.
     */
    @Override
    public void logout(Activity activity) {
        mUser = null;
        curPlayer = null;
        userListener.onLogout();
    }

    @Override
    public boolean isLogin(Activity activity) {
        return mUser != null;
    }

    /**
     * listener.onExit fires only for code 10001; any other code leaves the listener uncalled, so
     * no exit is reported.
     */
    @Override
    public void exit(Activity activity, final ExiterListener listener) {
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // 确认退出
                if (code == 10001) {
                    listener.onExit();
                }
            }
        });
    }

    /**
     * Needs a logged-in mUser and a curPlayer with role and server info, or it throws
     * NullPointerException. total_fee is fixed at 999 whatever productName is; payOnChannelSdk
     * divides it by 100 in integer math, so Xiaomi receives an amount of 9.
     */
    @Override
    public void singleGamePay(Activity activity, String productName, CallbackListener listener) {
        OrderModel orderModel = new OrderModel(mUser.userID, mUser.channelUName,
                String.valueOf(curPlayer.roleInfo.id),
                curPlayer.roleInfo.name,
                curPlayer.serverInfo.id,
                productName
        );
        orderModel.subject = productName;
        orderModel.total_fee = 999;
        new MiPayTask(activity, orderModel, listener).executeCompat();
    }

    /**
     * Passes mUser and the paging arguments to ObraTixProxyHelper and forwards each result
     * unchanged to callbackListener.
     */
    @Override
    public void queryHistoryOrders(Activity activity,
                                   final int queryPeriod,
                                   int maxResults,
                                   String nextPageToken,
                                   final OrderListCallbackListener callbackListener) {
        ObraTixProxyHelper.queryHistoryOrder(
                activity,
                mUser,
                queryPeriod,
                nextPageToken,
                maxResults,
                new OrderListCallbackListener() {
                    @Override
                    public void onSuccess(List<HistoryOrderModel> models, boolean hasNextPage, String nextPageToken) {
                        callbackListener.onSuccess(models, hasNextPage, nextPageToken);
                    }

                    @Override
                    public void onFailed(ObraTixError error) {
                        callbackListener.onFailed(error);
                    }
                });
    }

    /**
     * Runs the base pay checks first, then rejects an empty extInfo with IllegalArgumentException,
     * which is unchecked and so escapes despite the declared IllegalStateException. Role name and
     * server id come from curPlayer, so both mUser and curPlayer must be set.
     */
    @Override
    public void pay(Activity activity, int amount, String productName, int unitPrice,
                    String tradeNo, String channelTradeNo, String extInfo, CallbackListener listener)
            throws IllegalStateException {
        super.pay(activity, amount, productName, unitPrice, tradeNo, channelTradeNo, extInfo, listener);
        if (TextUtils.isEmpty(extInfo))
            throw new IllegalArgumentException("小米的透传信息不能为空");
        OrderModel orderModel = new OrderModel(mUser.userID, mUser.channelUName,
                curPlayer.roleInfo.name,
                curPlayer.serverInfo.id,
                amount,
                unitPrice,
                tradeNo,
                channelTradeNo,
                extInfo);
        new MiPayTask(activity, orderModel, listener).executeCompat();
    }

    /**
     * Builds the order like the other pay overload but from OrderInfo, with productCount in the
     * unit price position and subject in the channel trade number position. super.pay is not
     * called, so only the extInfo check here guards the input; order_sign and notify_url are then
     * copied onto the model.
     */
    @Override
    public void pay(Activity activity, OrderInfo orderInfo, CallbackListener listener)
            throws IllegalStateException {
        int amount = orderInfo.moneyAmount;
        int unitPrice = orderInfo.productCount;
        String tradeNo = orderInfo.tradeNo;
        String channelTradeNo = orderInfo.subject;
        String extInfo = orderInfo.extInfo;
        String productName = orderInfo.productName;

        if (TextUtils.isEmpty(extInfo)) {
            throw new IllegalArgumentException("小米的透传信息不能为空");
        }
        OrderModel orderModel = new OrderModel(mUser.userID, mUser.channelUName,
                curPlayer.roleInfo.name,
                curPlayer.serverInfo.id,
                amount,
                unitPrice,
                tradeNo,
                channelTradeNo,
                extInfo);
        orderModel.channel_sign = orderInfo.order_sign;
        orderModel.notify_url = orderInfo.notify_url;
        new MiPayTask(activity, orderModel, listener).executeCompat();
    }

    /**
     * 小米支付回调
     */
    private static class MiPayProcessListener implements OnPayProcessListener {

        /**
         * Kept so the result can be posted to this activity's UI thread and the success Bundle can
         * carry the order's trade numbers; the class is static, so it holds no reference to the
         * SDK object.
         */
        Activity activity;
        CallbackListener listener;
        OrderModel order;

        MiPayProcessListener(Activity activity, CallbackListener listener, OrderModel order) {
            this.activity = activity;
            this.listener = listener;
            this.order = order;
        }

        @Override
        public void finishPayProcess(final int code) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (code) {
                        case 0: // 支付成功
                            // Callers read the two trade numbers under these keys, which differ
                            // from the OrderModel field names.
                            Bundle ext = new Bundle();
                            ext.putString("out_trade_no", order.cp_out_trade_no);
                            ext.putString("bs_out_trade_no", order.bs_trade_no);
                            ext.putBoolean("result", true);
                            listener.onSuccess(ext);
                            break;
                        case -18004: // 取消支付
                        case -12: // 用户取消
                            listener.onFailed(ObraTixErrorCode.payCancelled());
                            break;
                        case -18006: // 处理中
                            LogUtils.w("pay pending...");
                            break;
                        default:
                            listener.onFailed(ObraTixErrorCode.payFailed());
                            break;
                    }
                }
            });
        }
    }

    /**
     * checkExtData runs before any curPlayer field is read. Every value is stored as a String,
     * numbers through String.valueOf, so a role level of 12 is stored as "12".
     */
    private Bundle getPlayerInfo() {
        checkExtData();
        Bundle bundle = new Bundle();
        bundle.putString("balance", String.valueOf(curPlayer.balance));//余额
        bundle.putString("vip", curPlayer.vipLevel);//vip等级
        bundle.putString("lv", String.valueOf(curPlayer.roleInfo.level)); //角色等级
        bundle.putString("partyName", curPlayer.roleInfo.partyName);
        bundle.putString("roleName", curPlayer.roleInfo.name);
        bundle.putString("roleId", String.valueOf(curPlayer.roleInfo.id));
        bundle.putString("serverName", curPlayer.serverInfo.name);
        return bundle;
    }

    /**
     * super.setUserExtData runs first. RoleData then gets only the parts present, so a null
     * roleInfo or serverInfo leaves those fields unset, yet submitRoleData is still called.
     * Numbers become strings by joining with an empty string, so level 30 gives "30".
     */
    @Override
    public void setUserExtData(Activity activity, UserExtData extData) {
        super.setUserExtData(activity, extData);

        RoleData data = new RoleData();
        if(extData.roleInfo != null) {
            data.setLevel("" + extData.roleInfo.level);
            data.setRoleId("" + extData.roleInfo.id); //角色id
            data.setRoleName(extData.roleInfo.name);
            data.setZoneName(extData.roleInfo.partyName);
        }
        if(extData.serverInfo != null) {
            // One server id fills both zone id and server id, while the zone name above comes from
            // the role's partyName.
            data.setZoneId(extData.serverInfo.id);
            data.setServerId(extData.serverInfo.id); //服务器id
            data.setServerName(extData.serverInfo.name);
        }

        //调用SDK接口进行角色信息提交
        MiCommplatform.getInstance().submitRoleData(activity, data);
    }

    /**
     * Clears mUser on top of the base destroy; unlike logout, curPlayer is not cleared here.
     */
    @Override
    public void destroy(Activity activity) {
        super.destroy(activity);
        mUser = null;
    }

    /**
     * Declared as an inner class rather than a static one so payOnChannelSdk can call the
     * enclosing getPlayerInfo.
     */
    private class MiPayTask extends PayTask {

        MiPayTask(Activity activity, OrderModel order, CallbackListener listener) {
            super(activity, order, listener);
        }

        @Override
        protected void payOnChannelSdk() {
            MiBuyInfo buyInfo = new MiBuyInfo();
            // Xiaomi's order id is the model's bs_trade_no, not cp_out_trade_no.
            buyInfo.setCpOrderId(order.bs_trade_no);//订单号
            // Integer division drops the remainder: a total_fee of 999 gives 9, and 1200 gives 12.
            buyInfo.setAmount(order.total_fee / 100);//支付的金额
            buyInfo.setCpUserInfo(order.extension_info);//透传信息
            buyInfo.setExtraInfo(getPlayerInfo());//情景扩展字段
            // An exception from miUniPay is printed and answered as a failed pay. An exception
            // from getPlayerInfo is outside this try and propagates.
            try {
                MiCommplatform.getInstance().miUniPay(activity, buyInfo, new MiPayProcessListener(activity, listener, order));
            } catch (Exception e) {
                e.printStackTrace();
                listener.onFailed(ObraTixErrorCode.payFailed());
            }
        }
    }

}

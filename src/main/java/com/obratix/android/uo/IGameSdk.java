/*
 * Declares what a channel implementation offers the game: initialisation, login and account
 * switching, payment and purchase history, role data, compliance queries, protocol pages and the
 * device id, plus methods named after the game activity's lifecycle callbacks.
 */
package com.obratix.android.uo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.ExiterListener;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.model.OrderInfo;
import com.obratix.android.uo.model.UserExtData;

/**
 * The SDK's calls for the game and the game activity's lifecycle.
 */
public interface IGameSdk {

    void init(Activity activity, CallbackListener listener);

    void login(Activity activity);

    /** type picks the login kind where the channel offers several (1 QQ, 2 WeChat). */
    void login(Activity activity, int type);

    void swichUser(Activity activity);

    boolean isLogin(Activity activity);

    int channelid();

    void singleGamePay(Activity activity, String productId, CallbackListener listener);

    /**
     * queryPeriod, maxResults and nextPageToken are the same three paging values that
     * ObraTixProxyHelper.queryHistoryOrder puts into a HistoryModel.
     */
    void queryHistoryOrders(Activity activity, int queryPeriod, int maxResults, String nextPageToken,
                            OrderListCallbackListener callbackListener);

    /**
     * Takes the order as loose arguments, while the overload below carries it as one OrderInfo
     * model.
     */
    @Deprecated
    void pay(Activity activity, int moneyAmount, String productName, int productCount, String tradeNo,
             String subject, String outTransInfo, CallbackListener callbackListener);

    /**
     * IllegalStateException is unchecked, so the throws clause only documents it; callers are not
     * forced to catch it.
     */
    void pay(Activity activity, OrderInfo orderModel, CallbackListener callbackListener)
            throws IllegalStateException;

    void setUserExtData(Activity activity, UserExtData extData);

    void logout(Activity activity);

    void exit(Activity activity, ExiterListener listener);

    void destroy(Activity activity);

    void antiAddictionQuery(Activity activity, CallbackListener listener);

    void realNameRegister(Activity activity, CallbackListener listener);

    void setUserListener(UserListener listener);

    void showUserProtocol(Context context);

    void showPrivacyProtocol(Context context);

    String getUdid(Context context);

    /**
     * Each onX method from here down is given the activity whose matching callback is running,
     * together with that callback's own arguments.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onActivityResult(Activity context, int requestCode, int resultCode, Intent intent);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent newIntent);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}

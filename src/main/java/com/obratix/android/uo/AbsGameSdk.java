package com.obratix.android.uo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.base.commonlib.device.DeviceUtil;
import com.obratix.android.uo.api.ObraTixProxyApi;
import com.obratix.android.uo.api.ObraTixProxyApiException;
import com.obratix.android.uo.api.BSPrivacyProtocolTask;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.ExiterListener;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.callback.ProtocolCallback;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.model.OrderInfo;
import com.obratix.android.uo.model.OrderModel;
import com.obratix.android.uo.model.ProtocolModel;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.view.BSGameProtocolH5Activity;

/**
 * One channel SDK behind GameSdkProxyCommonImp. Holds the session (the bound user and the current
 * role) and does what a channel without its own implementation does; a channel overrides the
 * rest.
 */
public abstract class AbsGameSdk implements ISplashActivityLifecycle {

    public static final int ERROR_NOT_LOGGED_IN = -103;
    public static final int ERROR_NOT_VERIFIED = -105;
    /** The protocol page's result bit for "no new consent": update() stores nothing. */
    public static final int PROTOCOL_VIEW_ONLY = 0x80;

    protected BSGameInfo info;
    /** The user bound by bind.session; null while logged out. */
    protected User mUser;
    /** The role data last given by setUserExtData. */
    protected UserExtData curPlayer;
    protected UserListener userListener;

    public void init(Activity activity, CallbackListener listener) {
        info = BSGameInfo.getInstance();
        listener.onSuccess(new Bundle());
    }

    public void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public abstract void login(Activity activity);

    public void swichUser(Activity activity) {
        logout(activity);
        login(activity);
    }

    public void logout(Activity activity) {
        mUser = null;
        curPlayer = null;
        userListener.onLogout();
    }

    public boolean isLogin(Activity activity) {
        return mUser != null;
    }

    public int channelid() {
        return Integer.parseInt(BSGameInfo.getInstance().channelId);
    }

    public abstract void singleGamePay(Activity activity, String productId, CallbackListener listener);

    public abstract void queryHistoryOrders(Activity activity, int queryPeriod, int maxResults, String nextPageToken,
                                            OrderListCallbackListener callbackListener);

    /**
     * Refuses a pay without a logged-in user or without role data; a channel pays after this.
     */
    public void pay(Activity activity, int amount, String productName, int unitPrice,
                    String tradeNo, String channelTradeNo, String extInfo, CallbackListener listener)
            throws IllegalStateException {
        if (mUser == null) {
            throw new IllegalStateException("没有登录");
        }
        checkExtData();
    }

    public abstract void pay(Activity activity, OrderInfo orderInfo, CallbackListener listener)
            throws IllegalStateException;

    /**
     * Refuses missing role data: the pay paths read the role and the server.
     */
    protected void checkExtData() {
        if (curPlayer == null || curPlayer.roleInfo == null) {
            throw new IllegalStateException("没有角色信息，请先调用setUserExtData");
        }
        if (curPlayer.serverInfo == null) {
            throw new IllegalStateException("没有服务器信息，请先调用setUserExtData");
        }
    }

    public void setUserExtData(Activity activity, UserExtData extData) {
        curPlayer = extData;
    }

    /** No exit dialog of its own: the game shows its own. */
    public void exit(Activity activity, ExiterListener listener) {
        listener.onNo3rdExiterProvide();
    }

    public void destroy(Activity activity) {
    }

    /** Answers the age and auth_stats the login binding returned. */
    public void antiAddictionQuery(Activity activity, CallbackListener listener) {
        answerAuthState(listener, false);
    }

    /** Without a real-name form of its own: succeeds only when the binding says verified. */
    public void realNameRegister(Activity activity, CallbackListener listener) {
        answerAuthState(listener, true);
    }

    private void answerAuthState(CallbackListener listener, boolean needVerified) {
        if (mUser == null) {
            listener.onFailed(new ObraTixError(ERROR_NOT_LOGGED_IN, "没有登录"));
            return;
        }
        // auth_stats 1: the real name is verified.
        if (needVerified && mUser.auth_stats != 1) {
            listener.onFailed(new ObraTixError(ERROR_NOT_VERIFIED, "没有实名认证"));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("age", mUser.age);
        bundle.putInt("auth_stats", mUser.auth_stats);
        listener.onSuccess(bundle);
    }

    public String getUdid(Context context) {
        return DeviceUtil.getInstance().getUdid();
    }

    public void showPrivacyProtocol(Context context) {
        showProtocol(context, false);
    }

    public void showUserProtocol(Context context) {
        showProtocol(context, true);
    }

    /**
     * Shows the URL the UO server gives, in the web container or on the protocol page, view only:
     * both of the page's buttons post PROTOCOL_VIEW_ONLY, so the stored consent stays and nothing
     * resumes.
     */
    private void showProtocol(final Context context, final boolean inWebContainer) {
        new BSPrivacyProtocolTask(context, new ProtocolCallback() {
            @Override
            public void onGetPrivacyProtocolText(ProtocolModel model) {
                if (model == null) {
                    LogUtils.e("privacy protocol unavailable");
                    return;
                }
                if (inWebContainer) {
                    BSWebContainer.getInstance().open(context, model.getPrivacyUrl());
                    return;
                }
                Intent intent = new Intent(context, BSGameProtocolH5Activity.class);
                intent.putExtra("privacy_protocol", model);
                intent.putExtra("protocol_toast_type", PROTOCOL_VIEW_ONLY);
                intent.putExtra("needUpdate", true);
                context.startActivity(intent);
            }
        }).execute();
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent intent) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent newIntent) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
    }

    /** Plays the app's own splash. */
    @Override
    public boolean onSplashCreate(Activity activity, Bundle savedInstanceState) {
        return false;
    }

    @Override
    public void onSplashStart(Activity activity) {
    }

    @Override
    public void onSplashRestart(Activity activity) {
    }

    @Override
    public void onSplashResume(Activity activity) {
    }

    @Override
    public void onSplashPause(Activity activity) {
    }

    @Override
    public void onSplashStop(Activity activity) {
    }

    @Override
    public void onSplashSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onSplashConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onSplashNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onSplashActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onSplashDestroy(Activity activity) {
    }

    /**
     * Builds the order with the UO server off the UI thread, then pays it on the channel SDK on
     * the UI thread. A refused order goes to the listener with the server's code and message.
     */
    protected abstract static class PayTask {

        protected final Activity activity;
        protected final OrderModel order;
        protected final CallbackListener listener;

        protected PayTask(Activity activity, OrderModel order, CallbackListener listener) {
            this.activity = activity;
            this.order = order;
            this.listener = listener;
        }

        public void executeCompat() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ObraTixProxyApi.doBuildOrder(activity, order);
                    } catch (ObraTixProxyApiException e) {
                        LogUtils.e("build order failed: " + e);
                        final ObraTixError error = new ObraTixError(e.getCode(), e.getMessage());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(error);
                            }
                        });
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            payOnChannelSdk();
                        }
                    });
                }
            }).start();
        }

        protected abstract void payOnChannelSdk();
    }
}

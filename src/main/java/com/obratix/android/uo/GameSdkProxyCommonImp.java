/*
 * Wraps an AbsGameSdk and forwards the game's calls to it, adding consent, tracking and reporting
 * steps around many of them. Init and login both pass through figureShowProtocol, which fetches a
 * protocol model and either opens BSGameProtocolH5Activity or goes on at once. A consent result
 * comes back through update, which is registered as an Observer of ProtocolObserver; it stores the
 * agreement in SPUtils and resumes init or login. Payment, order-history and login callbacks are
 * wrapped so the game's listener still gets each result while events go to UOTrackUtil and
 * BSCollectApi. Activity and splash lifecycle calls are forwarded, with isForeground and
 * DataCollect kept in step with resume, pause, stop and destroy.
 */
package com.obratix.android.uo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.data.sdk.domain.model.DataParamsModel;
import com.base.baseconnnect.BaseSDKConnectManager;
import com.base.commonlib.buvid.SPUtils;
import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;
import com.bilibili.game.sdk.gscloudstorage.GSCloudStorage;
import com.obratix.android.dc.DataCollect;
import com.obratix.android.dc.ExitCallbackListener;
import com.obratix.android.uo.api.BSCollectApi;
import com.obratix.android.uo.api.BSCollectApiTask;
import com.obratix.android.uo.api.BSPrivacyProtocolTask;
import com.obratix.android.uo.api.BSUploadDeviceInfoTask;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.ExiterListener;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.callback.ProtocolCallback;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.model.HistoryOrderModel;
import com.obratix.android.uo.model.OrderInfo;
import com.obratix.android.uo.model.ProtocolModel;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;
import com.obratix.android.uo.utils.AppUtil;
import com.obratix.android.uo.utils.CloudStorageUtil;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.StringUtils;
import com.obratix.android.uo.utils.UOTrackUtil;
import com.obratix.android.uo.view.BSGameProtocolH5Activity;
import com.obratix.android.uo.view.CustomDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Abstract: subclasses supply the AbsGameSdk through the constructor. Every forwarding method
 * except channelid dereferences gameSdk with no null check, so it must be non-null from
 * construction on.
 */
public abstract class GameSdkProxyCommonImp implements IGameSdk, ISplashActivityLifecycle, Observer {

    private static final String TAG = "GameSdkProxyCommonImp";
    /**
     * These constants are used three ways: as the type passed to figureShowProtocol, as bit flags
     * tested in update, and LOGIN's value 2 also serves as an H5Flag result.
     */
    public static final int PROTOCOL_TOAST_TYPE_INIT = 1;
    public static final int PROTOCOL_TOAST_TYPE_LOGIN = 2;


    protected AbsGameSdk gameSdk;
    /**
     * Activity used by the async protocol, login and reporting code. It is set on the UI thread in
     * init and replaced by login(Activity, int) and swichUser, so callbacks use whichever Activity
     * was set last.
     */
    protected Activity mContext;
    /**
     * Set synchronously in init, so initCloudStorage can use it before the UI-thread runnable has
     * assigned mContext.
     */
    private Activity mAct;

    private UserListener userListener;
    private CallbackListener mListener;
    /**
     * Last protocol model fetched by figureShowProtocol. update reads its protocol version when
     * storing consent, so it must be set before a consent result arrives.
     */
    private ProtocolModel mModel;
    /**
     * Decision of the init protocol check: 0 goes on without a page, 1 opens the page, and 2
     * (PROTOCOL_TOAST_TYPE_LOGIN) opens it with needUpdate set. Reset to 0 on each
     * figureShowProtocol call.
     */
    private int H5Flag = 0;

    private boolean switchUser = false;
    /**
     * True between onResume and onPause. It is also cleared while an error dialog is shown, so a
     * further error arriving meanwhile skips the dialog and goes straight to the listener. It is
     * set back when the dialog is confirmed.
     */
    boolean isForeground = false;

    /**
     * Writes the same flag into BSGameInfo and LogUtils.
     */
    public void setDebuggable(boolean debuggable) {
        BSGameInfo.getInstance().debug = debuggable;
        LogUtils.DEBUG = debuggable;
    }

    /**
     * Only constructor; keeps the wrapped SDK that the calls below forward to.
     */
    protected GameSdkProxyCommonImp(AbsGameSdk gameSdk) {
        this.gameSdk = gameSdk;
    }

    @Override
    public void init(final Activity activity,
                     final CallbackListener listener) {
        mAct = activity;
        // DeviceUtil is set up with the Application before any protocol work, since
        // doInitAfterProtocol later reads device identifiers from it.
        DeviceUtil.getInstance().init(activity.getApplication(), false);
        LogUtils.e("init");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mContext and mListener are assigned before figureShowProtocol runs, because the
                // protocol task and doInitAfterProtocol read both.
                mContext = activity;
                mListener = listener;
                figureShowProtocol(PROTOCOL_TOAST_TYPE_INIT);
                // Registers for consent results; update then continues init or login when the
                // protocol page reports back.
                ProtocolObserver.getInstance().addObserver(GameSdkProxyCommonImp.this);
            }
        });
        // Runs on the calling thread right away, without waiting for the protocol flow, and uses
        // mAct rather than mContext.
        initCloudStorage(mAct);
    }

    /**
     * Configures cloud storage with the app id and channel from BSGameInfo and the installed app's
     * version name.
     */
    public void initCloudStorage(Activity activity){
        CloudStorageUtil.init(activity,
                BSGameInfo.getInstance().appId,
                AppUtil.getAppVersionName(activity),
                BSGameInfo.getInstance().channelId);
    }


    @Override
    public void login(Activity activity) {
        // Reuses the Activity stored by init or an earlier call; the activity argument is not read
        // here.
        figureShowProtocol(PROTOCOL_TOAST_TYPE_LOGIN);
    }

    @Override
    public void login(final Activity activity, int type) {
        mContext = activity;
        LogUtils.e("login(Activity)");
        // type is not read, so both login overloads lead to the same protocol check.
        figureShowProtocol(PROTOCOL_TOAST_TYPE_LOGIN);
    }

    @Override
    public void swichUser(final Activity activity) {
        mContext = activity;
        LogUtils.e("switchUser(Activity)");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Switching goes straight to gameSdk on the UI thread, with no protocol check.
                gameSdk.swichUser(activity);
            }
        });
    }

    @Override
    public boolean isLogin(Activity activity) {
        LogUtils.e("isLogin(Activity)");
        return gameSdk.isLogin(activity);
    }

    @Override
    public int channelid() {
        LogUtils.e("channelId");
        if (gameSdk != null) {
            return gameSdk.channelid();
        }

        return 0;
    }


    @Override
    public void singleGamePay(final Activity activity, final String productId, final CallbackListener listener) {
        LogUtils.e("singleGamePay");
        // Device info is uploaded in the background at the start of each payment, before the
        // UI-thread work is queued.
        new BSUploadDeviceInfoTask(activity).execute();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Wraps the game's listener so success and failure are tracked and reported to
                // BSCollectApi. The report reads the current player's server id, user id and role
                // name from gameSdk, so these must be set before a payment result arrives.
                CallbackListener callbackListener =
                        new CallbackListener() {
                            @Override
                            public void onSuccess(Bundle bundle) {
                                LogUtils.e("singleGamePay.onSuccess(Bundle)");

                                Map<String, String> map = new HashMap<>();
                                map.put("productId", productId);
                                UOTrackUtil.trackPayEvent("singlePaySuccess",map);
                                // The game is told first; the report to BSCollectApi follows.
                                listener.onSuccess(bundle);
                                new BSCollectApi(activity, gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID).singlepay(1, gameSdk.mUser.userID,
                                        gameSdk.curPlayer.roleInfo.name, productId, "", 0);

                            }

                            @Override
                            public void onFailed(ObraTixError error) {
                                LogUtils.e("singleGamePay.onFailed(ObraTixError)");
                                // Only error 500015 while in the foreground shows a dialog with
                                // the error's message; on confirm the game receives payCancelled
                                // in place of the received error. Example: a 500015 arriving after
                                // onPause takes the else branch, and the game gets the error as
                                // is.
                                if (error.getErrorCode() == 500015 && isForeground) {
                                    isForeground = false;
                                    new CustomDialog(activity).setContent(error.getErrorMessage()).setConfirmButton("我知道了", new CustomDialog.OnConfirmClickListener() {
                                        @Override
                                        public void doConfirm() {
                                            listener.onFailed(ObraTixErrorCode.payCancelled());
                                            isForeground = true;
                                        }
                                    }).show();
                                } else {
                                    listener.onFailed(error);
                                }

                                // Tracking and reporting run at once with the received error, even
                                // while the dialog is still waiting for confirmation.
                                Map<String, String> map = new HashMap<>();
                                map.put("productId", productId);
                                map.put("code", String.valueOf(error.getErrorCode()));
                                map.put("msg", error.getErrorMessage());

                                UOTrackUtil.trackPayEvent("singlePayFail",map);
                                new BSCollectApi(activity, gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID).singlepay(1, gameSdk.mUser.userID,
                                        gameSdk.curPlayer.roleInfo.name, productId, "", error);


                            }

                        };
                // singlePayStart is tracked on the UI thread just before the call to gameSdk,
                // after the wrapper is built.
                Map<String, String> map = new HashMap<>();
                map.put("productId", productId);
                UOTrackUtil.trackPayEvent("singlePayStart", map);
                gameSdk.singleGamePay(activity, productId, callbackListener);

            }
        });
    }

    @Override
    public void queryHistoryOrders(final Activity activity, final int queryPeriod, final int maxResults, final String nextPageToken, final OrderListCallbackListener callbackListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes results through unchanged and reports the outcome: code 0 with the next
                // page token on success, 1 with the error on failure.
                OrderListCallbackListener callback =
                        new OrderListCallbackListener() {
                            @Override
                            public void onSuccess(List<HistoryOrderModel> models, boolean isHasNextPage, String nextPageToken) {
                                LogUtils.e("singleGamePay.onSuccess(ObraTixError)");
                                callbackListener.onSuccess(models, isHasNextPage, nextPageToken);
                                new BSCollectApi(activity,gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID).queryHistory(0,gameSdk.mUser.userID, nextPageToken, "");
                            }

                            @Override
                            public void onFailed(ObraTixError error) {
                                LogUtils.e("singleGamePay.onFailed(ObraTixError) code = " + error.getErrorCode());
                                callbackListener.onFailed(error);
                                new BSCollectApi(activity, gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID).queryHistory(1,gameSdk.mUser.userID, "", error);

                            }
                        };

                // The caller's paging arguments go to gameSdk as given. nextPageToken here is the
                // request token, while the one received in onSuccess is the token for the
                // following page.
                gameSdk.queryHistoryOrders(activity, queryPeriod, maxResults, nextPageToken, callback);
            }
        });
    }

    @Override
    @Deprecated
    public void pay(final Activity activity, final int moneyAmount,
                    final String productName, final int productCount,
                    final String tradeNo, final String subject, final String outTransInfo, final CallbackListener callbackListener) {
        // payStart is tracked twice on this path: here without data, then again on the UI thread
        // with the trade number.
        new BSUploadDeviceInfoTask(activity).execute();
        UOTrackUtil.trackPayEvent("payStart");
        LogUtils.e("old_pay");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CallbackListener listener = new CallbackListener() {
                    @Override
                    public void onSuccess(Bundle extraData) {
                        LogUtils.e("pay.onSuccess(Bundle)");
                        Map<String, String> map = new HashMap<>();
                        map.put("tradeNo", tradeNo);
                        UOTrackUtil.trackPayEvent("paySuccess",map);
                        callbackListener.onSuccess(extraData);
                        // Amount and count are sent to BSCollectApi as strings, built by appending
                        // an empty string.
                        new BSCollectApi(activity, gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID).pay(0, moneyAmount + "", gameSdk.mUser.userID,
                                gameSdk.curPlayer.roleInfo.name, productCount + "", tradeNo, subject, 0);
                    }

                    @Override
                    public void onFailed(ObraTixError error) {
                        LogUtils.e("pay.onFailed(ObraTixError) code = " + error.getErrorCode());
                        // A dialog appears only in the foreground and only for 500015 or 510002;
                        // every other combination forwards the error as is. The nesting differs
                        // from the OrderInfo overload, but the outcome is the same.
                        if (isForeground) {
                            if (error.getErrorCode() == 500015 || error.getErrorCode() == 510002) {
                                isForeground = false;
                                new CustomDialog(activity).setContent(error.getErrorMessage()).setConfirmButton("我知道了", new CustomDialog.OnConfirmClickListener() {
                                    @Override
                                    public void doConfirm() {
                                        callbackListener.onFailed(ObraTixErrorCode.payCancelled());
                                        isForeground = true;
                                    }
                                }).show();
                            } else {
                                callbackListener.onFailed(error);
                            }
                        } else {
                            callbackListener.onFailed(error);
                        }
                        Map<String, String> map = new HashMap<>();
                        map.put("tradeNo", tradeNo);
                        map.put("code", String.valueOf(error.getErrorCode()));
                        map.put("msg", error.getErrorMessage());
                        UOTrackUtil.trackPayEvent("payFail",map);
                        new BSCollectApi(activity, gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID).pay(1, moneyAmount + "", gameSdk.mUser.userID,
                                gameSdk.curPlayer.roleInfo.name, productCount + "", tradeNo, subject, error);
                    }

                };

                Map<String, String> map = new HashMap<>();
                map.put("tradeNo", tradeNo);
                UOTrackUtil.trackPayEvent("payStart", map);
                gameSdk.pay(activity, moneyAmount, productName, productCount,
                        tradeNo, subject, outTransInfo, listener);

            }
        });

    }

    @Override
    public void pay(final Activity activity, final OrderInfo orderModel, final CallbackListener callbackListener) throws IllegalStateException {
        // Same flow as the deprecated overload, but all order fields come from orderModel and
        // payStart is tracked only once.
        new BSUploadDeviceInfoTask(activity).execute();
        LogUtils.e("new_pay");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CallbackListener listener = new CallbackListener() {
                    @Override
                    public void onSuccess(Bundle extraData) {
                        LogUtils.e("pay.onSuccess(Bundle)");

                        Map<String, String> map = new HashMap<>();
                        map.put("tradeNo",orderModel.tradeNo);
                        UOTrackUtil.trackPayEvent("paySuccess",map);

                        callbackListener.onSuccess(extraData);
                        new BSCollectApi(activity,gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID).pay(0, orderModel.moneyAmount + "", gameSdk.mUser.userID,
                                gameSdk.curPlayer.roleInfo.name, orderModel.productCount + "", orderModel.tradeNo, orderModel.subject, 0);
                    }

                    @Override
                    public void onFailed(ObraTixError error) {
                        LogUtils.e("pay.onFailed(ObraTixError) code = " + error.getErrorCode());
                        // Equivalent to isForeground && (code 500015 || code 510002).
                        if ((error.getErrorCode() == 500015 && isForeground) || (error.getErrorCode() == 510002 && isForeground)) {
                            isForeground = false;
                            new CustomDialog(activity).setContent(error.getErrorMessage()).setConfirmButton("我知道了", new CustomDialog.OnConfirmClickListener() {
                                @Override
                                public void doConfirm() {
                                    callbackListener.onFailed(ObraTixErrorCode.payCancelled());
                                    isForeground = true;
                                }
                            }).show();
                        } else {
                            callbackListener.onFailed(error);
                        }

                        Map<String, String> map = new HashMap<>();
                        map.put("tradeNo",orderModel.tradeNo);
                        map.put("code",String.valueOf(error.getErrorCode()));
                        map.put("msg",error.getErrorMessage());
                        UOTrackUtil.trackPayEvent("payFail",map);

                        new BSCollectApi(activity, gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID).pay(1, orderModel.moneyAmount + "", gameSdk.mUser.userID,
                                gameSdk.curPlayer.roleInfo.name, orderModel.productCount + "", orderModel.tradeNo, orderModel.subject, error);
                    }

                };

                Map<String, String> map = new HashMap<>();
                map.put("tradeNo", orderModel.tradeNo);
                UOTrackUtil.trackPayEvent("payStart",map);

                // gameSdk always receives the wrapper, so tracking and reporting run before the
                // caller's listener is reached.
                gameSdk.pay(activity,orderModel,listener);
            }
        });

    }

    @Override
    public void setUserExtData(final Activity activity, UserExtData extData) {
        // Forwarded before any checks, so gameSdk sees every update, including null or incomplete
        // data.
        gameSdk.setUserExtData(activity, extData);

        LogUtils.e("setUserExtData(Activity,UserExtData)");
        // Reporting needs complete data and a logged-in user; otherwise only gameSdk and
        // BSWebContainer are updated.
        if (extData != null && extData.isComplete()) {
            LogUtils.e("isComplete", extData.roleInfo.name + "serverName:" + extData.serverInfo.name + " cp_name:" + extData.serverInfo.cp_name + " id:" + extData.serverInfo.id+" cp_id:" + extData.serverInfo.cp_id);
            if (gameSdk.mUser != null) {
                if(extData.dataType == UserExtData.Type.EnterServer){
                    // Data collection starts on entering a server, not on role creation, and only
                    // when StringUtils.needUpdate allows it.
                    if(StringUtils.needUpdate(mContext)){
                        DataCollect.getInstance().start(mContext);
                    }
                    new BSCollectApi(activity, extData.serverInfo.id, gameSdk.mUser.userID).notify("", extData.serverInfo.name, String.valueOf(extData.roleInfo.id), extData.roleInfo.name);
                }else if(extData.dataType == UserExtData.Type.CreateRole){
                    new BSCollectApi(activity, extData.serverInfo.id, gameSdk.mUser.userID).createRole(gameSdk.mUser.userID, extData.serverInfo.id, String.valueOf(extData.roleInfo.id), extData.roleInfo.name);
                }
            }
        }
        // Runs for every call, outside the checks above, so the web container may receive null.
        BSWebContainer.getInstance().setUserExtData(extData);
    }


    @Override
    public void logout(final Activity activity) {
        LogUtils.e("logout(Activity)");
        UOTrackUtil.trackLoginEvent("logout");

        // Collection is torn down before gameSdk.logout is queued. The cloud-storage reset below
        // also runs without waiting for that runnable.
        if(StringUtils.needUpdate(mContext)){
            DataCollect.getInstance().appDestroy(activity);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.logout(activity);
            }
        });
        // Resets cloud-storage registration right away; onLoginSuccess resets the register info
        // again for the next user.
        CloudStorageUtil.getInstance().resetRegisterState();
    }

    @Override
    public void exit(final Activity activity, final ExiterListener listener) {
        LogUtils.e("exit(Activity,Exiterlistener)");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.exit(activity, listener);
            }
        });
    }

    @Override
    public void destroy(Activity activity) {
        LogUtils.e("destory(Activity)");
        // Not posted to the UI thread, unlike exit and logout; it runs on the caller's thread.
        gameSdk.destroy(activity);
    }


    @Override
    public void antiAddictionQuery(final Activity activity, final CallbackListener listener) {
        LogUtils.e("antiAddictionQuery(Activity,CallbackListener)");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.antiAddictionQuery(activity, listener);
            }
        });
    }

    @Override
    public void realNameRegister(final Activity activity, final CallbackListener listener) {
        LogUtils.e("realNameRegister(Activity,CallbackListener)");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.realNameRegister(activity, listener);
            }
        });
    }

    @Override
    public void setUserListener(final UserListener listener) {
        LogUtils.e("setUserListener(UserListener)");
        userListener = listener;
        // This wrapper is what gameSdk receives. Each event is tracked and processed here, then
        // passed to the game's listener captured as listener.
        UserListener userListener = new UserListener() {


            @Override
            public void onLogout() {
                UOTrackUtil.trackLoginEvent("logout");
                listener.onLogout();
                // Collection stops after the game has been told about the logout.
                if(StringUtils.needUpdate(mContext)){
                    DataCollect.getInstance().stop(mContext);
                }

            }

            @Override
            public void onLoginSuccess(final User user) {
                // Counts logins for BSUploadDeviceInfoTask.
                BSUploadDeviceInfoTask.BD_INFO_CALL_TIME++;
                if(StringUtils.needUpdate(mContext)){
                    // DataCollect is set up on the UI thread with the user id, age and BSGameInfo
                    // ids. When DataCollect asks to exit, the wrapper logs out through
                    // logout(mContext).
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DataParamsModel dataParamsModel = new DataParamsModel();
                            dataParamsModel.setUid(user.userID);
                            dataParamsModel.setServer_id(BSGameInfo.getInstance().serverId);
                            dataParamsModel.setApp_id(BSGameInfo.getInstance().appId);
                            dataParamsModel.setMerchant_id("1");
                            dataParamsModel.setAge(String.valueOf(user.age));
                            DataCollect.getInstance().dCInitV2(mContext, dataParamsModel, BSGameInfo.getInstance().appkey, new ExitCallbackListener() {
                                @Override
                                public void onExit() {
                                    logout(mContext);
                                }
                            });
                        }
                    });
                    LogUtils.e("onLoginSuccess(User)");
                    if(mContext != null){
                        // Reported only when needUpdate is true and mContext is set.
                        new BSCollectApi(mContext, "", user.userID).login(0, user.channelUID, 0);
                    }
                }
                // Compares the stored uid with this login's uid. Example: stored A and new A
                // clears protocol_switch_account. Stored A and new B also clears it and sets
                // is_new_user, so the next init check treats the user as new and opens the page
                // when a switch is on. If either id is empty, both flags stay as they were.
                String localUserId = (String) SPUtils.get(mContext, "user_account_uid", "");
                String curLoginUserId = user.userID;
                if (!TextUtils.isEmpty(localUserId) && !TextUtils.isEmpty(curLoginUserId)) {
                    if (TextUtils.equals(localUserId, curLoginUserId)) {
                        SPUtils.put(mContext, "protocol_switch_account", false);
                    } else {
                        SPUtils.put(mContext, "protocol_switch_account", false);
                        SPUtils.put(mContext, "is_new_user", true);
                    }
                }
                // Stored after the comparison, so the next login compares against this user.
                SPUtils.put(mContext, "user_account_uid", curLoginUserId);
                BaseSDKConnectManager.getInstance().trackLogin(curLoginUserId);
                UOTrackUtil.trackLoginEvent("loginSuccess");
                // The game is notified after prefs and tracking are updated; the cloud storage
                // register info and the web container follow.
                listener.onLoginSuccess(user);
                GSCloudStorage.getInstance().resetRegisterInfo(null,null,null);
                BSWebContainer.getInstance().setUser(user);

            }

            @Override
            public void onLoginFailed(final ObraTixError error) {
                LogUtils.e("onLoginFailed(ObraTixError)");

                Map<String, String> map = new HashMap<>();
                map.put("code",String.valueOf(error.getErrorCode()));
                map.put("msg",error.getErrorMessage());
                // The stack trace of this call is attached, so the tracked failure shows the path
                // that led to it.
                map.put("stackTrace", Log.getStackTraceString(new Throwable()));

                UOTrackUtil.trackLoginEvent("loginFail", map);
                if(mContext != null){
                    // Error 510001 in the foreground shows a dialog; confirming passes the error
                    // to the game, and then System.exit(0) ends the process. When mContext is
                    // null, neither the dialog, the listener nor the report runs.
                    if (error.getErrorCode() == 510001 && isForeground) {
                        isForeground = false;
                        new CustomDialog(mContext).setContent(error.getErrorMessage()).setConfirmButton("我知道了", new CustomDialog.OnConfirmClickListener() {
                            @Override
                            public void doConfirm() {
                                listener.onLoginFailed(error);
                                isForeground = true;
                                System.exit(0);
                            }
                        }).show();
                    } else {
                        listener.onLoginFailed(error);
                    }
                    new BSCollectApi(mContext, "","").login(1, "",  error.getErrorCode(), error.getErrorMessage());
                }

            }
        };
        // Only the wrapper reaches gameSdk, so all login events pass through the steps above.
        gameSdk.setUserListener(userListener);
    }


    /**
     * Common end of the init protocol check, called with "agree", "notShow" or "error". The order
     * is fixed: consent is recorded, tracking and API tasks are set up, configs are fetched, and
     * the status is tracked. Only then is gameSdk.init called with the listener saved by init.
     */
    private void doInitAfterProtocol(final String coreProtocolStatus) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs first, so the identifiers passed to initTrack on the next line are read
                // after consent is recorded.
                DeviceUtil.getInstance().setAgreePrivacyPolicy();
                BaseSDKConnectManager.getInstance().initTrack(mContext.getApplication(), "1", DeviceUtil.getInstance().getBuvidV2(ValueType.CACHE), BSGameInfo.getInstance().appId, DeviceUtil.getInstance().getUdid(), BSGameInfo.getInstance().serverId, BSGameInfo.getInstance().channelId, "", "4", "2.6.5");

                BSCollectApiTask.init(mContext);
                ObraTixProxyHelper.getUoSdkHotConfig(mContext);
                ObraTixProxyHelper.getUoSdkConfig(mContext);//重新获取配置信息

                UOTrackUtil.trackProtocolEvent(coreProtocolStatus);

                UOTrackUtil.trackInitEvent("initStart");
                // mListener receives the init result from gameSdk; init must have stored it before
                // this runs.
                gameSdk.init(mContext, mListener);
            }
        });
    }


    /**
     * For INIT, fetches the protocol model and decides whether to show the page. For LOGIN, it
     * either logs in at once or re-checks the protocol when the switch-account flag is set. In
     * both cases a shown page resumes the flow through update.
     */
    private void figureShowProtocol(final int type) {
        H5Flag = 0;
        if (type == PROTOCOL_TOAST_TYPE_INIT) {
            try {
                new BSPrivacyProtocolTask(mContext, new ProtocolCallback() {
                    @Override
                    public void onGetPrivacyProtocolText(final ProtocolModel model) {
                        // No model means the fetch failed; init continues with status "error"
                        // rather than stopping.
                        if (model == null) {
                            doInitAfterProtocol("error");
                        } else {
                            mModel = model;
                            // Defaults to true, so a device with no stored flag is treated as new.
                            boolean isnewuser = (boolean) SPUtils.get(mContext, "is_new_user", true);
                            // The privacy block and then the user-agreement block may each set
                            // H5Flag. A pop switch or a new user gives 1. Otherwise a protocol
                            // version above the stored one (default 100), with the reminder switch
                            // on, gives 2. The second block can overwrite the first: a privacy pop
                            // gives 1, then an agreement-side version bump with reminder on turns
                            // it into 2.
                            if (model.getPrivacySwitch() == 1) {
                                if (model.getPrivacyPopSwitch() == 1) {
                                    H5Flag = 1;
                                } else {
                                    if (isnewuser) {
                                        H5Flag = 1;
                                    } else {
                                        int privacyVersion = (int) SPUtils.get(mContext, "privacy_version", 100);
                                        if (model.getProtocolVersion() > privacyVersion) {
                                            if (model.getReminderPopSwitch() == 1) {
                                                H5Flag = PROTOCOL_TOAST_TYPE_LOGIN;
                                            }
                                        }
                                    }
                                }
                            }
                            if (model.getUserAgreementSwitch() == 1) {
                                if (model.getUserPopSwitch() == 1) {
                                    H5Flag = 1;
                                } else {
                                    if (isnewuser) {
                                        H5Flag = 1;
                                    } else {
                                        int privacyVersion = (int) SPUtils.get(mContext, "privacy_version", 100);
                                        if (model.getProtocolVersion() > privacyVersion) {
                                            if (model.getReminderPopSwitch() == 1) {
                                                H5Flag = PROTOCOL_TOAST_TYPE_LOGIN;
                                            }
                                        }
                                    }

                                }
                            }

                            // 1 opens the page plainly, 2 adds needUpdate, and 0 skips the page so
                            // init goes on with "notShow".
                            if (H5Flag == 1) {
                                Intent intent = new Intent(mContext, BSGameProtocolH5Activity.class);
                                intent.putExtra("privacy_protocol", model);
                                intent.putExtra("protocol_toast_type", type);
                                mContext.startActivity(intent);

                            } else if (H5Flag == PROTOCOL_TOAST_TYPE_LOGIN) {

                                Intent intent = new Intent(mContext, BSGameProtocolH5Activity.class);
                                intent.putExtra("privacy_protocol", model);
                                intent.putExtra("needUpdate", true);
                                intent.putExtra("protocol_toast_type", type);
                                mContext.startActivity(intent);
                            } else {
                                doInitAfterProtocol("notShow");
                            }
                        }
                    }
                }).execute();

            } catch (Throwable throwable) {
                // A failure while starting the task still lets init proceed, marked "error".
                doInitAfterProtocol("error");
                throwable.printStackTrace();
            }
        } else if (type == PROTOCOL_TOAST_TYPE_LOGIN) {
            // Consent is marked before logging in, whether or not a page is shown on this path.
            DeviceUtil.getInstance().setAgreePrivacyPolicy();
            LogUtils.i("-oo4");

            // Every write to protocol_switch_account in this class stores false. If it reads true,
            // the protocol is fetched again before login.
            boolean switchAccountFlag = (boolean) SPUtils.get(mContext, "protocol_switch_account", false);
            if (!switchAccountFlag) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadLoginStart();
                        gameSdk.login(mContext);
                    }
                });
            } else {
                try {
                    new BSPrivacyProtocolTask(mContext, new ProtocolCallback() {
                        @Override
                        public void onGetPrivacyProtocolText(final ProtocolModel model) {
                            // A failed fetch does not hold up login.
                            if (model == null) {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadLoginStart();
                                        gameSdk.login(mContext);
                                    }
                                });

                            } else {
                                mModel = model;
                                // If neither switch is 1, no page opens and login starts directly,
                                // as with a null model or a thrown exception.
                                if (model.getPrivacySwitch() == 1 || model.getUserAgreementSwitch() == 1) {
                                    Intent intent = new Intent(mContext, BSGameProtocolH5Activity.class);
                                    intent.putExtra("privacy_protocol", model);
                                    intent.putExtra("protocol_toast_type", type);
                                    mContext.startActivity(intent);
                                } else {
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadLoginStart();
                                            gameSdk.login(mContext);
                                        }
                                    });
                                }
                            }
                        }
                    }).execute();
                } catch (Throwable throwable) {
                    // Any failure starting the task falls back to logging in directly.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadLoginStart();
                            gameSdk.login(mContext);
                        }
                    });
                    throwable.printStackTrace();
                }
            }
        }
    }

    @Override
    public void showUserProtocol(Context context) {
        gameSdk.showUserProtocol(context);
    }

    @Override
    public void showPrivacyProtocol(Context context) {
        gameSdk.showPrivacyProtocol(context);
    }

    @Override
    public String getUdid(Context context) {
        // Reads the flag through mContext, not the context argument. Until update has stored
        // consent, an empty string is returned without calling gameSdk.
        boolean agreeProtocol = (boolean) SPUtils.get(mContext, "has_agree_protocol", false);
        if (agreeProtocol) {
            return gameSdk.getUdid(context);
        } else {
            return "";
        }
    }


    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        gameSdk.onCreate(activity, savedInstanceState);
    }

    @Override
    public void onStart(Activity activity) {
        gameSdk.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        gameSdk.onRestart(activity);
    }


    @Override
    public void onResume(final Activity activity) {

        // Set before forwarding and cleared in onPause after forwarding, so it stays true the
        // whole time gameSdk handles the resumed state.
        isForeground = true;
        gameSdk.onResume(activity);
        if(StringUtils.needUpdate(activity)){
            DataCollect.getInstance().appOnline(activity);
        }
    }


    @Override
    public void onPause(final Activity activity) {
        gameSdk.onPause(activity);
        isForeground = false;
    }

    @Override
    public void onStop(Activity activity) {
        gameSdk.onStop(activity);
        // onResume, onStop and onDestroy report online, offline and destroy to DataCollect, each
        // only when needUpdate allows.
        if(StringUtils.needUpdate(activity)){
            DataCollect.getInstance().appOffline(activity);
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        gameSdk.onSaveInstanceState(activity, outState);

    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent intent) {
        gameSdk.onActivityResult(context, requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy(Activity activity) {
        gameSdk.onDestroy(activity);
        if(StringUtils.needUpdate(activity)){
            DataCollect.getInstance().appDestroy(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {
        gameSdk.onNewIntent(activity, newIntent);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        gameSdk.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        gameSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Splash callbacks go to gameSdk unchanged; onSplashCreate returns gameSdk's result.
     */
    @Override
    public boolean onSplashCreate(Activity activity, Bundle savedInstanceState) {
        return gameSdk.onSplashCreate(activity, savedInstanceState);
    }

    @Override
    public void onSplashStart(Activity activity) {
        gameSdk.onSplashStart(activity);
    }

    @Override
    public void onSplashRestart(Activity activity) {
        gameSdk.onSplashRestart(activity);
    }

    @Override
    public void onSplashResume(Activity activity) {
        gameSdk.onSplashResume(activity);
    }

    @Override
    public void onSplashPause(Activity activity) {
        gameSdk.onSplashPause(activity);
    }

    @Override
    public void onSplashStop(Activity activity) {
        gameSdk.onSplashStop(activity);
    }

    @Override
    public void onSplashSaveInstanceState(Activity activity, Bundle outState) {
        gameSdk.onSplashSaveInstanceState(activity, outState);
    }

    @Override
    public void onSplashConfigurationChanged(Activity activity, Configuration newConfig) {
        gameSdk.onSplashConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onSplashNewIntent(Activity activity, Intent intent) {
        gameSdk.onSplashNewIntent(activity, intent);
    }

    @Override
    public void onSplashActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        gameSdk.onSplashActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void onSplashDestroy(Activity activity) {
        gameSdk.onSplashDestroy(activity);
    }

    /**
     * Receives the consent result from ProtocolObserver. o must be an Integer whose bits describe
     * the result; anything else throws in the cast, is caught below, and nothing further happens.
     */
    @Override
    public void update(Observable observable, Object o) {
        // Nothing can be resumed before init has set mContext.
        if(mContext == null){
            return;
        }
        try {
            int type = (int) o;
            Log.i(TAG, "protocol_type: " + type);
            boolean skip = false;
            // All PROTOCOL_VIEW_ONLY bits set means the page was only viewed. No consent is stored
            // then, but init or login still resumes.
            if ((type & AbsGameSdk.PROTOCOL_VIEW_ONLY) == AbsGameSdk.PROTOCOL_VIEW_ONLY) {
                skip = true;
            }
            Log.i(TAG, "skip:" + skip);

            if (!skip) {
                // Consent is saved, the user is no longer new, and the switch flag is cleared. The
                // current model's version becomes the stored one compared against on the next init
                // check.
                SPUtils.put(mContext, "has_agree_protocol", true);
                SPUtils.put(mContext, "is_new_user", false);
                SPUtils.put(mContext, "protocol_switch_account", false);
                SPUtils.put(mContext, "privacy_version", mModel.getProtocolVersion());
            }


            // INIT is tested first, so a value with both bits, e.g. 3, resumes init only, while 2
            // resumes login. A value with neither bit stores consent (unless view-only) and
            // resumes nothing.
            if ((type & PROTOCOL_TOAST_TYPE_INIT) == PROTOCOL_TOAST_TYPE_INIT) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doInitAfterProtocol("agree");
                    }
                });

            } else if ((type & PROTOCOL_TOAST_TYPE_LOGIN) == PROTOCOL_TOAST_TYPE_LOGIN) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadLoginStart();
                        gameSdk.login(mContext);
                    }
                });
            }
        }  catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks loginStart with the caller's stack trace; each login path calls it right before
     * gameSdk.login.
     */
    private void uploadLoginStart(){
        Map<String, String> map = new HashMap<>();
        map.put("stackTrace",Log.getStackTraceString(new Throwable()));
        UOTrackUtil.trackLoginEvent("loginStart", map);

    }
}

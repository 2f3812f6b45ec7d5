/*
 * Each public method starts a new Thread of its own for a single ObraTixProxyApi call, with no
 * pool and no state shared between calls. queryHistoryOrder parses the history reply into
 * HistoryOrderModel objects and answers its listener on the UI thread through
 * activity.runOnUiThread, with either the page or an ObraTixError. The config and report helpers
 * only log a failure.
 */
package com.obratix.android.uo;

import android.app.Activity;
import android.content.Context;

import com.obratix.android.uo.api.ObraTixProxyApi;
import com.obratix.android.uo.api.ObraTixProxyApiException;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.model.HistoryModel;
import com.obratix.android.uo.model.HistoryOrderModel;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs ObraTixProxyApi calls off the UI thread.
 */
public class ObraTixProxyHelper {

    /**
     * Loads one page of the user's purchase history. The reply's "data" object holds "orders",
     * "has_next_page" and "next_page_token"; the listener is answered on the UI thread.
     */
    public static void queryHistoryOrder(final Activity activity, final User user, final int queryPeriod,
                                         final String nextPageToken, final int maxResults,
                                         final OrderListCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ObraTixError error;
                try {
                    // The HistoryModel carries the paging values in, and after the API call it
                    // carries the reply's data object out as the JSON text purchaseHistories.
                    HistoryModel historyModel = new HistoryModel();
                    historyModel.queryPeriod = queryPeriod;
                    historyModel.nextPageToken = nextPageToken;
                    historyModel.maxResults = maxResults;
                    ObraTixProxyApi.queryHistoryOrder(activity, user, historyModel);
                    JSONObject data = new JSONObject(historyModel.purchaseHistories);
                    JSONArray orders = data.optJSONArray("orders");
                    final List<HistoryOrderModel> models = new ArrayList<HistoryOrderModel>();
                    // The null check in the loop condition turns a reply without an orders array
                    // into an empty list.
                    for (int i = 0; orders != null && i < orders.length(); i++) {
                        models.add(toModel(orders.getJSONObject(i)));
                    }
                    // optBoolean and optString fall back to false and "" when the keys are
                    // missing, so a last page arrives with hasNext false and an empty token.
                    final boolean hasNext = data.optBoolean("has_next_page");
                    final String nextToken = data.optString("next_page_token");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(models, hasNext, nextToken);
                        }
                    });
                    // Returning here keeps a delivered page from also reaching the failure path
                    // below.
                    return;
                } catch (ObraTixProxyApiException e) {
                    // An API error keeps the server's code and message; any other exception, such
                    // as a JSON parse failure, becomes code -1 with the exception's text.
                    error = new ObraTixError(e.getCode(), e.getMessage());
                } catch (Exception e) {
                    error = new ObraTixError(-1, String.valueOf(e));
                }
                LogUtils.e("queryHistoryOrder failed: " + error.getErrorMessage());
                // A final copy is needed because the anonymous Runnable can only capture final
                // locals.
                final ObraTixError failure = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(failure);
                    }
                });
            }
        }).start();
    }

    /**
     * Fields missing from an order come back as "" for strings and 0 for numbers, by way of
     * optString, optInt and optLong.
     */
    private static HistoryOrderModel toModel(JSONObject o) {
        HistoryOrderModel m = new HistoryOrderModel();
        m.orderNo = o.optString("order_no");
        m.outTradeNo = o.optString("out_trade_no");
        m.productId = o.optString("product_id");
        m.productName = o.optString("product_name");
        m.subject = o.optString("subject");
        m.amount = o.optInt("amount");
        m.status = o.optInt("status");
        m.createTime = o.optLong("create_time");
        return m;
    }

    /**
     * Fire-and-forget: no result comes back to the caller, and any exception is only logged.
     */
    public static void getUoSdkHotConfig(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ObraTixProxyApi.getUoSdkHotConfig(context);
                } catch (Exception e) {
                    LogUtils.e("getUoSdkHotConfig failed: " + e);
                }
            }
        }).start();
    }

    public static void getUoSdkConfig(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ObraTixProxyApi.getUoSdkConfig(context);
                } catch (Exception e) {
                    LogUtils.e("getUoSdkConfig failed: " + e);
                }
            }
        }).start();
    }

    /**
     * The listener is passed through to ObraTixProxyApi.doReport; if that call throws, this code
     * only logs the failure and never calls the listener itself.
     */
    public static void doReport(final Context context, final String action, final CallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ObraTixProxyApi.doReport(context, action, listener);
                } catch (Exception e) {
                    LogUtils.e("doReport " + action + " failed: " + e);
                }
            }
        }).start();
    }
}

/*
 * Receives one page of past orders, whether another page follows and its token, or an
 * ObraTixError.
 */
package com.obratix.android.uo.callback;

import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.model.HistoryOrderModel;

import java.util.List;

public interface OrderListCallbackListener {

    void onSuccess(List<HistoryOrderModel> models, boolean isHasNextPage, String nextPageToken);

    void onFailed(ObraTixError error);
}

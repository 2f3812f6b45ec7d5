package com.obratix.android.uo.api;

import android.content.Context;
import android.os.AsyncTask;

import com.obratix.android.uo.callback.ProtocolCallback;
import com.obratix.android.uo.model.ProtocolModel;
import com.obratix.android.uo.utils.LogUtils;

/**
 * Fetches the privacy protocol settings in the background and answers the callback on the UI
 * thread; the model is null after a failure.
 */
public class BSPrivacyProtocolTask extends AsyncTask<Void, Void, ProtocolModel> {

    private final Context context;
    private final ProtocolCallback callback;

    public BSPrivacyProtocolTask(Context context, ProtocolCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected ProtocolModel doInBackground(Void... voids) {
        try {
            return ObraTixProxyApi.getUserPrivacyProtocol(context);
        } catch (Exception e) {
            LogUtils.e("getUserPrivacyProtocol failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ProtocolModel model) {
        callback.onGetPrivacyProtocolText(model);
    }
}

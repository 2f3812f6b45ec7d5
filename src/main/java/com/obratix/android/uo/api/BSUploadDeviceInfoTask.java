package com.obratix.android.uo.api;

import android.content.Context;
import android.os.AsyncTask;

import com.obratix.android.uo.utils.LogUtils;

/**
 * Uploads the device info (ObraTixProxyApi.updateDeviceInfo) in the background.
 */
public class BSUploadDeviceInfoTask extends AsyncTask<Void, Void, Void> {

    /**
     * Counts successful activate replies and login successes. While it is below 1, activate and
     * bind.session requests carry bd_info.
     */
    public static int BD_INFO_CALL_TIME = 0;

    private final Context context;

    public BSUploadDeviceInfoTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            ObraTixProxyApi.updateDeviceInfo(context);
        } catch (Exception e) {
            LogUtils.e("updateDeviceInfo failed: " + e);
        }
        return null;
    }
}

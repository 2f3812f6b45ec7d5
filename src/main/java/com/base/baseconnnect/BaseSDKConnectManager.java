package com.base.baseconnnect;

import android.app.Application;
import android.util.Log;

import com.base.track.Track;
import com.base.track.dispather.TrackActions;

import org.json.JSONObject;

/**
 * The UO SDK's way into the track SDK. Track also loads this class by name and hands the OAID to
 * getOaidCallBack on a new instance.
 */
public class BaseSDKConnectManager {
    private static BaseSDKConnectManager instance;

    public BaseSDKConnectManager() {
    }

    public static synchronized BaseSDKConnectManager getInstance() {
        if (instance == null) {
            instance = new BaseSDKConnectManager();
        }
        return instance;
    }

    /** Starts tracking with local collection on (the hot config may switch it later). */
    public void initTrack(Application application, String proid, String buvid, String appId, String udid,
                          String serverId, String channelId, String merchantId, String sdkType, String sdkVer) {
        Track.getInstance().init(true, application, proid, buvid, appId, udid, serverId, channelId,
                merchantId, sdkType, sdkVer, false);
        Track.getInstance().getNewOaid(application);
    }

    /** Applies the hot config: baseCmptConfigNew.trackData.logState "1" collects, anything else not. */
    public void setTrackConfig(String json) {
        try {
            JSONObject trackData = new JSONObject(json).getJSONObject("baseCmptConfigNew").getJSONObject("trackData");
            TrackActions.getInstance().setEnable("1".equals(trackData.optString("logState")));
        } catch (Exception e) {
            Log.e("BaseSDKConnectManager", "bad track config: " + e);
        }
    }

    public void trackLogin(String uid) {
        Track.getInstance().trackLogin(uid);
    }

    /** The OAID has arrived: the events' device map is rebuilt to take it in. */
    public void getOaidCallBack(String oaid) {
        Track.getInstance().update();
    }
}

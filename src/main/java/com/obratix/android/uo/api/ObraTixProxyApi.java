package com.obratix.android.uo.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.base.baseconnnect.BaseSDKConnectManager;
import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;
import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.BSWebContainer;
import com.obratix.android.uo.Constants;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.model.HistoryModel;
import com.obratix.android.uo.model.OrderModel;
import com.obratix.android.uo.model.ProtocolModel;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.utils.CloudStorageUtil;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.SPUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All members are static, so the user reference and the counters it touches are shared by every
 * caller in the process, and this class adds no synchronization around them.
 */
public class ObraTixProxyApi {

    /**
     * Stays null until parseOpenId stores the user from a successful bind reply; doBuildOrder
     * reads its age, so a bind through doGetBSOpenId has to succeed before any doBuildOrder call.
     */
    private static User mUser = null;

    /**
     * Reports activation to the server; the reply matters only for the device-info counter, and
     * ObraTixProxyApiException raised by execute reaches the caller.
     */
    public static void doLogActivate(final Context context) throws ObraTixProxyApiException {
        new BSGameAuthOperation<String>() {
            @Override
            public String doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                // Each base URL that execute hands in gets this path appended, so the same
                // doRequest body serves every host in the list.
                String api = url + "/api/client/activate";
                // device info is only attached until it has been reported once
                List<BasicNameValuePair> ps = BSUploadDeviceInfoTask.BD_INFO_CALL_TIME < 1
                        ? defaultQueryParams(context, DeviceUtil.getInstance().getDeviceInfo())
                        : defaultQueryParams(context);
                // Only the form body carries parameters; the URL itself has no query string, which
                // is why the logged URI below shows just the endpoint.
                HttpPost post = new HttpPost(api);
                post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                LogUtils.d(post.getURI().toString());
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
                post.setEntity(entity);
                // HttpException and IOException from the network call are not caught in this body,
                // so they leave doRequest; only the reply parsing below is guarded.
                String rsp = HttpManager.executeForString(context, post);
                try {
                    // Only a reply whose code is exactly 0 bumps the counter. Example: counter at
                    // 0, bd_info is sent, the reply has code 0, the counter becomes 1, and the
                    // next activation or login builds its parameters without bd_info. A reply with
                    // no code also yields 0 from optInt and counts as success here.
                    if (checkIsJSONObject(rsp).optInt("code") == 0) {
                        LogUtils.i("-oo3");
                        BSUploadDeviceInfoTask.BD_INFO_CALL_TIME++;
                    }
                } catch (ObraTixProxyApiException e) {
                    // Parse problems are logged and dropped, so a malformed activation reply
                    // neither fails the call nor advances the counter.
                    LogUtils.printExceptionStackTrace(e);
                } catch (JSONException e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                // The result of this operation is never read by the caller, so null is enough.
                return null;
            }
        }.execute(0, Constants.httpList, "doLogActivate");
    }

    /**
     * Fetches the tracking config with a plain GET and no form parameters, calling doRequest
     * directly on Constants.HOT_CONFIG_URL, so execute and the host list take no part and every
     * failure surfaces straight to the caller.
     */
    public static void getUoSdkHotConfig(final Context context)
            throws ObraTixProxyApiException, HttpException, IOException {

        new BSGameAuthOperation<String>() {
            @Override
            public String doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                String api = url + "/gamesdk/uoSdkHotConfig.json";
                HttpGet get = new HttpGet(api);
                get.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                String rsp = HttpManager.executeForString(context, get);
                String trackConfig;
                try {
                    // optString yields an empty string when "trackConfig" is absent, which sends
                    // the code to the cached-or-default branch rather than failing.
                    trackConfig = checkIsJSONObject(rsp).optString("trackConfig");
                } catch (ObraTixProxyApiException e) {
                    LogUtils.printExceptionStackTrace(e);
                    // A ObraTixProxyApiException is rethrown as it is. Any other parse error is
                    // wrapped, so the caller only deals with one exception type.
                    throw e;
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                    // JSONException from a malformed body lands here and is rethrown as
                    // ObraTixProxyApiException, so a bad reply skips the cache and the manager
                    // update entirely.
                    throw new ObraTixProxyApiException(e);
                }
                // fall back to the cached config, or a built-in default
                if (TextUtils.isEmpty(trackConfig)) {
                    // This method writes the cache only from a non-empty reply, so the literal
                    // JSON default applies until the first fetch that returns a trackConfig, and
                    // afterwards the last fetched value is reused.
                    trackConfig = (String) SPUtils.get(context, "trackConfig",
                            "{\n\t\"baseCmptConfigNew\": {\n\t\t\"trackData\": {\n\t\t\t\"logState\": \"1\",\n\t\t\t\"androidPercent\": 100,\n\t\t\t\"iosPersent\": 100,\n\t\t\t\"strategy\": [{\n\t\t\t\t\"type\": \"0,24,0,0,0,0,0\",\n\t\t\t\t\"value\": \"0,3,0,4.4.1,0,0,0\"\n\t\t\t}]\n\t\t},\n\t\t\"fingerprint\": \"0\",\n\t\t\"heartbeats\": \"1\"\n\t}\n}");
                } else {
                    // Storing the fresh value means a later reply that omits trackConfig still
                    // falls back to this one instead of the literal.
                    SPUtils.put(context, "trackConfig", trackConfig);
                }
                // Runs on both branches, so the manager always receives some config string once
                // the reply has parsed as a JSON object.
                BaseSDKConnectManager.getInstance().setTrackConfig(trackConfig);
                return null;
            }
        }.doRequest(Constants.HOT_CONFIG_URL);
    }

    /**
     * Loads the client config and, through Constants.setHttpList, replaces the host list from the
     * reply's config_http; any failure reaches the caller as ObraTixProxyApiException via execute.
     */
    public static void getUoSdkConfig(final Context context) throws ObraTixProxyApiException, HttpException, IOException {

        new BSGameAuthOperation<String>() {

            @Override
            public String doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                String api = url + "/api/client/config";
                HttpPost post = new HttpPost(api);
                // Sent without bd_info, so this call never consumes or depends on the device-info
                // counter.
                List<BasicNameValuePair> ps = defaultQueryParams(context);
                post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
                post.setEntity(entity);
                String rsp = HttpManager.executeForString(context, post);
                try {
                    // config_http from the reply is handed to Constants.setHttpList.
                    // Constants.httpList, logged below, is the list later execute calls receive.
                    // This request itself was started with the list as it stood before the call.
                    Constants.setHttpList(checkIsJSONObject(rsp).optString("config_http"));
                    // The raw Iterator only logs each host; nothing here checks that the new list
                    // is non-empty.
                    Iterator iterator = Constants.httpList.iterator();
                    while (iterator.hasNext()) {
                        Log.i("TAG", "doRequest: " + iterator.next());
                    }
                    // The empty string just marks success; the caller discards it.
                    return "";
                } catch (ObraTixProxyApiException e) {
                    LogUtils.printExceptionStackTrace(e);
                    // Empty or non-object replies are rethrown unchanged so their message reaches
                    // execute.
                    throw e;
                } catch (JSONException e) {
                    LogUtils.printExceptionStackTrace(e);
                    // A malformed body is wrapped so execute only has to handle
                    // ObraTixProxyApiException and the declared network exceptions.
                    throw new ObraTixProxyApiException(e);
                }
            }
        }.execute(0, Constants.httpList, "config");
    }

    /**
     * 获取三星登录所需的参数
     *
     * @param currentActivity
     * @param samsung_appid
     * @param channelSdkVersion
     * @return
     * @throws ObraTixProxyApiException
     */
    public static String[] getSamsungLoginParams(final Activity currentActivity,
                                                 final String samsung_appid,
                                                 final String channelSdkVersion,
                                                 final String packageName)
            throws ObraTixProxyApiException {
        // The array comes from parseSamsungLoginParams: the server's login_params string first,
        // then c_time as a decimal string.
        String[] rsp = new BSGameAuthOperation<String[]>() {

            @Override
            public String[] doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                String api = url + "/api/client/samsung.login.params";
                List<BasicNameValuePair> ps = defaultQueryParams(currentActivity);
                // The Samsung app id, channel SDK version and package name are appended after the
                // shared defaults; a null argument is still added as a pair.
                ps.add(new BasicNameValuePair("samsung_appid", samsung_appid));
                ps.add(new BasicNameValuePair("channel_sdk_version", channelSdkVersion));
                ps.add(new BasicNameValuePair("package_name", packageName));
                HttpPost post = new HttpPost(api);
                post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
                post.setEntity(entity);
                String rsp = HttpManager.executeForString(currentActivity, post);

                // Any reply problem, including a nonzero code, comes out of the parser as
                // ObraTixProxyApiException.
                return parseSamsungLoginParams(rsp);
            }
        }.execute(0, Constants.httpList, "getSamsungLoginParams");

        // Example: a reply of code 0, login_params "abc" and c_time 1700 gives {"abc", "1700"};
        // with c_time missing the second entry is "0".
        return rsp;
    }

    /**
     * Requests one page of purchase history for the user; the page lands in
     * historyModel.purchaseHistories rather than in a return value.
     */
    public static void queryHistoryOrder(final Context context, final User user, final HistoryModel historyModel)
            throws ObraTixProxyApiException, HttpException, IOException {
        new BSGameAuthOperation<String>() {
            @Override
            public String doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                String api = url + "/api/client/purchase/resume";
                List<BasicNameValuePair> ps = defaultQueryParams(context);
                // queryPeriod and maxResults are turned into strings, while the page token is sent
                // as given, so the first page and later pages differ only by what historyModel
                // holds.
                ps.add(new BasicNameValuePair("query_period", String.valueOf(historyModel.queryPeriod)));
                ps.add(new BasicNameValuePair("page_token", historyModel.nextPageToken));
                ps.add(new BasicNameValuePair("max_results", String.valueOf(historyModel.maxResults)));
                ps.add(new BasicNameValuePair("user_id", user.userID));

                HttpPost post = new HttpPost(api);
                post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
                post.setEntity(entity);
                String rsp = HttpManager.executeForString(context, post);

                // The returned data string is discarded by execute's caller; historyModel is the
                // only place the result survives.
                return parseHistoryOrder(rsp, historyModel);
            }
        }.execute(0, Constants.httpList, "queryHistoryOrder");
    }

    /**
     * 获取BS OpenId
     *
     * @param currentActivity
     * @throws ObraTixProxyApiException
     */
    public static void doGetBSOpenId(final Activity currentActivity, final UserParam userParam) throws ObraTixProxyApiException {
        // Binds the login to a server session; on success parseOpenId fills userParam with ids and
        // session data and stores it as mUser.
        new BSGameAuthOperation<String>() {

            @Override
            public String doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {

                String api = url + "/api/client/bind.session";

                HttpPost post = new HttpPost(api);
                post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                // getLoginParams also pushes userParam to CloudStorageUtil and BSWebContainer, so
                // every attempt of this request repeats those syncs.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(getLoginParams(currentActivity, userParam), "utf-8");
                post.setEntity(entity);

                String rsp = HttpManager.executeForString(currentActivity, post);

                // parseOpenId takes a User and is passed a UserParam, so UserParam must be a
                // subtype of User for this call to compile.
                parseOpenId(rsp, userParam);

                return null;
            }

        }.execute(0, Constants.httpList, "doGetBSOpenId");
    }

    /**
     * Builds the bind.session form: the shared defaults, then the three auth fields and age
     * always, then each optional channel field only when it is non-null. Besides returning the
     * list, it syncs userParam into CloudStorageUtil and BSWebContainer on every call.
     */
    public static List<BasicNameValuePair> getLoginParams(Context context, UserParam userParam) {
        List<BasicNameValuePair> ps;

        // Same rule as doLogActivate: bd_info is attached only while the counter is below 1. This
        // method reads the counter but never advances it.
        if (BSUploadDeviceInfoTask.BD_INFO_CALL_TIME < 1) {
            ps = defaultQueryParams(context, DeviceUtil.getInstance().getDeviceInfo());
        } else {
            ps = defaultQueryParams(context);
        }

        ps.add(new BasicNameValuePair("auth_info_type", userParam.auth_info_type));
        ps.add(new BasicNameValuePair("auth_info", userParam.auth_info));
        // auth_stats and age are primitives turned into strings, so they are sent on every call,
        // as "0" when unset.
        ps.add(new BasicNameValuePair("auth_stats", String.valueOf(userParam.auth_stats)));

        // These null checks differ from the empty checks used elsewhere: an empty string is still
        // sent as a field.
        if (userParam.channelUID != null)
            ps.add(new BasicNameValuePair("channel_user_id", userParam.channelUID));

        if (userParam.channelToken != null)
            ps.add(new BasicNameValuePair("channel_token", userParam.channelToken));
        if (userParam.channelUName != null)
            ps.add(new BasicNameValuePair("channel_username", userParam.channelUName));
        if (userParam.extra != null) {
            ps.add(new BasicNameValuePair("extra", userParam.extra));
        }
        ps.add(new BasicNameValuePair("age", String.valueOf(userParam.age)));

        if (userParam.tencentLoginType != null) {
            ps.add(new BasicNameValuePair("tencent_type", userParam.tencentLoginType));
        }
        if (userParam.ip != null) {
            ps.add(new BasicNameValuePair("ip", userParam.ip));
        }
        if (userParam.machine_id != null) {
            ps.add(new BasicNameValuePair("machineid", userParam.machine_id));
        }
        if (userParam.pps_sign != null)
            ps.add(new BasicNameValuePair("pps_sign", userParam.pps_sign));
        if (userParam.pps_sign != null)
            ps.add(new BasicNameValuePair("pps_timestamp", userParam.pps_timestamp));
        if (userParam.kugou_timestamp != null) {
            ps.add(new BasicNameValuePair("kugou_timestamp", userParam.kugou_timestamp));
        }
        if (userParam.nubia_game_id != null) {
            ps.add(new BasicNameValuePair("nubia_game_id", userParam.nubia_game_id));
        }

        // When platformId is present, subPatformId is added with it whatever its own value, so a
        // null subPatformId is still paired.
        if (userParam.platformId != null) {
            ps.add(new BasicNameValuePair("platformId", userParam.platformId));
            ps.add(new BasicNameValuePair("subPatformId", userParam.subPatformId));
        }

        if (userParam.ouwan_timestamp != null) {
            ps.add(new BasicNameValuePair("ouwan_timestamp", userParam.ouwan_timestamp));
        }
        // The ten kaopu fields travel together; any of them that is null is still added as a pair.
        if (userParam.kaopu_info != null) {
            final UserParam.KaopuInfo kaopuInfo = userParam.kaopu_info;
            ps.add(new BasicNameValuePair("kaopu_openid", kaopuInfo.openid));
            ps.add(new BasicNameValuePair("kaopu_tag", kaopuInfo.tag));
            ps.add(new BasicNameValuePair("kaopu_tagid", kaopuInfo.tagid));
            ps.add(new BasicNameValuePair("kaopu_appid", kaopuInfo.appid));
            ps.add(new BasicNameValuePair("kaopu_channelkey", kaopuInfo.channelKey));
            ps.add(new BasicNameValuePair("kaopu_r", kaopuInfo.r));
            ps.add(new BasicNameValuePair("kaopu_devicetype", kaopuInfo.devicetype));
            ps.add(new BasicNameValuePair("kaopu_imei", kaopuInfo.imei));
            ps.add(new BasicNameValuePair("kaopu_sign", kaopuInfo.sign));
            ps.add(new BasicNameValuePair("kaopu_auth_url", kaopuInfo.url));
        }
        if (userParam.huawei_timestamp != null) {
            ps.add(new BasicNameValuePair("huawei_timestamp", userParam.huawei_timestamp));
        }

        if (userParam.oppo_ssoid != null) {
            ps.add(new BasicNameValuePair("oppo_ssoid", userParam.oppo_ssoid));
        }
        if (userParam.quickSDK_channel_id != null) {
            ps.add(new BasicNameValuePair("quickSDK_channel_id", userParam.quickSDK_channel_id));
        }

        if (userParam.kuaikan_deviceLogin != null) {
            ps.add(new BasicNameValuePair("kuaikan_deviceLogin", userParam.kuaikan_deviceLogin));
        }

        if (userParam.samsungSignValue != null) {
            ps.add(new BasicNameValuePair("samsung_signValue", userParam.samsungSignValue));
        }

        if (userParam.lyg_agentgame != null) {
            ps.add(new BasicNameValuePair("lyg_agentgame", userParam.lyg_agentgame));
        }

        if (userParam.lyg_url != null) {
            ps.add(new BasicNameValuePair("lyg_url", userParam.lyg_url));
        }

        if (userParam.jrtt_user_type != null) {
            ps.add(new BasicNameValuePair("jrtt_user_type", userParam.jrtt_user_type));
        }

        if (userParam.toutiao_open_id != null) {
            ps.add(new BasicNameValuePair("toutiao_open_id", userParam.toutiao_open_id));
        }

        if (userParam.level != null) {
            ps.add(new BasicNameValuePair("level", userParam.level));
        }

        if (userParam.hf_channel != null) {
            ps.add(new BasicNameValuePair("hf_channel", userParam.hf_channel));
        }

        if (userParam.hf_sid != null) {
            ps.add(new BasicNameValuePair("hf_sid", userParam.hf_sid));
        }

        // Both this field and the channel "28" branch below add channel_sdk_version, and
        // defaultQueryParams may already have added it, so the form can hold that name two or
        // three times. Example: channel "28" with channelSdkVersion set gives one copy from the
        // defaults and one from the branch.
        if (userParam.hf_sdk_version != null) {
            ps.add(new BasicNameValuePair("channel_sdk_version", userParam.hf_sdk_version));
        }
        if ("28".equals(BSGameInfo.getInstance().channelId)) {
            LogUtils.d("KP::");
            ps.add(new BasicNameValuePair("channel_sdk_version", BSGameInfo.getInstance().channelSdkVersion));
        }
        // These syncs run before the request is sent, so the other components see userParam as it
        // was before the server reply updates it.
        CloudStorageUtil.getInstance().syncUserParam(userParam);
        BSWebContainer.getInstance().syncUserParam(userParam);

        return ps;
    }


    /**
     * Returns "1" only when channelCpId equals "sandbox"; TextUtils.equals handles a null
     * channelCpId and yields "0" in that case.
     */
    private static String getSandBoxValue() {
        return (TextUtils.equals(BSGameInfo.getInstance().channelCpId, "sandbox") ? "1" : "0");
    }

    /**
     * 创建订单
     *
     * @param currentActivity
     * @param order
     * @throws ObraTixProxyApiException
     */
    public static void doBuildOrder(final Context currentActivity, final OrderModel order) throws ObraTixProxyApiException {
        // Creates a payment order; parseOrderRsp copies the server's order number and channel
        // fields back into the same OrderModel the caller passed in.
        new BSGameAuthOperation<String>() {

            @Override
            public String doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                String api = url + "/api/client/add.pay.order";

                List<BasicNameValuePair> ps = defaultQueryParams(currentActivity);
                ps.add(new BasicNameValuePair("order_sign", order.channel_sign));
                ps.add(new BasicNameValuePair("notify_cp_url", order.notify_url));
                ps.add(new BasicNameValuePair("user_id", order.uid));
                ps.add(new BasicNameValuePair("server_id", order.zoneId));
                ps.add(new BasicNameValuePair("amount", String.valueOf(order.total_fee)));
                ps.add(new BasicNameValuePair("productName", order.productName));
                ps.add(new BasicNameValuePair("subject", order.subject));
                ps.add(new BasicNameValuePair("game_money", String.valueOf(order.game_money)));
                ps.add(new BasicNameValuePair("out_trade_no", order.cp_out_trade_no));
                ps.add(new BasicNameValuePair("remark", order.extension_info));
                // mUser is read here rather than a parameter, so this call depends on an earlier
                // successful doGetBSOpenId in the same process.
                ps.add(new BasicNameValuePair("age", String.valueOf(mUser.age)));
                // uo_product_id is skipped when empty, while the other optional fields below are
                // skipped only when null.
                if (!TextUtils.isEmpty(order.uo_product_id))
                    ps.add(new BasicNameValuePair("uo_product_id", order.uo_product_id));
                if (order.roleId != null) {
                    ps.add(new BasicNameValuePair("role_id", order.roleId));
                }
                // channel_cp_id and ali_creator are added unconditionally, even when the order
                // holds null for them.
                ps.add(new BasicNameValuePair("channel_cp_id", order.channel_cp_id));
                ps.add(new BasicNameValuePair("ali_creator", order.ali_creator));
                if (order.product_id != null) {
                    ps.add(new BasicNameValuePair("product_id", order.product_id));
                }
                if (order.channel_token != null) {
                    ps.add(new BasicNameValuePair("channel_token", order.channel_token));
                }
                if (order.samsung_appid != null) {
                    ps.add(new BasicNameValuePair("samsung_appid", order.samsung_appid));
                }
                if (order.netease_pay_sdk_version != null) {
                    ps.add(new BasicNameValuePair("netease_pay_sdk_version", order.netease_pay_sdk_version));
                }
                // As in the login form, subPatformId rides along whenever platformId is present.
                if (order.platformId != null) {
                    ps.add(new BasicNameValuePair("platformId", order.platformId));
                    ps.add(new BasicNameValuePair("subPatformId", order.subPatformId));

                }

                if (order.direct_mode != null) {
                    ps.add(new BasicNameValuePair("direct_mode", order.direct_mode));
                }

                if (!TextUtils.isEmpty(order.jinli_user_id))
                    ps.add(new BasicNameValuePair("jinli_user_id", order.jinli_user_id));

                if (!TextUtils.isEmpty(order.kuaishou_channelid))
                    ps.add(new BasicNameValuePair("kuaishou_channelid", order.kuaishou_channelid));

                HttpPost post = new HttpPost(api);
                post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                LogUtils.d(post.getURI().toString());
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
                post.setEntity(entity);
                String rsp = HttpManager.executeForString(currentActivity, post);

                // On a nonzero code the parser throws before any field is copied, so the order
                // keeps its request values.
                parseOrderRsp(rsp, order);

                return null;
            }
        }.execute(0, Constants.httpList, "doBuildOrder");
    }

    /**
     * Reports the player's server and role; the reply is only logged and the method declares no
     * checked exceptions.
     */
    public static void doNotifyZone(final Context context,
                                    final UserExtData userExtData, final User user) {
        BSGameAuthOperation<String> baseAuthOperation = new BSGameAuthOperation<String>() {

            @Override
            public String doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                String api = url + "/api/client/notify.zone";

                List<BasicNameValuePair> ps = defaultQueryParams(context);
                ps.add(new BasicNameValuePair("user_id", user.userID));
                // Role and server ids go through String.valueOf, so numeric or null ids become
                // their string form.
                ps.add(new BasicNameValuePair("role_id", String.valueOf(userExtData.roleInfo.id)));
                ps.add(new BasicNameValuePair("role_name", userExtData.roleInfo.name));
                ps.add(new BasicNameValuePair("server_id", String.valueOf(userExtData.serverInfo.id)));
                ps.add(new BasicNameValuePair("server_name", userExtData.serverInfo.name));

                HttpPost post = new HttpPost(api);
                post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                LogUtils.d(post.getURI().toString());
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
                post.setEntity(entity);

                String rsp = HttpManager.executeForString(context, post);

                // The reply is logged but not parsed, so a server-side error code does not raise
                // anything.
                LogUtils.d(rsp);
                return null;
            }
        };

        // ObraTixProxyApiException from execute is caught and ignored, so callers get no signal
        // that the report failed.
        try {
            baseAuthOperation.execute(0, Constants.httpList, "doNotifyZone");
        } catch (ObraTixProxyApiException e) {
        }
    }

    /**
     * Same flow as doNotifyZone for the createrole endpoint, except the role name goes under
     * "role" and the reply is not even logged.
     */
    public static void doCreateRole(final Context context, final UserExtData userExtData, final User user) {
        BSGameAuthOperation<String> baseAuthOperation = new BSGameAuthOperation<String>() {

            @Override
            public String doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                String api = url + "/api/client/createrole";

                List<BasicNameValuePair> ps = defaultQueryParams(context);
                ps.add(new BasicNameValuePair("user_id", user.userID));
                ps.add(new BasicNameValuePair("role_id", String.valueOf(userExtData.roleInfo.id)));
                ps.add(new BasicNameValuePair("role", userExtData.roleInfo.name));
                ps.add(new BasicNameValuePair("server_id", String.valueOf(userExtData.serverInfo.id)));
                ps.add(new BasicNameValuePair("server_name", userExtData.serverInfo.name));

                HttpPost post = new HttpPost(api);
                post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                LogUtils.d(post.getURI().toString());
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
                post.setEntity(entity);

                // The reply is discarded; only exceptions from the call itself reach execute.
                HttpManager.executeForString(context, post);
                return null;
            }
        };

        // As in doNotifyZone, execute failures are swallowed here.
        try {
            baseAuthOperation.execute(0, Constants.httpList, "doCreateRole");
        } catch (ObraTixProxyApiException e) {
        }
    }

    /**
     * 腾讯创建订单
     *
     * @param currentActivity
     * @param order
     * @throws ObraTixProxyApiException
     */
    public static void doBuildTencentOrder(final Context currentActivity, final OrderModel order, final String openId, final String accessToken, final String payToken, final String pf, final String pfkey, final String tencentLoginType) throws ObraTixProxyApiException {
        // Creates a Tencent order; besides the common order fields it passes the Tencent tokens,
        // login type and sandbox flag, and parseTencentOrderRsp records whether the server's
        // result was 0.
        new BSGameAuthOperation<String>() {

            @Override
            public String doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                String api = url + "/api/client/add.tencent.order";

                List<BasicNameValuePair> ps = defaultQueryParams(currentActivity);
                ps.add(new BasicNameValuePair("order_sign", order.channel_sign));
                ps.add(new BasicNameValuePair("notify_cp_url", order.notify_url));
                ps.add(new BasicNameValuePair("user_id", order.uid));
                ps.add(new BasicNameValuePair("server_id", order.zoneId));
                ps.add(new BasicNameValuePair("amount", String.valueOf(order.total_fee)));
                ps.add(new BasicNameValuePair("subject", order.subject));
                ps.add(new BasicNameValuePair("out_trade_no", order.cp_out_trade_no));
                ps.add(new BasicNameValuePair("remark", order.extension_info));
                ps.add(new BasicNameValuePair("openid", openId));
                ps.add(new BasicNameValuePair("openkey", accessToken));
                ps.add(new BasicNameValuePair("pay_token", payToken));
                ps.add(new BasicNameValuePair("pf", pf));
                ps.add(new BasicNameValuePair("pfkey", pfkey));
                ps.add(new BasicNameValuePair("tencent_type", tencentLoginType));
                // is_sandbox comes from the game's channelCpId, not from any argument.
                ps.add(new BasicNameValuePair("is_sandbox", getSandBoxValue()));
                if (order.product_id != null)
                    ps.add(new BasicNameValuePair("product_id", order.product_id));
                if (!TextUtils.isEmpty(order.uo_product_id))
                    ps.add(new BasicNameValuePair("uo_product_id", order.uo_product_id));

                HttpPost post = new HttpPost(api);
                post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                LogUtils.d(post.getURI().toString());
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
                post.setEntity(entity);

                String rsp = HttpManager.executeForString(currentActivity, post);
                LogUtils.d(rsp);

                // The parsed order fields and tencent_success are written into the caller's
                // OrderModel.
                parseTencentOrderRsp(rsp, order);

                return null;
            }
        }.execute(0, Constants.httpList, "doBuildTencentOrder");
    }

    /**
     * Sends a GET to Constants.GAME_INFO_URL plus "/" plus action by calling doRequest directly,
     * so the reply is ignored and every failure is thrown straight to the caller.
     */
    public static void doReport(final Context context, final String action, final CallbackListener listener) throws ObraTixProxyApiException, HttpException, IOException {
        new BSGameAuthOperation<String>() {
            @Override
            public String doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                // action is joined in as raw text, so any query string or encoding has to be in
                // the action argument already.
                String api = url + "/" + action;
                HttpGet get = new HttpGet(api);
                HttpManager.executeForString(context, get);
                return null;
            }
        }.doRequest(Constants.GAME_INFO_URL);
    }

    public static int requestBalance(final Context context, final String openId, final String accessToken, final String payToken, final String pf, final String pfkey, final String tencentLoginType) throws ObraTixProxyApiException {
        // Asks for the Tencent balance; the Integer comes from parseBalance or -1, and intValue
        // unboxes it for the caller.
        Integer balance = new BSGameAuthOperation<Integer>() {

            @Override
            public Integer doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                String api = url + "/api/client/tencent.balance.m";

                List<BasicNameValuePair> ps = defaultQueryParams(context);
                ps.add(new BasicNameValuePair("openid", openId));
                ps.add(new BasicNameValuePair("openkey", accessToken));
                ps.add(new BasicNameValuePair("pay_token", payToken));
                ps.add(new BasicNameValuePair("pf", pf));
                ps.add(new BasicNameValuePair("pfkey", pfkey));
                ps.add(new BasicNameValuePair("tencent_type", tencentLoginType));
                ps.add(new BasicNameValuePair("is_sandbox", getSandBoxValue()));

                HttpPost post = new HttpPost(api);
                post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                LogUtils.d(post.getURI().toString());
                // Every exception in this block is turned into a return value of -1, network
                // failures included, so execute never sees a failure from this request. A reply
                // that parses but has no "balance" field returns 0, not -1.
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
                    post.setEntity(entity);
                    String rsp = HttpManager.executeForString(context, post);

                    LogUtils.d(rsp);
                    // parseBalance uses optInt with no default, so a reply without "balance"
                    // yields 0 rather than -1.
                    return parseBalance(rsp);
                } catch (Exception e) {
                    return -1;
                }
            }
        }.execute(0, Constants.httpList, "requestBalance");

        return balance.intValue();
    }

    public static int consume(final Context context, final String openId, final String accessToken, final String payToken, final String pf, final String pfkey, final String amount, final String tencentLoginType) throws ObraTixProxyApiException {
        // Deducts from the Tencent balance by amount; unlike the overload below it sends no order
        // number and reads "result", not "balance", from the reply.
        Integer balance = new BSGameAuthOperation<Integer>() {

            @Override
            public Integer doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                String api = url + "/api/client/tencent.pay.m";

                List<BasicNameValuePair> ps = defaultQueryParams(context);
                ps.add(new BasicNameValuePair("openid", openId));
                ps.add(new BasicNameValuePair("openkey", accessToken));
                ps.add(new BasicNameValuePair("pay_token", payToken));
                ps.add(new BasicNameValuePair("pf", pf));
                ps.add(new BasicNameValuePair("pfkey", pfkey));
                ps.add(new BasicNameValuePair("amt", amount));
                ps.add(new BasicNameValuePair("tencent_type", tencentLoginType));
                ps.add(new BasicNameValuePair("is_sandbox", getSandBoxValue()));

                HttpPost post = new HttpPost(api);
                post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                LogUtils.d(post.getURI().toString());
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
                post.setEntity(entity);

                String rsp = HttpManager.executeForString(context, post);
                LogUtils.d(rsp);
                // parseConsume returns the reply's "result", or -1 when it is missing or the body
                // is malformed; an empty or non-object reply throws instead.
                return parseConsume(rsp);
            }
        }.execute(0, Constants.httpList, "consume");

        return balance.intValue();
    }

    /**
     * 最新的扣款接口
     *
     * @param context
     * @param openId
     * @param accessToken
     * @param payToken
     * @param pf
     * @param pfkey
     * @param amount
     * @param tencentLoginType
     * @return
     * @throws ObraTixProxyApiException
     */
    public static int consume(final Context context,
                              final String bs_order,
                              final String openId,
                              final String accessToken,
                              final String payToken,
                              final String pf,
                              final String pfkey,
                              final String amount,
                              final String tencentLoginType) throws ObraTixProxyApiException {
        // Same endpoint as the other consume, but it adds the order number and returns the
        // "balance" field via parseBalance; execute gets the name "consume2".
        Integer balance = new BSGameAuthOperation<Integer>() {

            @Override
            public Integer doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                String api = url + "/api/client/tencent.pay.m";

                List<BasicNameValuePair> ps = defaultQueryParams(context);
                ps.add(new BasicNameValuePair("openid", openId));
                ps.add(new BasicNameValuePair("openkey", accessToken));
                ps.add(new BasicNameValuePair("pay_token", payToken));
                ps.add(new BasicNameValuePair("pf", pf));
                ps.add(new BasicNameValuePair("pfkey", pfkey));
                ps.add(new BasicNameValuePair("amt", amount));
                ps.add(new BasicNameValuePair("tencent_type", tencentLoginType));
                ps.add(new BasicNameValuePair("is_sandbox", getSandBoxValue()));
                // order_no is the only field this overload adds beyond the older consume.
                ps.add(new BasicNameValuePair("order_no", bs_order));


                HttpPost post = new HttpPost(api);
                post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                LogUtils.d(post.getURI().toString());
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
                post.setEntity(entity);

                String rsp = HttpManager.executeForString(context, post);
                LogUtils.d(rsp);
                // A missing "balance" yields 0 and a malformed body -1, so callers cannot tell a
                // zero balance from an absent field.
                return parseBalance(rsp);
            }
        }.execute(0, Constants.httpList, "consume2");

        return balance.intValue();
    }

    public static int present(final Context context, final String openId, final String accessToken, final String payToken, final String pf, final String pfkey, final String presentTimes, final String tencentLoginType) throws ObraTixProxyApiException {
        // Calls the Tencent present endpoint with presentTimes and returns the balance from the
        // reply, parsed the same way as in requestBalance.
        Integer balance = new BSGameAuthOperation<Integer>() {

            @Override
            public Integer doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                String api = url + "/api/client/tencent.present.m";

                List<BasicNameValuePair> ps = defaultQueryParams(context);

                ps.add(new BasicNameValuePair("openid", openId));
                ps.add(new BasicNameValuePair("openkey", accessToken));
                ps.add(new BasicNameValuePair("pay_token", payToken));
                ps.add(new BasicNameValuePair("pf", pf));
                ps.add(new BasicNameValuePair("pfkey", pfkey));
                // presentTimes is sent as the caller's string without any check.
                ps.add(new BasicNameValuePair("presenttimes", presentTimes));
                ps.add(new BasicNameValuePair("tencent_type", tencentLoginType));
                ps.add(new BasicNameValuePair("is_sandbox", getSandBoxValue()));

                HttpPost post = new HttpPost(api);
                post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                LogUtils.d(post.getURI().toString());
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
                post.setEntity(entity);

                String rsp = HttpManager.executeForString(context, post);
                LogUtils.d(rsp);
                return parseBalance(rsp);
            }
        }.execute(0, Constants.httpList, "present");

        return balance.intValue();
    }

    /**
     * Posts a payment callback carrying the order numbers, sign and signed content; the result is
     * 0 when the reply's code is 0.
     */
    public static int huaweiCashier(final Context context,
                                    final String biliOrderNo,
                                    final String channelOrderNo,
                                    final String sign,
                                    final String signContent) throws ObraTixProxyApiException {
        Integer code = new BSGameAuthOperation<Integer>() {

            @Override
            public Integer doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                String api = url + "/api/client/pay/hms/callback";

                List<BasicNameValuePair> ps = defaultQueryParams(context);

                ps.add(new BasicNameValuePair("bili_order_no", biliOrderNo));
                ps.add(new BasicNameValuePair("channel_order_no", channelOrderNo));
                ps.add(new BasicNameValuePair("sign", sign));
                ps.add(new BasicNameValuePair("sign_content", signContent));


                HttpPost post = new HttpPost(api);
                post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                LogUtils.d(post.getURI().toString());
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
                post.setEntity(entity);

                String rsp = HttpManager.executeForString(context, post);
                LogUtils.d(rsp);
                // parseCode returns 0 for code 0, -1 for a malformed body, and throws
                // ObraTixProxyApiException with the server message for a nonzero or missing code.
                return parseCode(rsp);
            }
        }.execute(0, Constants.httpList, "consume");

        return code.intValue();
    }

    /**
     * Fetches the privacy and user agreement settings; the result may be null when the reply's
     * JSON is malformed.
     */
    public static ProtocolModel getUserPrivacyProtocol(final Context currentActivity)
            throws ObraTixProxyApiException {

        ProtocolModel result = new BSGameAuthOperation<ProtocolModel>() {

            @Override
            public ProtocolModel doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                String api = url + "/api/client/privacy.url";
                // The privacy form carries none of the device ids, bd_info or udid that
                // defaultQueryParams adds, only the game identifiers, SDK versions and a
                // timestamp.
                List<BasicNameValuePair> ps = defaultQueryParamsForPrivacyProtocol(currentActivity);
                // The version field is fixed at "1" here.
                ps.add(new BasicNameValuePair("version", "1"));
                HttpPost post = new HttpPost(api);
                post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
                post.setEntity(entity);
                String rsp = HttpManager.executeForString(currentActivity, post);
                return parsePrivacyProtocol(rsp);
            }
        }.execute(0, Constants.httpList, "userPrivacyProtocol");
        // null comes back when parsePrivacyProtocol hit a JSONException, so callers must check
        // before use.
        return result;
    }

    //上传设备信息接口
    public static void updateDeviceInfo(final Context context) throws ObraTixProxyApiException, HttpException, IOException {
        // Device info is read once into this final local, and doRequest uses that snapshot rather
        // than reading it again.
        final String bd_info = DeviceUtil.getInstance().getDeviceInfo();
        if (!TextUtils.isEmpty(bd_info)) {
            LogUtils.i("-oo1");
            // This upload goes through Constants.deviceUpdateList and does not touch the
            // device-info counter, so a successful upload here does not stop login or activation
            // from sending bd_info.
            new BSGameAuthOperation<String>() {

                @Override
                public String doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                    LogUtils.i("-oo6");
                    String api = url + "/api/device/update";
                    HttpPost post = new HttpPost(api);
                    List<BasicNameValuePair> ps = defaultQueryParams(context, bd_info);
                    post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
                    post.setEntity(entity);
                    HttpManager.executeForString(context, post);
                    return "";
                }
            }.execute(0, Constants.deviceUpdateList, "updateDeviceInfo");
        } else {
            // With no device info, nothing is sent and no exception is raised.
            LogUtils.i("-oo2");
        }
    }

    /**
     * Returns login_params and c_time from a code-0 reply. Example: {"message":"busy"} has no
     * code, optInt falls back to 1, and the call fails with message "busy".
     */
    private static String[] parseSamsungLoginParams(String rsp) throws ObraTixProxyApiException {

        if (TextUtils.isEmpty(rsp)) {
            throw new ObraTixProxyApiException("empty response");
        }

        try {
            Object ret = new JSONTokener(rsp).nextValue();
            if (ret == null || !(ret instanceof JSONObject))
                throw new ObraTixProxyApiException("invalid json");

            JSONObject json = (JSONObject) ret;

            // A missing code defaults to 1, so only an explicit 0 counts as success.
            int code = json.optInt("code", 1);
            if (code != 0) {
                String message = json.optString("message", "invalid response");
                throw new ObraTixProxyApiException(code, message);
            }

            String params = json.optString("login_params");
            // optLong gives 0 when c_time is absent, which becomes "0" in the returned array.
            long c_time = json.optLong("c_time");

            return new String[]{params, String.valueOf(c_time)};
        } catch (Exception e) {
            // The catch takes every Exception, so the ObraTixProxyApiException thrown above for a
            // nonzero code or invalid JSON is itself wrapped in a new one.
            throw new ObraTixProxyApiException(e);
        }
    }

    /**
     * Copies the bind reply into the given user and then stores it as mUser; on any failure mUser
     * keeps its previous value.
     */
    private static void parseOpenId(String rsp, User userParam) throws ObraTixProxyApiException {

        if (TextUtils.isEmpty(rsp)) {
            throw new ObraTixProxyApiException("empty response");
        }

        try {
            Object ret = new JSONTokener(rsp).nextValue();
            if (ret == null || !(ret instanceof JSONObject))
                throw new ObraTixProxyApiException("invalid json");

            JSONObject json = (JSONObject) ret;

            // As in the other parsers, a reply without code is treated as code 1 and fails with
            // the server message or "invalid response".
            int code = json.optInt("code", 1);
            if (code != 0) {
                String message = json.optString("message", "invalid response");
                throw new ObraTixProxyApiException(code, message);
            }

            // auth_stats is read only when age is present, and with getInt, so a reply carrying
            // age but not auth_stats throws JSONException and the whole bind fails.
            if (json.has("age")) {
                userParam.age = json.getInt("age");
                userParam.auth_stats = json.getInt("auth_stats");
            }

            String openId = json.optString("user_id");
            String channelUid = json.optString("channel_user_id");
            // userID is always overwritten, with an empty string when user_id is absent.
            userParam.userID = openId;
            // A channel uid already set by the login flow wins over the server's value; only a
            // null one is filled in.
            if (userParam.channelUID == null) {
                userParam.channelUID = channelUid;
            }
            // Both of these copies are made only for a non-empty channel uid, so earlier values
            // survive an empty reply field.
            if (!TextUtils.isEmpty(channelUid)) {
                userParam.hf_verified_uid = channelUid;
            }
            if (!TextUtils.isEmpty(channelUid)) {
                userParam.toutiao_channel_uid = channelUid;
            }
            // session_id and channel_id are overwritten unconditionally, becoming empty strings
            // when absent.
            userParam.sessionid = json.optString("session_id");
            userParam.channelID = json.optString("channel_id");

            // The kupai token, expiry, open id and refresh token each replace the stored value
            // only when the reply carries a non-empty one.
            String kupaiToken = json.optString("kupai_access_token");
            if (!TextUtils.isEmpty(kupaiToken)) {
                userParam.channelToken = kupaiToken;
            }

            String kupaiExpiresIn = json.optString("kupai_expires_in");
            if (!TextUtils.isEmpty(kupaiExpiresIn)) {
                userParam.coolpadExpiresIn = kupaiExpiresIn;
            }

            String kupaiOpenId = json.optString("kupai_open_id");
            if (!TextUtils.isEmpty(kupaiOpenId)) {
                userParam.coolpadOpenId = kupaiOpenId;
            }

            String kupaiRefreshToken = json.optString("kupai_refresh_token");
            if (!TextUtils.isEmpty(kupaiRefreshToken)) {
                userParam.coolpadRefrestoken = kupaiRefreshToken;
            }

            String creator = json.optString("ali_creator");
            if (!TextUtils.isEmpty(creator)) {
                userParam.creator = creator;
            }

            // Set last, so mUser is updated only after every field above was applied without
            // error.
            mUser = userParam;
        } catch (JSONException e) {
            throw new ObraTixProxyApiException(e);
        }
    }

    /**
     * Stores the reply's data in historyModel and returns it; errors surface as
     * ObraTixProxyApiException.
     */
    private static String parseHistoryOrder (String rsp, HistoryModel historyModel) throws ObraTixProxyApiException{
        if (TextUtils.isEmpty(rsp)) {
            throw new ObraTixProxyApiException("empty response");
        }

        try {
            Object ret = new JSONTokener(rsp).nextValue();
            if (ret == null || !(ret instanceof JSONObject))
                throw new ObraTixProxyApiException("invalid json");

            JSONObject json = (JSONObject) ret;

            // getString runs before the code check, so a reply missing "data" fails as a wrapped
            // JSONException, and purchaseHistories is already updated even when the code turns out
            // nonzero.
            String data = historyModel.purchaseHistories = json.getString("data");
            int code = json.optInt("code", 1);

            if (code != 0) {
                String message = json.optString("message", "invalid response");
                throw new ObraTixProxyApiException(code, message);
            }
            return data;
        } catch (JSONException e) {
            throw new ObraTixProxyApiException(e);
        }
    }

    /**
     * Fills the order from a build-order reply: parseRsp checks the code and copies the common
     * fields, then the channel-specific strings follow.
     */
    private static void parseOrderRsp(String rsp, OrderModel order) throws ObraTixProxyApiException {
        if (TextUtils.isEmpty(rsp)) {
            throw new ObraTixProxyApiException("empty response");
        }

        try {
            Object ret = new JSONTokener(rsp).nextValue();
            if (ret == null || !(ret instanceof JSONObject))
                throw new ObraTixProxyApiException("invalid json");

            JSONObject json = (JSONObject) ret;

            // parseRsp throws on a nonzero code before any channel field below is written.
            parseRsp(order, json);

            // channel-specific order fields
            order.vivo_accesskey = json.optString("vivo_accessKey");
            // Each of these uses optString, so any absent field overwrites the previous value with
            // an empty string.
            order.vivo_trans_no = json.optString("vivo_orderNumber");
            order.jinli_submit_time = json.optString("jinli_submit_time");
            order.jinli_order_info = json.optString("jinli_order_info");
            order.meizu_createTime = json.optString("meizu_create_time");
            order.meizu_sign = json.optString("meizu_sign");
            order.anzhi_orderJsonData = json.optString("anzhi_orderJsonData");
            order.uc_sign = json.optString("uc_sign");
            order.fan_sign = json.optString("fan_sign");
            order.kuaikan_trans_data = json.optString("kuaikan_trans_data");
            order.kuaikan_sign = json.optString("kuaikan_sign");
            order.samsung_order_params = json.optString("samsung_order_params");
            order.netease_pay_url = json.optString("netease_pay_url");
            order.meitu_pay_info = json.optString("meitu_pay_info");
            order.sign = json.optString("sign");
        } catch (JSONException e) {
            throw new ObraTixProxyApiException(e);
        }
    }

    /**
     * Checks the reply code and copies the common order fields into the model; it is shared by the
     * normal and Tencent order parsers.
     */
    private static void parseRsp(OrderModel order, JSONObject json) throws ObraTixProxyApiException {
        // A missing code defaults to 1, so the reply must carry code 0 explicitly for the order to
        // be filled.
        int code = json.optInt("code", 1);

        if (code != 0) {
            String message = json.optString("message", "invalid response");
            throw new ObraTixProxyApiException(code, message);
        }

        // These assignments run for every successful reply, replacing the request's notify_url,
        // remark and product_id with empty strings when the reply lacks them.
        order.bs_trade_no = json.optString("order_no");
        order.return_url = json.optString("return_url");
        order.notify_url = json.optString("notify_url");
        order.extension_info = json.optString("remark");
        order.product_id = json.optString("product_id");
        order.extral_info = json.optString("extral_info");
        order.channel_product_id = json.optString("channel_product_id");
        order.channel_money = json.optString("channel_money");
        order.channel_sign = json.optString("channel_sign");
        order.create_timeStamp = json.optString("create_timestamp");

        // amount is read as a string and parsed with Integer.parseInt; a non-numeric value raises
        // NumberFormatException, which the callers' JSONException handlers do not catch.
        if (json.has("amount")) {
            String amount = json.optString("amount");
            order.total_fee = Integer.parseInt(amount);
        }

        if (json.has("subject")) {
            order.subject = json.optString("subject");
        }

        if (json.has("product_name")) {
            order.productName = json.optString("product_name");
        }

        // Runs after product_id was set from "product_id", so a reply with channel_product_id
        // replaces it. Example: product_id "p1" and channel_product_id "c1" leave order.product_id
        // as "c1".
        if (json.has("channel_product_id")) {
            order.product_id = json.optString("channel_product_id");
        }
    }

    /**
     * 解析腾讯下单结果
     *
     * @param rsp
     * @param order
     * @throws ObraTixProxyApiException
     */
    private static void parseTencentOrderRsp(String rsp, OrderModel order) throws ObraTixProxyApiException {
        // Parses a Tencent order reply: parseRsp handles the code and common fields, then the
        // "result" field sets tencent_success.
        if (TextUtils.isEmpty(rsp)) {
            throw new ObraTixProxyApiException("empty response");
        }

        try {
            Object ret = new JSONTokener(rsp).nextValue();
            if (ret == null || !(ret instanceof JSONObject))
                throw new ObraTixProxyApiException("invalid json");

            JSONObject json = (JSONObject) ret;

            parseRsp(order, json);

            // A missing result defaults to -1, so tencent_success is true only for an explicit 0.
            int result = json.optInt("result", -1);
            order.tencent_success = result == 0;
        } catch (JSONException e) {
            throw new ObraTixProxyApiException(e);
        }
    }

    /**
     * Checks only that the reply is a non-empty JSON object and otherwise returns 0; a malformed
     * body is caught and also returns 0.
     */
    private static int parseOrderRsp(String rsp) throws ObraTixProxyApiException {
        if (TextUtils.isEmpty(rsp)) {
            throw new ObraTixProxyApiException("empty response");
        }

        try {
            Object ret = new JSONTokener(rsp).nextValue();
            if (ret == null || !(ret instanceof JSONObject))
                throw new ObraTixProxyApiException("invalid json");
        } catch (JSONException e) {
        }
        return 0;
    }

    /**
     * Reads the "result" field of a Tencent payment reply.
     */
    private static int parseConsume(String rsp) throws ObraTixProxyApiException {
        if (TextUtils.isEmpty(rsp)) {
            throw new ObraTixProxyApiException("empty response");
        }

        try {
            Object ret = new JSONTokener(rsp).nextValue();
            if (ret == null || !(ret instanceof JSONObject))
                throw new ObraTixProxyApiException("invalid json");

            JSONObject json = (JSONObject) ret;

            // -1 stands for both a missing result and a malformed body, while an empty or
            // non-object reply throws.
            return json.optInt("result", -1);
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * Returns the reply's balance, 0 when the field is absent, -1 when the body cannot be
     * tokenized.
     */
    private static int parseBalance(String rsp) throws ObraTixProxyApiException {
        if (TextUtils.isEmpty(rsp)) {
            throw new ObraTixProxyApiException("empty response");
        }

        try {
            Object ret = new JSONTokener(rsp).nextValue();
            if (ret == null || !(ret instanceof JSONObject))
                throw new ObraTixProxyApiException("invalid json");

            JSONObject json = (JSONObject) ret;

            // optInt without a default also gives 0 for a value that cannot be read as a number.
            return json.optInt("balance");
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * Maps a reply to 0 for success or -1 for a malformed body, and throws for anything else.
     */
    private static int parseCode(String rsp) throws ObraTixProxyApiException {
        if (TextUtils.isEmpty(rsp)) {
            throw new ObraTixProxyApiException("empty response");
        }

        try {
            Object ret = new JSONTokener(rsp).nextValue();
            if (ret == null || !(ret instanceof JSONObject))
                throw new ObraTixProxyApiException("invalid json");

            JSONObject json = (JSONObject) ret;

            int code = json.optInt("code", 1);

            if (code != 0) {
                String message = json.optString("message", "invalid response");
                throw new ObraTixProxyApiException(code, message);
            }
        } catch (JSONException e) {
            // Only JSONException becomes -1; the ObraTixProxyApiException thrown for empty,
            // non-object or nonzero-code replies passes through.
            return -1;
        }

        return 0;
    }

    /**
     * Builds a ProtocolModel from the privacy reply without checking a code field, so any JSON
     * object is accepted.
     */
    private static ProtocolModel parsePrivacyProtocol(String jsonString)
            throws ObraTixProxyApiException {
        if (TextUtils.isEmpty(jsonString)) {
            throw new ObraTixProxyApiException("empty response");
        }

        try {
            Object ret = new JSONTokener(jsonString).nextValue();
            if (ret == null || !(ret instanceof JSONObject))
                throw new ObraTixProxyApiException("invalid json");

            JSONObject json = (JSONObject) ret;

            // Every switch and the version use optInt, so an absent field yields 0, and an absent
            // URL yields an empty string.
            String privacyUrl = json.optString("privacy_url");
            int protocolVersion = json.optInt("agreement_version");
            int privacySwitch = json.optInt("privacy_url_switch");
            int userAgreementSwitch = json.optInt("user_url_switch");
            int privacyPopSwitch = json.optInt("privacy_pop_switch");
            int userPopSwitch = json.optInt("user_pop_switch");
            int reminderPopSwitch = json.optInt("reminder_pop_switch");
            ProtocolModel model = new ProtocolModel();
            model.setPrivacyUrl(privacyUrl);
            model.setProtocolVersion(protocolVersion);
            model.setPrivacySwitch(privacySwitch);
            model.setUserAgreementSwitch(userAgreementSwitch);
            model.setPrivacyPopSwitch(privacyPopSwitch);
            model.setUserPopSwitch(userPopSwitch);
            model.setReminderPopSwitch(reminderPopSwitch);
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, which is printed and turned into a null result.
        return null;
    }

    /**
     * The common parameters without bd_info, used by most requests.
     */
    private static List<BasicNameValuePair> defaultQueryParams(Context context) {
        return defaultQueryParams(context, null);
    }

    /**
     * Builds the parameters every request starts with: game ids, udid, SDK type and version,
     * cached device ids and a millisecond timestamp, plus bd_info when given and
     * channel_sdk_version when set.
     */
    private static List<BasicNameValuePair> defaultQueryParams(Context context, String bd_info) {
        // A new LinkedList on each call, so callers can append their own fields without touching
        // anyone else's list.
        List<BasicNameValuePair> ps = new LinkedList<BasicNameValuePair>();
        ps.add(new BasicNameValuePair("cp_id", BSGameInfo.getInstance().cpId));
        ps.add(new BasicNameValuePair("app_id", BSGameInfo.getInstance().appId));
        ps.add(new BasicNameValuePair("channel_id", BSGameInfo.getInstance().channelId));
        ps.add(new BasicNameValuePair("udid", DeviceUtil.getInstance().getUdid()));
        ps.add(new BasicNameValuePair("channel_sdk_type", Constants.CHANNEL_SDK_TYPE));
        ps.add(new BasicNameValuePair("sdk_version", "2.6.5"));

        // Empty as well as null bd_info is skipped, so callers can pass the raw device info
        // without a check.
        if (!TextUtils.isEmpty(bd_info)) {
            LogUtils.i("-oo5");
            ps.add(new BasicNameValuePair("bd_info", bd_info));
        }

        // ValueType.CACHE is passed for all three device ids.
        ps.add(new BasicNameValuePair("bd_id", DeviceUtil.getInstance().getBdid(ValueType.CACHE)));
        ps.add(new BasicNameValuePair("oldBuvid", DeviceUtil.getInstance().getBuvidV1(ValueType.CACHE)));
        ps.add(new BasicNameValuePair("curBuvid", DeviceUtil.getInstance().getBuvidV2(ValueType.CACHE)));

        if (BSGameInfo.getInstance().channelSdkVersion != null) {
            ps.add(new BasicNameValuePair("channel_sdk_version", BSGameInfo.getInstance().channelSdkVersion));
        }

        // Added last, so the timestamp follows every shared field but precedes anything the caller
        // appends.
        ps.add(new BasicNameValuePair("timestamp", "" + System.currentTimeMillis()));
        return ps;
    }

    /**
     * The same shared fields as defaultQueryParams minus udid, bd_info and the three device ids.
     */
    private static List<BasicNameValuePair> defaultQueryParamsForPrivacyProtocol(Context context) {
        List<BasicNameValuePair> ps = new LinkedList<BasicNameValuePair>();
        ps.add(new BasicNameValuePair("cp_id", BSGameInfo.getInstance().cpId));
        ps.add(new BasicNameValuePair("app_id", BSGameInfo.getInstance().appId));
        ps.add(new BasicNameValuePair("channel_id", BSGameInfo.getInstance().channelId));
        ps.add(new BasicNameValuePair("channel_sdk_type", Constants.CHANNEL_SDK_TYPE));
        ps.add(new BasicNameValuePair("sdk_version", "2.6.5"));
        if (BSGameInfo.getInstance().channelSdkVersion != null) {
            ps.add(new BasicNameValuePair("channel_sdk_version", BSGameInfo.getInstance().channelSdkVersion));
        }

        ps.add(new BasicNameValuePair("timestamp", "" + System.currentTimeMillis()));
        return ps;
    }

    /**
     * Returns the reply as a JSONObject. An empty reply or a non-object value throws
     * ObraTixProxyApiException, while malformed text throws JSONException, which callers must
     * handle separately.
     */
    public static JSONObject checkIsJSONObject(String rsp) throws JSONException, ObraTixProxyApiException {

        if (TextUtils.isEmpty(rsp)) {
            throw new ObraTixProxyApiException("Response is empty");
        }

        // nextValue reads only the first JSON value, so a top-level array fails the instanceof
        // check below.
        Object ret = new JSONTokener(rsp).nextValue();
        if (ret == null || !(ret instanceof JSONObject))
            throw new ObraTixProxyApiException("Json resolve error");

        return (JSONObject) ret;
    }

}

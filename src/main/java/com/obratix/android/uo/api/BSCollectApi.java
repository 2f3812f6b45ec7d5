/*
 * Each instance is bound to one context, server id and uid. The result reports build a parameter
 * list through record, which always starts with server_id, uid, status, code and message. Each
 * report then appends its own fields and hands the list to BSCollectApiTask.post under an action
 * name (login, pay, singlepay or queryHistory). notify and createRole instead build a UserExtData
 * and a User and hand an ObraTixProxyApi call to BSCollectApiTask.run. The overloads of a report
 * differ only in how code and message are filled.
 */
package com.obratix.android.uo.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;

import org.apache.http.message.BasicNameValuePair;

import java.util.LinkedList;
import java.util.List;

/**
 * Reports the SDK's results (login, pay, history, role) to the UO server in the background.
 * Status is 0 for success and 1 for failure; the last argument is 0 or the ObraTixError.
 */
public class BSCollectApi {

    private final Context context;
    private final String serverId;
    private final String uid;

    public BSCollectApi(Context context, String serverId, String uid) {
        this.context = context;
        this.serverId = serverId;
        this.uid = uid;
    }

    /**
     * Without an explicit message the report carries an empty one; for example, login(0, "c1", 0)
     * posts server_id, uid, status 0, code 0, message "" and channel_user_id c1.
     */
    public void login(int status, String channelUid, int code) {
        login(status, channelUid, code, "");
    }

    public void login(int status, String channelUid, int code, String message) {
        List<BasicNameValuePair> ps = record(status, code, message);
        ps.add(new BasicNameValuePair("channel_user_id", channelUid));
        BSCollectApiTask.post("login", ps);
    }

    /**
     * The amount and product count arrive already as strings and are sent as given.
     */
    public void pay(int status, String amount, String userId, String roleName, String productCount,
                    String tradeNo, String subject, int code) {
        pay(status, amount, userId, roleName, productCount, tradeNo, subject, code, "");
    }

    /**
     * error must be non-null, since its code and message are read here to fill the report.
     */
    public void pay(int status, String amount, String userId, String roleName, String productCount,
                    String tradeNo, String subject, ObraTixError error) {
        pay(status, amount, userId, roleName, productCount, tradeNo, subject, error.getErrorCode(), error.getErrorMessage());
    }

    private void pay(int status, String amount, String userId, String roleName, String productCount,
                     String tradeNo, String subject, int code, String message) {
        List<BasicNameValuePair> ps = record(status, code, message);
        ps.add(new BasicNameValuePair("user_id", userId));
        ps.add(new BasicNameValuePair("role_name", roleName));
        ps.add(new BasicNameValuePair("amount", amount));
        ps.add(new BasicNameValuePair("product_count", productCount));
        ps.add(new BasicNameValuePair("out_trade_no", tradeNo));
        ps.add(new BasicNameValuePair("subject", subject));
        BSCollectApiTask.post("pay", ps);
    }

    /**
     * singlepay reports a product id where pay reports an amount, a product count and a subject.
     */
    public void singlepay(int status, String userId, String roleName, String productId, String tradeNo, int code) {
        singlepay(status, userId, roleName, productId, tradeNo, code, "");
    }

    public void singlepay(int status, String userId, String roleName, String productId, String tradeNo, ObraTixError error) {
        singlepay(status, userId, roleName, productId, tradeNo, error.getErrorCode(), error.getErrorMessage());
    }

    private void singlepay(int status, String userId, String roleName, String productId, String tradeNo,
                           int code, String message) {
        List<BasicNameValuePair> ps = record(status, code, message);
        ps.add(new BasicNameValuePair("user_id", userId));
        ps.add(new BasicNameValuePair("role_name", roleName));
        ps.add(new BasicNameValuePair("product_id", productId));
        ps.add(new BasicNameValuePair("out_trade_no", tradeNo));
        BSCollectApiTask.post("singlepay", ps);
    }

    /**
     * This form has no error to carry, so it always reports code 0 with the given message.
     */
    public void queryHistory(int status, String userId, String nextPageToken, String message) {
        queryHistory(status, userId, nextPageToken, 0, message);
    }

    public void queryHistory(int status, String userId, String nextPageToken, ObraTixError error) {
        queryHistory(status, userId, nextPageToken, error.getErrorCode(), error.getErrorMessage());
    }

    private void queryHistory(int status, String userId, String nextPageToken, int code, String message) {
        List<BasicNameValuePair> ps = record(status, code, message);
        ps.add(new BasicNameValuePair("user_id", userId));
        ps.add(new BasicNameValuePair("next_page_token", nextPageToken));
        BSCollectApiTask.post("queryHistory", ps);
    }

    /** Entering a server: ObraTixProxyApi.doNotifyZone. An empty userId means this report's uid. */
    public void notify(String userId, String serverName, String roleId, String roleName) {
        // The zone uses this report's serverId field together with the given server name.
        final UserExtData data = extData(serverId, serverName, roleId, roleName);
        final User user = user(TextUtils.isEmpty(userId) ? uid : userId);
        BSCollectApiTask.run("notify", new Runnable() {
            @Override
            public void run() {
                ObraTixProxyApi.doNotifyZone(context, data, user);
            }
        });
    }

    /** A new role: ObraTixProxyApi.doCreateRole. */
    public void createRole(String userId, String serverId, String roleId, String roleName) {
        // Unlike notify, the server id here comes from the argument, which hides the field, and
        // the server name is null.
        final UserExtData data = extData(serverId, null, roleId, roleName);
        final User user = user(userId);
        BSCollectApiTask.run("createRole", new Runnable() {
            @Override
            public void run() {
                ObraTixProxyApi.doCreateRole(context, data, user);
            }
        });
    }

    /**
     * Returns a fresh mutable list on each call, so the fields one report appends never reach
     * another.
     */
    private List<BasicNameValuePair> record(int status, int code, String message) {
        List<BasicNameValuePair> ps = new LinkedList<BasicNameValuePair>();
        ps.add(new BasicNameValuePair("server_id", serverId));
        ps.add(new BasicNameValuePair("uid", uid));
        ps.add(new BasicNameValuePair("status", String.valueOf(status)));
        ps.add(new BasicNameValuePair("code", String.valueOf(code)));
        ps.add(new BasicNameValuePair("message", message));
        return ps;
    }

    private static UserExtData extData(String serverId, String serverName, String roleId, String roleName) {
        // Long.parseLong throws NumberFormatException for a null or non-numeric roleId, and it
        // does so on the caller's thread, before anything is handed to BSCollectApiTask. The role
        // level is always 0, and the server's last two fields are null.
        UserExtData.Role role = new UserExtData.Role(Long.parseLong(roleId), roleName, 0);
        UserExtData.Server server = new UserExtData.Server(serverId, serverName, null, null);
        return new UserExtData(null, role, server);
    }

    /**
     * Only userID is filled in, from the argument.
     */
    private static User user(String userId) {
        User user = new User();
        user.userID = userId;
        return user;
    }
}

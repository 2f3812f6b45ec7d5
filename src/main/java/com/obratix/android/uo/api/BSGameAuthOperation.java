package com.obratix.android.uo.api;

import com.obratix.android.uo.utils.LogUtils;

import org.apache.http.HttpException;

import java.io.IOException;
import java.util.List;

/**
 * One UO server request, tried against a list of base URLs.
 */
public abstract class BSGameAuthOperation<T> {

    public abstract T doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException;

    /**
     * Calls doRequest with each base URL from index on. A network or HTTP failure moves to the
     * next URL; a server error (ObraTixProxyApiException) is passed straight through.
     */
    public T execute(int index, List<String> urls, String tag) throws ObraTixProxyApiException {
        Exception last = null;
        for (int i = index; urls != null && i < urls.size(); i++) {
            try {
                return doRequest(urls.get(i));
            } catch (HttpException e) {
                last = e;
            } catch (IOException e) {
                last = e;
            }
            LogUtils.e(tag, urls.get(i) + " failed: " + last);
        }
        throw new ObraTixProxyApiException(tag + ": no server answered" + (last == null ? "" : " (" + last + ")"));
    }
}

package com.obratix.android.uo.model;

/**
 * One purchase-history query and its raw reply.
 */
public class HistoryModel {
    public int queryPeriod;
    public int maxResults;
    public String nextPageToken;
    /** The reply's "data" string. */
    public String purchaseHistories;
}

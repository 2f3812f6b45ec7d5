package com.obratix.android.uo.callback;

import com.obratix.android.uo.model.ProtocolModel;

public interface ProtocolCallback {

    /** model is null when the protocol could not be fetched or parsed. */
    void onGetPrivacyProtocolText(ProtocolModel model);
}

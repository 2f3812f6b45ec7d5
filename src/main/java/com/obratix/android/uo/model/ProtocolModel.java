/*
 * A plain serializable holder for the privacy protocol's URL, version and switch flags. It travels
 * as the "privacy_protocol" Intent extra, from which BSGameProtocolH5Activity reads it and loads
 * the URL into its WebView.
 */
package com.obratix.android.uo.model;

import java.io.Serializable;

/**
 * The privacy protocol state from privacy.url; it travels to the protocol page in an Intent.
 */
public class ProtocolModel implements Serializable {

    /**
     * Changing this value makes copies serialized before the change unreadable, so it moves only
     * with incompatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The page that BSGameProtocolH5Activity loads into its WebView.
     */
    private String privacyUrl;
    private int protocolVersion;
    /**
     * The switches are plain ints with no range check here; each keeps whatever the setter was
     * given and is 0 until it is set.
     */
    private int privacySwitch;
    private int userAgreementSwitch;
    private int privacyPopSwitch;
    private int userPopSwitch;
    private int reminderPopSwitch;

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getPrivacySwitch() {
        return privacySwitch;
    }

    public void setPrivacySwitch(int privacySwitch) {
        this.privacySwitch = privacySwitch;
    }

    public int getUserAgreementSwitch() {
        return userAgreementSwitch;
    }

    public void setUserAgreementSwitch(int userAgreementSwitch) {
        this.userAgreementSwitch = userAgreementSwitch;
    }

    public int getPrivacyPopSwitch() {
        return privacyPopSwitch;
    }

    public void setPrivacyPopSwitch(int privacyPopSwitch) {
        this.privacyPopSwitch = privacyPopSwitch;
    }

    public int getUserPopSwitch() {
        return userPopSwitch;
    }

    public void setUserPopSwitch(int userPopSwitch) {
        this.userPopSwitch = userPopSwitch;
    }

    public int getReminderPopSwitch() {
        return reminderPopSwitch;
    }

    public void setReminderPopSwitch(int reminderPopSwitch) {
        this.reminderPopSwitch = reminderPopSwitch;
    }
}

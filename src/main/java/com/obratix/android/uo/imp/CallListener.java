package com.obratix.android.uo.imp;

public interface CallListener {

    /** code 0 means the login succeeded. */
    void callLoginListener(int code);
}

package com.obratix.android.uo.callback;

public interface ExiterListener {

    /** The player confirmed the channel's exit dialog. */
    void onExit();

    /** The channel has no exit dialog of its own; the game shows its own. */
    void onNo3rdExiterProvide();
}

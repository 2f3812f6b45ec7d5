package com.obratix.android.dc;

/**
 * Told when the data-collect server answers that the player's session must end.
 */
public interface ExitCallbackListener {
    void onExit();
}

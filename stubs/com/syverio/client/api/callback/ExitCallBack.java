// Stand-in for the XG host (the publisher's multi-channel framework on the Unity engine), not served here.
package com.syverio.client.api.callback;

public interface ExitCallBack {
    /** The channel has no exit dialog: the game asks the player itself. */
    void onNoChannelExiter();

    void doExit();
}

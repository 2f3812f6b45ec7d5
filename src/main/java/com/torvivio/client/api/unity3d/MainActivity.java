/*
 * Starts the Unity host activity, then enables the imported SDK's debug mode, sets its URL option
 * and initializes it with this activity and an app key.
 */
package com.torvivio.client.api.unity3d;

import android.os.Bundle;

import com.syverio.client.api.unity3d.XGUnityActivity;
import com.xsj.torvivio.Torvivio;

public class MainActivity extends XGUnityActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Torvivio.enableDebug();
        Torvivio.setURL("internal_cn");
        Torvivio.initWithMonoNativeHandle(this, "YOUR_TORVIVIO_APP_KEY");
    }


}

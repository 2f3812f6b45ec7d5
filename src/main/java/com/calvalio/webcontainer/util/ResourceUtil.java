/*
 * Resolves resource ids by name and type within the app's own package, so code reaches layouts,
 * views and colors without the generated R class.
 */
package com.calvalio.webcontainer.util;

import android.content.Context;

/**
 * Looks the app's resources up by name.
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Gives 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

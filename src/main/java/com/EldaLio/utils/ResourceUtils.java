package com.EldaLio.utils;

import android.content.Context;

public class ResourceUtils {

    /** The id of the resource with this name and type in the host app's package, 0 if none. */
    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

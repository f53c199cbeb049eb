/*
 * Static helpers that write an info-level log line under a tag and report whether the calling
 * process, or this one, holds a permission.
 */
package com.velraria.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class DeviceUtils {
    
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
    
    
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}

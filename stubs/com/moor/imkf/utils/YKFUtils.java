// Stand-in for the 7moor customer-service SDK (com.moor.imkf, not served here): gives the running
// Application (nothing hands it to the SDK, so it is asked of the process's ActivityThread each time).
package com.moor.imkf.utils;

import android.app.Application;

public class YKFUtils {

    private static final YKFUtils instance = new YKFUtils();

    public static YKFUtils getInstance() {
        return instance;
    }

    public Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}

/*
 * Saves the application Context in a static field when the app starts, so getContext can serve
 * code that has no Context of its own.
 */
package com.elneren.shixipc;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口: 保存全局的 Application Context.
 */
public class CrashApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

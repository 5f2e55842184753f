/*
 * Application subclass that starts the push SDK as soon as the process starts and offers boolean
 * get and put helpers. Both helpers use the same private preferences file, so a value written by
 * one is read back by the other.
 */
package com.solnedex.countrysidexjds.activity;

import android.app.Application;
import android.content.SharedPreferences;

import com.igexin.sdk.PushManager;
import com.solnedex.countrysidexjds.service.MyGTIntentService;

public class MyApplication extends Application {
    public static final String SETTING_WELCOME_NAME = "settingwelcomename";
    public static final String WEBVIEW_SETTING = "webviewsetting";

    public boolean getBoolean(String key, boolean defBool) {
        SharedPreferences setting = getSharedPreferences(WEBVIEW_SETTING, MODE_PRIVATE);
        return setting.getBoolean(key, defBool);
    }

    public void putBoolean(String key, boolean isChecked) {
        SharedPreferences settings = getSharedPreferences(WEBVIEW_SETTING, MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the method returns.
        settings.edit().putBoolean(key, isChecked).commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushManager.getInstance().initialize(this);
        // Registering MyGTIntentService routes the SDK's client id, payload and state callbacks to
        // that service.
        PushManager.getInstance().registerPushIntentService(this, MyGTIntentService.class);
    }
}

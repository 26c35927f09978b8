/*
 * Initializes the shared AppInitializer singleton when the application starts. It then registers a
 * PackageChangeReceiver for package-removal broadcasts that carry a package: data URI, naming a
 * permission that senders must hold.
 */
package com.oplus.stdid;

import android.app.Application;
import android.content.IntentFilter;
import android.text.TextUtils;

import helper.AppInitializer;
import app.identify.receiver.PackageChangeReceiver;

public class AppApplication extends Application {
    public PackageChangeReceiver receiver = new PackageChangeReceiver();

    @Override
    public final void onCreate() {
        super.onCreate();
        // The singleton is created lazily here, so init always runs on an existing instance.
        if (AppInitializer.instance == null) {
            AppInitializer.instance = new AppInitializer();
        }
        AppInitializer.instance.init(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("oplus.intent.action.PACKAGE_REMOVED");
        // Without the data scheme, broadcasts whose intent carries a package URI would not match
        // this filter.
        intentFilter.addDataScheme("package");
        if (TextUtils.isEmpty("oplus.permission.OPLUS_COMPONENT_SAFE")) {
            registerReceiver(receiver, intentFilter);
        } else {
            registerReceiver(receiver, intentFilter, "oplus.permission.OPLUS_COMPONENT_SAFE", null);
        }
    }
}

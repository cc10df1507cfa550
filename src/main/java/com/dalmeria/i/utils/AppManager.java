/*
 * Opens the system screens for installing an APK file, uninstalling a package and launching a
 * package, each through an intent started from the given context.
 */
package com.dalmeria.i.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppManager {

    public static void installApp(Context context, String apkPath) {
        // The file is shared through a FileProvider whose authority is this app's package name
        // plus ".fileprovider", which must match a provider declared in the manifest.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the receiving installer open the content URI, and NEW_TASK allows a
        // non-activity context to start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launcher entry gives a null intent, and then nothing is started.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}

/*
 * Queries the package manager about installed packages and unparsed APK files. getPackageInfo is
 * the single lookup for installed packages; isInstalled and getInstalledPackageItem build on it,
 * and getInstalledPackageItem turns the result into an AppInfoBean. A missing package gives null
 * rather than an exception.
 */
package com.dalmeria.i.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalmeria.i.bean.AppInfoBean;

import java.io.File;

public class PackageInfoUtils {
    /**
     * Also requests signature data. NameNotFoundException is logged and turned into a null return.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static boolean isInstalled(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        if (info != null) {
            return true;
        }
        return false;
    }

    /**
     * Reads package metadata straight from an APK file at the given path; any exception, or a file
     * that cannot be parsed, yields null.
     */
    public static PackageInfo getUnInstallInfo(Context context, String path) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    /**
     * Returns null when the package is not installed. The signature and sourcePath fields are
     * never set here.
     */
    public static AppInfoBean getInstalledPackageItem(Context context, String targetPackage) {
        PackageInfo info = getPackageInfo(context, targetPackage);
        if (info != null) {
            AppInfoBean bean = new AppInfoBean();
            bean.appIcon = info.applicationInfo.loadIcon(context.getPackageManager());
            bean.appName = info.applicationInfo.loadLabel(context.getPackageManager());
            File file = new File(info.applicationInfo.publicSourceDir);
            // The size is the length of the public source APK file only, and File.length gives 0
            // if that file is missing.
            bean.appSize = file.length();
            // Stores a user-facing Chinese label that says whether the app is on the SD card or on
            // the phone, chosen by the external-storage flag.
            bean.installPath = ((info.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) ? "安装在SD卡上" : "安装在手机上";
            bean.pkg = info.packageName;
            bean.versionName = info.versionName;
            bean.versionCode = info.versionCode;
            return bean;
        }
        return null;
    }
}

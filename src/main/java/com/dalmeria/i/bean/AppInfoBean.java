/*
 * Holds the details of one app package, filled from the package manager, and lets one instance
 * copy part of another instance's fields.
 */
package com.dalmeria.i.bean;

import android.graphics.drawable.Drawable;

public class AppInfoBean extends BaseBean {
    public String pkg;
    public String installPath;
    public Drawable appIcon;
    public CharSequence appName;
    public String versionName;
    public int versionCode;
    public String signature;
    public long appSize;
    public String sourcePath;

    /**
     * Copies only the package, name, icon, size and install path; version name, version code,
     * signature and source path keep their current values.
     */
    public void writeData(AppInfoBean info) {
        pkg = info.pkg;
        appName = info.appName;
        appIcon = info.appIcon;
        appSize = info.appSize;
        installPath = info.installPath;
    }
}

/*
 * Supplies values to the installer classes: the package name whose obb and data trees are
 * targeted, and size strings that InstallerHelper parses.
 */
package com.dalmeria.i.a;

public class I {
    public static String APK_PACKAGE_NAME = "";
    public static final String getHanHuaInfo() {
        //compile
        return "";
        //replace
    }

    public static final String getITotalSize() {
        //compile
        return "29362683";
        //replace
    }

    public static final String getIApkSize() {
        //compile
        return "26364347";
        //replace
    }
}

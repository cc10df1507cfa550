package com.dalmeria.i.a;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The host's part of a run: what a phone gives the installer (storage, permissions, the installer
 * APK with its assets, the packer's meta-data).
 */
public class Host {

    public static final String GAME_PACKAGE = "com.example.game";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Mounted external storage with this much free space; returns its root. */
    public static File storage(long freeBytes) {
        File sdcard = ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int blocks = (int) (freeBytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(sdcard, blocks, blocks, blocks);
        CopyObbHelper.getInstance().stopCopy();
        WelcomeActivity.PACKAGE_NAME_META = "";
        return sdcard;
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** The installer APK: a zip of name, content pairs, served as the app's sourceDir and assets. */
    public static File installerApk(String... entries) throws Exception {
        File apk = File.createTempFile("installer", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        app().getApplicationInfo().sourceDir = apk.getPath();
        ReflectionHelpers.callInstanceMethod(app().getAssets(), "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, apk.getPath()));
        return apk;
    }

    /** The meta-data that the packer sets. */
    public static void metaData(String gamePackageName, String launcherActivity) {
        Bundle metaData = new Bundle();
        metaData.putString("game_package_name", gamePackageName);
        metaData.putString("gamein_launcher_activity", launcherActivity);
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.applicationInfo.metaData = metaData;
    }

    /** Runs the main looper until the condition holds, as unpacking goes on in its own thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

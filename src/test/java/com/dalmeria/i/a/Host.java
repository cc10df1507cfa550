package com.dalmeria.i.a;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.android.externalstorage.ExternalStorageProvider;
import com.dalmeria.core.utils.SdLogHelper;
import com.dalmeria.i.p.DocumentFileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The host's part of a run: what a phone gives the installer (storage, permissions, the installer
 * APK with its assets, the packer's meta-data, other installed packages, the documents provider).
 */
public class Host {

    public static final String GAME_PACKAGE = "com.example.game";
    public static final String OWN_PACKAGE = "com.garnorio.market.myapplication";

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
        // All-files access is an app-op that a phone leaves at its default: not granted.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app().getApplicationInfo().uid, OWN_PACKAGE, AppOpsManager.MODE_DEFAULT);
        // A new process on a phone: no copy running, no meta-data read yet.
        CopyObbHelper.getInstance().stopCopy();
        SdLogHelper.getInstance().close();
        WelcomeActivity.PACKAGE_NAME_META = "";
        return sdcard;
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Storage as the user grants it on Android 11+: all-files access. */
    public static void grantStorage() {
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** A folder that the user picked and granted for reading and writing. */
    public static void grantFolder(Uri tree) {
        app().getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** The installer APK: a zip of name, content pairs, served as the app's sourceDir and assets. */
    public static File installerApk(Object... entries) throws Exception {
        File apk = File.createTempFile("installer", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (int i = 0; i < entries.length; i += 2) {
                byte[] data = entries[i + 1] instanceof byte[] ? (byte[]) entries[i + 1] : ((String) entries[i + 1]).getBytes("UTF-8");
                ZipEntry entry = new ZipEntry((String) entries[i]);
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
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
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(OWN_PACKAGE).applicationInfo.metaData = metaData;
    }

    /** The game installed, with a launcher activity. */
    public static ComponentName installGame() {
        PackageInfo game = new PackageInfo();
        game.packageName = GAME_PACKAGE;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME_PACKAGE;
        shadowOf(app().getPackageManager()).installPackage(game);
        ComponentName launcher = new ComponentName(GAME_PACKAGE, GAME_PACKAGE + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        return launcher;
    }

    /** The device's external-storage documents provider (the stand-in in stubs/). */
    public static void documentsProvider() {
        ProviderInfo info = new ProviderInfo();
        info.authority = DocumentFileUtils.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
    }

    /** Runs the main looper a task at a time until the condition holds, as unpacking goes on in its own thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
    }
}

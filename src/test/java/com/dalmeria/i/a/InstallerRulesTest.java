/*
 * Robolectric tests for the installer's rules: the install-environment check, which folder grants
 * the zip needs, which rows the welcome screen shows, the document-URI helpers, language
 * switching, the asset scan, reading package info from a file and copying bean fields. Each test
 * starts from storage with 1 GiB free, set in setUp. Most tests build an installer APK whose asset
 * paths decide which folders must be granted. The mode is chosen through I.APK_PACKAGE_NAME, and
 * the activity's private members are reached by reflection.
 */
package com.dalmeria.i.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.dalmeria.i.bean.AppInfoBean;
import com.dalmeria.i.p.DocumentFileUtils;
import com.dalmeria.i.utils.PackageInfoUtils;
import com.dalmeria.i.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InstallerRulesTest {

    /**
     * Asset paths inside the installer APK that land in the game's obb and data folders under the
     * storage root.
     */
    private static final String OBB = "assets/sdcard/Android/obb/" + Host.GAME_PACKAGE + "/main.obb";
    private static final String DATA = "assets/sdcard/Android/data/" + Host.GAME_PACKAGE + "/a.dat";

    @Before
    public void setUp() {
        // Besides mounting storage, this resets the copier singleton, the log writer and the
        // cached meta-data, so each test starts as a new process would.
        Host.storage(1L << 30);
    }

    /** checkInstallEnv's outcome: permission, storage, install permission. */
    private static boolean[] checkInstallEnv() {
        // Only onCheckEnv fills the array, in the order permission, storage, install permission;
        // the other callbacks are ignored, and the array is read as soon as the call returns.
        boolean[] outcome = new boolean[3];
        InstallerHelper.checkInstallEnv(Host.app(), new InstallerHelper.OnCheckInstallEnvListener() {
            public void onCheckPermission(boolean isSuccess) {
            }

            public void onCheckInstallPermission(boolean isSuccess) {
            }

            public void onCheckStorage(boolean isSuccess, long needSize, long availableSize) {
            }

            public void onCheckEnv(boolean permission, boolean storage, boolean installPermission) {
                outcome[0] = permission;
                outcome[1] = storage;
                outcome[2] = installPermission;
            }
        });
        return outcome;
    }

    @Test
    public void checkInstallEnvNeedsAStorageGrantAndRoomForTheTotalSize() throws Exception {
        // With its own package as the APK package and only an obb asset, no folder grant is
        // involved: install permission and storage (1 GiB free) pass, and the permission flag
        // fails until the grant below.
        I.APK_PACKAGE_NAME = Host.OWN_PACKAGE;
        Host.installerApk(OBB, "obb");
        assertArrayEquals(new boolean[]{false, true, true}, checkInstallEnv());
        // The runtime grant of older versions still counts on Android 11+.
        Host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertArrayEquals(new boolean[]{true, true, true}, checkInstallEnv());
        // Free space 4096 bytes below the total asset size makes the storage flag fail; grants
        // made earlier survive the storage reset, so the permission flag stays true.
        Host.storage(Long.parseLong(I.getITotalSize()) - 4096);
        assertArrayEquals(new boolean[]{true, false, true}, checkInstallEnv());
    }

    @Test
    public void checkInstallEnvInOrgModeNeedsTheGrantOfEachFolderThatTheZipFills() throws Exception {
        Host.grantStorage();
        // Using the game's package switches to the mode where the third flag tells whether every
        // folder the zip fills has been granted.
        I.APK_PACKAGE_NAME = Host.GAME_PACKAGE;
        Host.installerApk(OBB, "obb", DATA, "data");
        Host.grantFolder(DocumentFileUtils.OBB_URI);
        // Obb and data assets with only the obb folder granted: false.
        assertFalse(checkInstallEnv()[2]);
        Host.installerApk(OBB, "obb");
        // With only obb assets, the obb grant is enough.
        assertTrue(checkInstallEnv()[2]);
        Host.installerApk(DATA, "data");
        // With only data assets and no data grant, the flag stays false until the data grant
        // below.
        assertFalse(checkInstallEnv()[2]);
        Host.grantFolder(DocumentFileUtils.DATA_URI);
        assertTrue(checkInstallEnv()[2]);
    }

    @Test
    public void folderRowsShowOnlyTheFoldersThatTheZipFills() throws Exception {
        // The meta-data names the game, so the activity checks the game's folders.
        Host.metaData(Host.GAME_PACKAGE, null);
        Host.installerApk(OBB, "obb");
        Host.grantFolder(DocumentFileUtils.OBB_URI);
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        // An obb-only zip with the obb folder granted passes, and the obb row is the one shown.
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(activity, "checkAndroidDataPermission"));
        assertEquals(View.VISIBLE, ReflectionHelpers.<View>getField(activity, "mObbPermissionLayout").getVisibility());
        assertEquals(View.GONE, ReflectionHelpers.<View>getField(activity, "mDataPermissionLayout").getVisibility());

        // Swapping in a data-only zip changes the answer on the same activity, so the check
        // rereads the assets on each call; now the data row shows and the obb row hides.
        Host.installerApk(DATA, "data");
        assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(activity, "checkAndroidDataPermission"));
        assertEquals(View.GONE, ReflectionHelpers.<View>getField(activity, "mObbPermissionLayout").getVisibility());
        assertEquals(View.VISIBLE, ReflectionHelpers.<View>getField(activity, "mDataPermissionLayout").getVisibility());

        // With the cached meta-data emptied, the check passes and the Android 11 row is hidden.
        WelcomeActivity.PACKAGE_NAME_META = "";
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(activity, "checkAndroidDataPermission"));
        assertEquals(View.GONE, ReflectionHelpers.<View>getField(activity, "mAndroid11PermissionLayout").getVisibility());
    }

    @Test
    public void documentFileUtilsUriRules() {
        String root = DocumentFileUtils.root;
        // root plus the path maps to the same tree URI constant with or without a leading slash.
        assertEquals(DocumentFileUtils.DATA_URI, DocumentFileUtils.buildSDCardUri(root + "Android/data"));
        assertEquals(DocumentFileUtils.OBB_URI, DocumentFileUtils.buildSDCardUri(root + "/Android/obb"));
        // A tree URI of the external storage provider maps back to the path under root.
        assertEquals(root + "Android/data", DocumentFileUtils.changeUriToPath(DocumentFileUtils.DATA_URI));
        // URIs of other authorities come back as their decoded text, with %20 turned into a space.
        assertEquals("content://other/a b", DocumentFileUtils.changeUriToPath(Uri.parse("content://other/a%20b")));
        // getName gives the last path segment, and a trailing slash gives an empty name.
        assertEquals("data", DocumentFileUtils.getName(DocumentFileUtils.DATA_URI));
        assertEquals("", DocumentFileUtils.getName(Uri.parse("content://other/dir/")));

        // A grant counts for its own tree only, not for a folder under it.
        Host.grantFolder(DocumentFileUtils.ROOT_URI);
        assertFalse(DocumentFileUtils.isGrant(Host.app(), DocumentFileUtils.OBB_URI_STR));
        Host.grantFolder(DocumentFileUtils.OBB_URI);
        assertTrue(DocumentFileUtils.isGrant(Host.app(), DocumentFileUtils.OBB_URI_STR));
    }

    @Test
    public void shiftLanguageKeepsChineseForZhAndFallsBackToTheTextWithoutATranslation() {
        // Under the default English locale, Chinese text is swapped for its translation, and text
        // without one is returned unchanged.
        assertEquals("Tips", StringUtils.shiftLanguage(Host.app(), "提示"));
        assertEquals("没有译文", StringUtils.shiftLanguage(Host.app(), "没有译文"));
        // With a zh locale, here with the Taiwan region, the Chinese text is kept.
        RuntimeEnvironment.setQualifiers("zh-rTW");
        assertEquals("提示", StringUtils.shiftLanguage(Host.app(), "提示"));
    }

    @Test
    public void initCollectsEveryAssetFileUnderSdcard() throws Exception {
        // Entries outside assets/sdcard, such as the ccdata json, are left out.
        Host.installerApk("assets/sdcard/Android/obb/g/main.obb", "obb", "assets/sdcard/Android/data/g/files/a.dat", "data",
                "assets/ccdata/data.json", "{}");
        InstallerHelper.init(Host.app());
        // Paths lose the assets/ prefix, and the data file comes first although the zip lists the
        // obb file first.
        assertEquals(Arrays.asList("sdcard/Android/data/g/files/a.dat", "sdcard/Android/obb/g/main.obb"), InstallerHelper.sObbAssetPath);
    }

    @Test
    public void unInstallInfoIsReadFromAnApkFileAndIsNullForAnythingElse() throws Exception {
        // The app's packaged resources file is parsed as an APK, giving the package name and first
        // activity from its manifest.
        PackageInfo info = PackageInfoUtils.getUnInstallInfo(Host.app(), "target/resources.ap_");
        assertEquals(Host.OWN_PACKAGE, info.packageName);
        assertEquals(WelcomeActivity.class.getName(), info.activities[0].name);
        File notAnApk = File.createTempFile("text", ".apk");
        Files.write(notAnApk.toPath(), "text".getBytes());
        // A file named .apk that is not an archive yields null instead of an exception.
        assertNull(PackageInfoUtils.getUnInstallInfo(Host.app(), notAnApk.getPath()));
    }

    @Test
    public void writeDataCopiesTheListedFieldsOnly() {
        AppInfoBean from = new AppInfoBean();
        from.pkg = "p";
        from.appName = "n";
        from.appSize = 5;
        from.installPath = "i";
        from.versionName = "2.0";
        AppInfoBean to = new AppInfoBean();
        to.versionName = "1.0";
        to.writeData(from);
        // pkg, appName, appSize and installPath are copied, while versionName keeps the target's
        // 1.0.
        assertEquals("p" + "n" + 5 + "i" + "1.0", to.pkg + to.appName + to.appSize + to.installPath + to.versionName);
    }
}

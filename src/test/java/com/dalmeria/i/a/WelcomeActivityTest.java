package com.dalmeria.i.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dalmeria.i.p.DocumentFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static final String OBB = "assets/sdcard/Android/obb/" + Host.GAME_PACKAGE + "/main.1." + Host.GAME_PACKAGE + ".obb";
    private static final String DATA = "assets/sdcard/Android/data/" + Host.GAME_PACKAGE + "/files/save/slot.dat";

    private File sdcard;

    @Before
    public void setUp() {
        sdcard = Host.storage(1L << 30);
    }

    private static String text(Activity activity, String field) {
        return ((TextView) ReflectionHelpers.getField(activity, field)).getText().toString();
    }

    private static boolean shown(Activity activity, String field) {
        return ((View) ReflectionHelpers.getField(activity, field)).getVisibility() == View.VISIBLE;
    }

    private static void tap(Activity activity, String field) {
        ((View) ReflectionHelpers.getField(activity, field)).performClick();
    }

    private static void tapRow(Activity activity, String labelField) {
        ((View) ((TextView) ReflectionHelpers.getField(activity, labelField)).getParent()).performClick();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startShowsGameNameAndVersionSize() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals("My Application", text(activity, "mGameNameTV"));
        assertEquals("1.0 / 25.1M", text(activity, "mVersionSizeTV"));
    }

    @Test
    public void promotionTypeOneShowsTextsAndLogo() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        Host.installerApk("assets/ccdata/data.json",
                "{\"type\":1,\"promotionAppName\":\"Promo\",\"topPromotion\":\"Top\",\"bottomPromotion\":\"Bottom\"}",
                "assets/ccdata/logo.png", png, "assets/ccdata/game.png", png);
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        assertTrue(shown(activity, "topCCPromotionTV") && shown(activity, "mPromotionIV"));
        assertEquals("Promo", text(activity, "topCCPromotionTV"));
        assertEquals("Top", text(activity, "mPromotionTopTV"));
        assertEquals("Bottom", text(activity, "mPromotionBottomTV"));
    }

    @Test
    public void promotionTypeZeroHidesThem() throws Exception {
        Host.installerApk("assets/ccdata/data.json", "{\"type\":0,\"topPromotion\":\"Top\"}");
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        assertTrue(!shown(activity, "topCCPromotionTV") && !shown(activity, "mPromotionIV"));
        assertTrue(!shown(activity, "mPromotionTopTV") && !shown(activity, "mPromotionBottomTV"));
    }

    @Test
    public void environmentCheckShowsWhatIsMissing() throws Exception {
        Host.storage(1 << 20);
        Host.metaData(Host.GAME_PACKAGE, null);
        Host.installerApk("assets/infoplay", "apk", OBB, "obb", DATA, "data");
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals("If no, click to enable permission", text(activity, "mPermissionExternalStorageStatusTV"));
        assertEquals("28.0M/current remaining1.0M", text(activity, "mStorageSizeTV"));
        assertTrue(shown(activity, "mObbPermissionLayout") && shown(activity, "mDataPermissionLayout"));
        assertEquals("Not authorized, click Authorize", text(activity, "mObbPermissionStatusTV"));
        assertEquals("Not authorized, click Authorize", text(activity, "mDataPermissionStatusTV"));
        assertEquals("Please enable read and write permissions on the SD card, otherwise the game cannot be decompressed and installed.",
                text(activity, "mDescTV"));
        assertEquals("Recheck", text(activity, "mInstallBtn"));

        Host.grantStorage();
        tap(activity, "mInstallBtn");
        assertEquals("Opened", text(activity, "mPermissionExternalStorageStatusTV"));
        assertEquals("The current storage space is insufficient.Please clean up the mobile phone space.", text(activity, "mDescTV"));
    }

    @Test
    public void storagePermissionIsAskedForAndADenialLeadsToTheAppSettings() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        tapRow(activity, "mPermissionExternalStorageTV");
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.intent.getAction());
        Host.grantStorage();
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("Opened", text(activity, "mPermissionExternalStorageStatusTV"));

        activity.onRequestPermissionsResult(request.requestCode, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{-1});
        ReflectionHelpers.<View>getField(ShadowDialog.getLatestDialog(), "mSureBtn").performClick();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(request.requestCode, settings.requestCode);
    }

    @Test
    public void folderPickerResultIsKeptAndTheCheckRunsAgain() throws Exception {
        Host.grantStorage();
        Host.metaData(Host.GAME_PACKAGE, null);
        Host.installerApk("assets/infoplay", "apk", OBB, "obb", DATA, "data");
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        tapRow(activity, "mObbPermissionTV");
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(3000, picker.requestCode);
        // Cancelled: the picker gives no result intent, and the folder stays not granted.
        shadow.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Not authorized, click Authorize", text(activity, "mObbPermissionStatusTV"));
        tapRow(activity, "mObbPermissionTV");
        picker = shadow.getNextStartedActivityForResult();
        Intent result = new Intent().setData(DocumentFileUtils.OBB_URI)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, result);
        assertTrue(DocumentFileUtils.isGrant(activity, DocumentFileUtils.OBB_URI_STR));
        assertEquals("Authorized", text(activity, "mObbPermissionStatusTV"));
        assertEquals("Not authorized, click Authorize", text(activity, "mDataPermissionStatusTV"));
    }

    @Test
    public void ownPackageModeUnpacksApkObbAndDataThenStartsTheInstall() throws Exception {
        Host.grantStorage();
        Host.installerApk("assets/infoplay", "apk", OBB, "obb",
                "assets/sdcard/Android/data/" + Host.OWN_PACKAGE + "/files/save/slot.dat", "data");
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(ShadowLog.getLogsForTag("InstallerActivity").stream()
                .anyMatch(log -> log.msg.equals("showDesc desc:Unpacking installation package,progress0%")));

        assertEquals("apk", read(new File(activity.getExternalCacheDir(), "APK/infoplay.apk")));
        assertEquals("obb", read(new File(activity.getObbDir(), "main.1." + Host.OWN_PACKAGE + ".obb")));
        File ownData = activity.getExternalFilesDir(null).getParentFile();
        assertEquals("data", read(new File(ownData, "files/save/slot.dat")));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(read(new File(sdcard, "installer_log.txt")).contains("InstallerActivity: onCopyEnd apkPath:"));

        // A later unpack, after this one has ended, runs again.
        new File(activity.getExternalCacheDir(), "APK/infoplay.apk").delete();
        CopyObbHelper.getInstance().startCopy(activity, false);
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("apk", read(new File(activity.getExternalCacheDir(), "APK/infoplay.apk")));
    }

    @Test
    public void orgModeOnAndroid11UnpacksThroughTheDocumentsProvider() throws Exception {
        Host.grantStorage();
        Host.documentsProvider();
        Host.metaData(Host.GAME_PACKAGE, null);
        Host.installerApk("assets/infoplay", "apk", OBB, "obb", DATA, "data");
        Host.grantFolder(DocumentFileUtils.OBB_URI);
        Host.grantFolder(DocumentFileUtils.DATA_URI);
        // The second start unpacks over the files of the first.
        for (int start = 0; start < 2; start++) {
            ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
            WelcomeActivity activity = controller.get();
            Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

            assertEquals("obb", read(new File(sdcard, OBB.substring("assets/sdcard/".length()))));
            assertEquals("data", read(new File(sdcard, DATA.substring("assets/sdcard/".length()))));
            assertEquals("[slot.dat]", Arrays.toString(new File(sdcard, DATA.substring("assets/sdcard/".length())).getParentFile().list()));
            assertEquals("apk", read(new File(activity.getExternalCacheDir(), "APK/infoplay.apk")));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void brokenZipShowsDecompressionFailedAndReUnzipUnpacksAgain() throws Exception {
        Host.grantStorage();
        File apk = Host.installerApk("assets/infoplay", "GAME-APK");
        byte[] good = Files.readAllBytes(apk.toPath());
        Files.write(apk.toPath(), new String(good, StandardCharsets.ISO_8859_1).replace("GAME-APK", "GAME-APX").getBytes(StandardCharsets.ISO_8859_1));
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        Host.waitFor(() -> text(activity, "mInstallBtn").equals("Re Unzip"));
        assertEquals("Decompression failed. Please try again", text(activity, "mDescTV"));

        Files.write(apk.toPath(), good);
        tap(activity, "mInstallBtn");
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("GAME-APK", read(new File(activity.getExternalCacheDir(), "APK/infoplay.apk")));
    }

    @Test
    public void installIntentStartsAndOnResumeManualInstallStartsItAgain() throws Exception {
        // Org mode, then own-package mode, where the game's package (the app's own) is always installed.
        for (String gamePackage : new String[]{Host.GAME_PACKAGE, null}) {
            Host.storage(1L << 30);
            Host.grantStorage();
            Host.metaData(gamePackage, null);
            Host.installerApk("assets/infoplay", "apk");
            ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
            WelcomeActivity activity = controller.get();
            Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("content", install.getData().getScheme());
            assertTrue(install.getData().getPath().endsWith("infoplay.apk"));
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

            controller.pause().resume();
            assertEquals("Game installation... You can also manually install.", text(activity, "mDescTV"));
            assertEquals("Manual Install", text(activity, "mInstallBtn"));
            tap(activity, "mInstallBtn");
            assertEquals(install.getData(), shadowOf(activity).getNextStartedActivity().getData());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void packageAddedForTheGameOffersToOpenIt() {
        Host.metaData(Host.GAME_PACKAGE, null);
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        ComponentName launcher = Host.installGame();
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + Host.GAME_PACKAGE)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("You have successfully installed the game, Have a nice game.", text(activity, "mDescTV"));
        assertEquals("Open the game", text(activity, "mInstallBtn"));
        tap(activity, "mInstallBtn");
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void alreadyInstalledGameOffersOpenOrUninstall() throws Exception {
        Host.grantStorage();
        Host.metaData(Host.GAME_PACKAGE, null);
        Host.installerApk("assets/infoplay", "apk");
        ComponentName launcher = Host.installGame();
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals("Tips", ReflectionHelpers.<TextView>getField(ShadowDialog.getLatestDialog(), "mTitleTV").getText().toString());
        ReflectionHelpers.<View>getField(ShadowDialog.getLatestDialog(), "mSureBtn").performClick();
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());

        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        TextView uninstall = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mCancelBtn");
        assertEquals("Uninstall the previous version", uninstall.getText().toString());
        uninstall.performClick();
        Intent delete = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Host.GAME_PACKAGE, delete.getData().getSchemeSpecificPart());
        controller.pause().resume();
        assertEquals("Manual Install", text(controller.get(), "mInstallBtn"));
        tap(controller.get(), "mInstallBtn");
        Host.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    private static final String OWN_OBB = "main.1." + Host.OWN_PACKAGE + ".obb";

    /** Auto-start mode, the installer carrying an OBB of the own package. */
    private static void autoStartInstaller() throws Exception {
        Host.grantStorage();
        Host.metaData(null, "com.example.GameActivity");
        Host.installerApk("assets/sdcard/Android/obb/" + Host.OWN_PACKAGE + "/" + OWN_OBB, "obb");
    }

    @Test
    public void autoStartStartsTheLauncherWhenTheObbIsInPlace() throws Exception {
        autoStartInstaller();
        File obb = new File(Host.app().getObbDir(), OWN_OBB);
        obb.getParentFile().mkdirs();
        Files.write(obb.toPath(), "OBB".getBytes());
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        assertTrue(shown(activity, "mWelcomeLayout"));
        assertEquals("My Application", text(activity, "mWelcomeGameNameTV"));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("com.example.GameActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoStartUnpacksFirstWhenTheObbIsMissing() throws Exception {
        autoStartInstaller();
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        Host.waitFor(activity::isFinishing);
        assertEquals("obb", read(new File(activity.getObbDir(), OWN_OBB)));
        assertEquals("com.example.GameActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void textsAreChineseForZhAndEnglishOtherwise() {
        WelcomeActivity english = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals("Read and write permission of the SD card", text(english, "mPermissionExternalStorageTV"));
        RuntimeEnvironment.setQualifiers("zh");
        WelcomeActivity chinese = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals("SD卡读写权限", text(chinese, "mPermissionExternalStorageTV"));
        assertEquals("重新检测", text(chinese, "mInstallBtn"));
    }
}

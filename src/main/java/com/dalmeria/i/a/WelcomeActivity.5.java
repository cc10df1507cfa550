package com.dalmeria.i.a;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalmeria.core.utils.Logger;
import com.dalmeria.core.utils.PermissionsHelper;
import com.dalmeria.core.utils.SdLogHelper;
import com.dalmeria.core.widget.CustomDialog;
import com.dalmeria.i.p.DocumentFileUtils;
import com.dalmeria.i.utils.AppManager;
import com.dalmeria.i.utils.PackageInfoUtils;
import com.dalmeria.i.utils.StringUtils;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.lingala.zip4j.model.FileHeader;

public class WelcomeActivity extends Activity implements InstallerHelper.OnCheckInstallEnvListener, CopyObbHelper.onCopyProgressListener {
    private RelativeLayout mWelcomeLayout;
    private PackageReceiver mPackageReceiver;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private WelcomeActivity mActivity;
    private String mGamePackageName = "";
    private String mLauncherActivity;
    private String mApkPath = "";
    private PermissionsHelper mPermissionsHelper;
    private boolean mUninstallOld = false;
    private boolean mInstallNew = false;
    private boolean mCoverInstall = false;
    private boolean mCopyEnd = false;

    private void hideWelcomeLayout() {
        if (mWelcomeLayout != null) {
            mWelcomeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckEnv(boolean permission, boolean memory, boolean android_data_permission) {
        if (!permission || !memory || !android_data_permission) {
            changeButtonStyle(1);
        }

        if (!permission) {
            showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "\u8bf7\u5f00\u542fSD\u5361\u8bfb\u5199\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u89e3\u538b\u5b89\u88c5\u6e38\u620f~"));
            if (!isInstall()) {
                hideWelcomeLayout();
            }
        } else if (!memory) {
            showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "\u5f53\u524d\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u5148\u6e05\u7406\u624b\u673a\u7a7a\u95f4~"));
        } else if (!android_data_permission) {
            checkAndroidDataPermission();
        } else if (isOrgGameInstaller()) {
            PackageInfo packageInfo = PackageInfoUtils.getPackageInfo(mActivity, mGamePackageName);
            if (packageInfo != null) {
                showDesc(null);
                handleShowDialogForAppInstalled();
            } else {
                CopyObbHelper.getInstance().setOnCopyProgressListener(mActivity).startCopy(mActivity, isOrgGameInstaller());
            }
        } else {
            if (isInstall()) {
                startInstall();
            } else {
                boolean[] check_files = CopyObbHelper.checkAndroid11File(this);
                if (!check_files[0]) {
                    if (mCopyEnd) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startGame();
                            }
                        }, 1000);
                    } else {
                        startInstall();
                    }
                } else {
                    /*
                        Android11,检测obb目录下和obb包内的文件是否一致
                     */
                    File obbDir = getObbDir();
                    File[] obbFiles = obbDir.listFiles();
                    if (obbFiles == null || obbFiles.length == 0) {
                        startInstall();
                    } else {
                        try {
                            Map<String, FileHeader> fileNames = CopyObbHelper.getOBBFiles(this);
                            if (fileNames.isEmpty()) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startGame();
                                    }
                                }, 1000);
                            } else {
                                /*
                                    检测文件大小是否相同
                                 */
                                long total_size1 = 0;
                                for (File file : obbFiles) {
                                    if (fileNames.containsKey(file.getName())) {
                                        total_size1 += file.length();
                                    }
                                }

                                long total_size2 = 0;
                                Collection<FileHeader> values = fileNames.values();
                                Iterator<FileHeader> iterator = values.iterator();
                                while (iterator.hasNext()) {
                                    FileHeader fileHeader = iterator.next();
                                    total_size2 += fileHeader.getUncompressedSize();
                                }

                                if (total_size1 == total_size2) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startGame();
                                        }
                                    }, 1000);
                                } else {
                                    startInstall();
                                }
                            }
                        } catch(Exception e) {
                            startInstall();
                        }
                    }
                }
            }
        }
    }

    private void startInstall() {
        hideWelcomeLayout();
        CopyObbHelper.getInstance().setOnCopyProgressListener(mActivity).startCopy(mActivity, isOrgGameInstaller());
    }

    @Override
    public void onCopyStart(long totalSize) {
        Logger.d("InstallerActivity", "onCopyStart totalSize:" + totalSize);
        SdLogHelper.getInstance().writeLog("InstallerActivity", "onCopyStart totalSize:" + totalSize);
    }

    @Override
    public void onCopyProgress(long copySize, long totalSize) {
        int percent = (int) ((copySize * 100.f) / totalSize);
        String desc = String.format(Locale.getDefault(), "%s%d%%", StringUtils.shiftLanguage(this, "\u6b63\u5728\u89e3\u538b\u5b89\u88c5\u5305\uff0c\u8fdb\u5ea6"), percent);
        showDesc(desc);
    }

    @Override
    public void onCopyFail() {
        Logger.d("InstallerActivity", "onCopyFail");
        SdLogHelper.getInstance().writeLog("InstallerActivity", "onCopyFail");
        mCoverInstall = false;
        showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "\u89e3\u538b\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5"));
        changeButtonStyle(4);
    }

    @Override
    public void onCopyEnd(String apkPath) {
        Logger.d("InstallerActivity", "onCopyEnd apkPath:" + apkPath);
        SdLogHelper.getInstance().writeLog("InstallerActivity", "onCopyEnd apkPath:" + apkPath);
        if (!TextUtils.isEmpty(apkPath)) {
            mApkPath = apkPath;
            mCopyEnd = true;
            mInstallNew = true;
            showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "\u6b63\u5728\u5b89\u88c5\u6e38\u620f\u4e2d\uff0c\u8bf7\u7a0d\u540e..."));
            AppManager.installApp(mActivity, apkPath);
        } else {
            if (!isInstall()) {
                startGame();
            }
        }
    }

    private void startGame() {
        try {
            Intent intent = new Intent();
            intent.setClassName(this, mLauncherActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("InstallerActivity", "onActivityResult"+requestCode);
        if (requestCode == 1299) {
            checkInstallEnv();
        }
        if (requestCode == 2000) {
            checkInstallEnv();
        }
        if (requestCode == 3000) {
            DocumentFileUtils.onActivityResult(this, requestCode, data, new Runnable() {
                @Override
                public void run() {
                    checkInstallEnv();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(mPermissionsHelper != null) {
            mPermissionsHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("InstallerActivity", "onResume");
        if (mUninstallOld) {
            Logger.d("InstallerActivity", "onResume mUninstallOld");
            mUninstallOld = false;
            showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "\u73af\u5883\u68c0\u6d4b\u6b63\u5e38\uff0c\u8bf7\u70b9\u51fb\u4e0b\u65b9\u6309\u94ae\u8fdb\u884c\u5b89\u88c5~"));
            changeButtonStyle(5);
        } else if (mInstallNew) {
            Logger.d("InstallerActivity", "onResume mInstallNew");
            if (!PackageInfoUtils.isInstalled(mActivity, mGamePackageName) || mCoverInstall) {
                showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "\u6e38\u620f\u5b89\u88c5\u4e2d...\u60a8\u4e5f\u53ef\u4ee5\u624b\u52a8\u5b89\u88c5~"));
                changeButtonStyle(5);
            }
            mInstallNew = false;
            mCoverInstall = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("InstallerActivity", "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CopyObbHelper.getInstance().stopCopy();
        if (mPackageReceiver != null) {
            unregisterReceiver(mPackageReceiver);
        }
        SdLogHelper.getInstance().close();
    }

    public class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d("InstallerActivity", "PackageReceiver action:" + action);
            String packageName = intent.getData().getSchemeSpecificPart();
            Logger.d("InstallerActivity", "PackageReceiver packageName:" + packageName);
            if (!packageName.equals(mGamePackageName)) {
                return;
            }
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                mCoverInstall = false;
                showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "\u60a8\u5df2\u6210\u529f\u5b89\u88c5\u6e38\u620f\uff0c\u795d\u60a8\u6e38\u620f\u6109\u5feb~"));
                changeButtonStyle(3);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {

            }
        }
    }

    /*
        弹出提示框，此应用已安装过
     */
    private void handleShowDialogForAppInstalled() {
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setTitle(StringUtils.shiftLanguage(this, "\u63d0\u793a"))
                .setContent(StringUtils.shiftLanguage(WelcomeActivity.this, "\u60a8\u5df2\u5b89\u88c5\u8be5\u6e38\u620f\uff0c\u70b9\u51fb\u201c\u6253\u5f00\u201d\u5373\u53ef\u8fdb\u5165\u6e38\u620f\uff0c\u82e5\u60f3\u91cd\u7f6e\u6e38\u620f\u8fdb\u5ea6\uff0c\u53ef\u9009\u62e9\u5378\u8f7d\u65e7\u7248\u672c\u518d\u5b89\u88c5\u65b0\u7248\uff5e"))
                .setCancelBtnText(StringUtils.shiftLanguage(WelcomeActivity.this, "\u5378\u8f7d\u65e7\u7248\u672c"))
                .setSureBtnText(StringUtils.shiftLanguage(WelcomeActivity.this, "\u6253\u5f00"))
                .setCancelBtnTextColor(Color.parseColor("#323E4F"))
                .setSureBtnTextColor(Color.parseColor("#323E4F"))
                .setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUninstallOld = true;
                        AppManager.uninstallApp(mActivity, mGamePackageName);
                    }
                })
                .setOnSureListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppManager.openApp(mActivity, mGamePackageName);
                    }
                })
                .build();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            CharSequence appName = packageManager.getApplicationLabel(applicationInfo);
            return String.valueOf(appName);
        } catch (Throwable e) {
        }
        return null;
    }
}

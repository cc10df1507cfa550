package com.dalmeria.i.a;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalmeria.core.utils.PermissionsHelper;
import com.dalmeria.i.view.roundedimageview.RoundedImageView;

public class WelcomeActivity extends Activity implements
        InstallerHelper.OnCheckInstallEnvListener , CopyObbHelper.onCopyProgressListener {
    private static final String TAG = "InstallerActivity";

    private static final int REQUEST_CODE_INSTALL_PACKAGE = 2000;


    // buttonType
    private static final int TYPE_NONE = 0;
    private static final int TYPE_RECHECK = 1;//重新检测
    private static final int TYPE_REINSTALL = 2;//重新安装
    private static final int TYPE_OPEN = 3;//打开游戏
    private static final int TYPE_RECOPY = 4;//重新copy
    private static final int TYPE_INSTALL_SELF = 5; //自己安装
    private static final int TYPE_PROMOTION = 6;


    private PackageReceiver mPackageReceiver;
    private TextView mStorageTV;
    private PermissionsHelper mPermissionsHelper;


    private Handler mHandler = new Handler(Looper.getMainLooper());

    private WelcomeActivity mActivity;


    //UI element
    private TextView mWelcomeGameNameTV;
    private TextView mGameNameTV;
    private TextView mDescTV;

    private TextView mStorageSizeTV;
    private TextView mVersionSizeTV;

    private TextView mPermissionExternalStorageTV;
    private TextView mPermissionExternalStorageStatusTV;
    private TextView mDataPermissionTV;
    private TextView mDataPermissionStatusTV;
    private TextView mObbPermissionTV;
    private TextView mObbPermissionStatusTV;

    private TextView mPromotionTopTV;
    private TextView mPromotionBottomTV;
    private TextView topCCPromotionTV;
    private ImageView mPromotionIV;

    private Button mInstallBtn;

    private RoundedImageView mGameIconIV;
    private RoundedImageView mWelcomeIconIV;

    private RelativeLayout mWelcomeLayout;

    int mButtonType =  TYPE_NONE;

    private LinearLayout mAndroid11PermissionLayout;
    private LinearLayout mDataPermissionLayout;
    private LinearLayout mObbPermissionLayout;

    private ImageView mHeaderBgIV;
    private ImageView mCircleBorderIV;
    private String mLauncherActivity;

    public static String PACKAGE_NAME_META="";

    private String mGamePackageName ="";
    private String mApkPath = "";
    private boolean mUninstallOld = false;
    private boolean mInstallNew = false;

    private boolean mCoverInstall = false; //覆盖安装

    private boolean mCopyEnd =false;

    private boolean mExistGameConfig =true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();

        initView();

    }

    /**
     * 初始化：读取 meta-data
     */
    private void init() {
        try {
            ApplicationInfo applicationInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            mLauncherActivity = applicationInfo.metaData.getString("gamein_launcher_activity");
            PACKAGE_NAME_META = applicationInfo.metaData.getString("game_package_name");
        } catch (Exception e) {

        }
    }

    /**
     * 是否有安装界面 true：没有   false：有安装界面
     */
    private boolean isInstall() {
        boolean isAutoStart = TextUtils.isEmpty(mLauncherActivity);
        return isAutoStart;
    }


    /**
     * 原生游戏方式安装
     * @return true  属于原生游戏方式安装  false 不属于
     */
    private boolean isOrgGameInstaller() {
        return !TextUtils.isEmpty(PACKAGE_NAME_META);
    }


}

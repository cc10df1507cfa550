/*
 * Runs a game installer screen: it reads manifest meta-data to pick the target package and an
 * optional launcher activity, builds the whole layout in code, and asks InstallerHelper to check
 * storage permission, free space and, on Android 11+, OBB/data folder access. The check results
 * come back through the listener methods of this class, which update the status rows and then
 * either launch the bundled launcher activity, open an installed game, or hand off to
 * CopyObbHelper to extract files. Copy callbacks, package broadcasts and onResume share the flags
 * mCopyEnd, mInstallNew, mCoverInstall and mUninstallOld to decide what to show after the system
 * installer or uninstaller returns. The single bottom button's action is chosen by mButtonType,
 * which changeButtonStyle sets.
 */
package com.dalmeria.i.a;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalmeria.core.utils.DisplayUtils;
import com.dalmeria.core.utils.Logger;
import com.dalmeria.core.utils.PermissionsHelper;
import com.dalmeria.core.utils.SdLogHelper;
import com.dalmeria.core.utils.ToolsUtils;
import com.dalmeria.core.widget.CustomButton;
import com.dalmeria.core.widget.CustomDialog;
import com.dalmeria.i.bean.AppInfoBean;
import com.dalmeria.i.bean.ResourceBean;
import com.dalmeria.i.p.DocumentFileUtils;
import com.dalmeria.i.utils.AppManager;
import com.dalmeria.i.utils.AssetsUtil;
import com.dalmeria.i.utils.PackageInfoUtils;
import com.dalmeria.i.utils.StringUtils;
import com.dalmeria.i.view.roundedimageview.Corner;
import com.dalmeria.i.view.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import net.lingala.zip4j.model.FileHeader;

/**
 * Acts as the listener for both the environment check and the copy progress, so every result from
 * InstallerHelper and CopyObbHelper lands on this activity and drives its UI.
 */
public class WelcomeActivity extends Activity implements
        InstallerHelper.OnCheckInstallEnvListener , CopyObbHelper.onCopyProgressListener {
    /**
     * Log tag used by Logger and by the SD-card log written through SdLogHelper.
     */
    private static final String TAG = "InstallerActivity";

    private static final int REQUEST_CODE_INSTALL_PACKAGE = 2000;


    // buttonType
    private static final int TYPE_NONE = 0;
    /**
     * Button modes stored in mButtonType; the click handler in initView acts only on RECHECK,
     * OPEN, RECOPY and INSTALL_SELF, and changeButtonStyle shows the button only for those four.
     */
    private static final int TYPE_RECHECK = 1;//重新检测
    private static final int TYPE_REINSTALL = 2;//重新安装
    private static final int TYPE_OPEN = 3;//打开游戏
    private static final int TYPE_RECOPY = 4;//重新copy
    private static final int TYPE_INSTALL_SELF = 5; //自己安装
    private static final int TYPE_PROMOTION = 6;


    /**
     * Registered in initView and unregistered in onDestroy; it switches the button to "open" once
     * the target package is added.
     */
    private PackageReceiver mPackageReceiver;
    private TextView mStorageTV;
    private PermissionsHelper mPermissionsHelper;


    /**
     * Main-looper handler used only to delay startGame by one second, so the calls run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set to this in initView before any method that passes it on; click listeners and helper
     * calls use it instead of this.
     */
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

    /**
     * Current button action, read when the button is clicked; package-private and set only through
     * changeButtonStyle.
     */
    int mButtonType =  TYPE_NONE;

    private LinearLayout mAndroid11PermissionLayout;
    private LinearLayout mDataPermissionLayout;
    private LinearLayout mObbPermissionLayout;

    private ImageView mHeaderBgIV;
    private ImageView mCircleBorderIV;
    /**
     * Class name of the game activity to launch in this package; null when the meta-data key is
     * absent, which makes isInstall return true.
     */
    private String mLauncherActivity;

    /**
     * Static, so its value is shared by every instance and outlives the activity; init overwrites
     * it from meta-data each time.
     */
    public static String PACKAGE_NAME_META="";

    /**
     * Package that is installed, checked and opened: the meta-data package in the separate-game
     * mode, otherwise this app's own package.
     */
    private String mGamePackageName ="";
    /**
     * Path of the extracted APK from onCopyEnd; empty until an extraction has produced one, which
     * the INSTALL_SELF click uses to decide whether to extract first.
     */
    private String mApkPath = "";
    /**
     * Set when the user chooses uninstall in the "already installed" dialog; onResume consumes it
     * once to offer manual install.
     */
    private boolean mUninstallOld = false;
    /**
     * Set after the system installer is launched in onCopyEnd; onResume consumes it once, after
     * the user returns from that installer.
     */
    private boolean mInstallNew = false;

    /**
     * True when the install request targets a package that was already installed; cleared on copy
     * failure, on the package-added broadcast and after onResume handles mInstallNew.
     */
    private boolean mCoverInstall = false; //覆盖安装

    /**
     * Becomes true only when onCopyEnd gets a non-empty APK path; onCheckEnv uses it to go
     * straight to the game instead of extracting again.
     */
    private boolean mCopyEnd =false;

    private boolean mExistGameConfig =true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initView, because initView uses mLauncherActivity (through isInstall) to
        // decide whether to add the welcome overlay.
        init();

        initView();

    }

    /**
     * 初始化：读取 meta-data
     */
    private void init() {
        try {
            // Meta-data is read from this app's own manifest; if the bundle or a key is missing,
            // the exception is swallowed and the fields keep their previous values.
            ApplicationInfo applicationInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            mLauncherActivity = applicationInfo.metaData.getString("gamein_launcher_activity");
            PACKAGE_NAME_META = applicationInfo.metaData.getString("game_package_name");
        } catch (Exception e) {

        }
        // A non-empty game_package_name switches to the separate-game mode, in which the installed
        // and opened package differs from this one.
        mGamePackageName = isOrgGameInstaller() ? PACKAGE_NAME_META : getPackageName();
        I.APK_PACKAGE_NAME = mGamePackageName;
    }

    /**
     * Legacy storage permissions used by the SD-card row and by the recheck button.
     */
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 构建界面：游戏信息、推广、环境检测各项、描述与按钮；自动启动时叠加欢迎页
     */
    private void initView() {
        int padding = DisplayUtils.dip2px(this, 16);
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setPadding(padding, padding, padding, padding);
        contentLayout.setBackgroundColor(Color.WHITE);

        // Rows are added to the vertical layout in order, so the order of these calls sets the
        // on-screen order from the promotion text down to the button.
        topCCPromotionTV = addText(contentLayout, 14, "#4090F7");
        mGameIconIV = addIcon(contentLayout);
        mGameNameTV = addText(contentLayout, 18, "#323E4F");
        mGameNameTV.setTypeface(Typeface.DEFAULT_BOLD);
        mVersionSizeTV = addText(contentLayout, 12, "#999999");
        mPromotionTopTV = addText(contentLayout, 14, "#323E4F");
        mPromotionIV = new ImageView(this);
        contentLayout.addView(mPromotionIV);

        mPermissionExternalStorageTV = new TextView(this);
        mPermissionExternalStorageStatusTV = new TextView(this);
        // Tapping the SD-card row requests the storage permissions; a grant re-runs the
        // environment check through the requestPermission callback.
        addRow(contentLayout, mPermissionExternalStorageTV, mPermissionExternalStorageStatusTV, "SD卡读写权限")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermission(STORAGE_PERMISSIONS);
                    }
                });
        mStorageTV = new TextView(this);
        mStorageSizeTV = new TextView(this);
        addRow(contentLayout, mStorageTV, mStorageSizeTV, "存储空间");

        // Container for the Android 11+ folder-access rows, so checkAndroidDataPermission can hide
        // both rows at once on older systems or outside the separate-game mode.
        mAndroid11PermissionLayout = new LinearLayout(this);
        mAndroid11PermissionLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(mAndroid11PermissionLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mObbPermissionTV = new TextView(this);
        mObbPermissionStatusTV = new TextView(this);
        mObbPermissionLayout = addRow(mAndroid11PermissionLayout, mObbPermissionTV, mObbPermissionStatusTV, "OBB目录访问权限");
        mObbPermissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the system folder-access request; the result returns in onActivityResult
                // under DocumentFileUtils.REQUEST_CODE_FOR_DIR and triggers a new check.
                DocumentFileUtils.requestAndroidObbPermission(mActivity);
            }
        });
        mDataPermissionTV = new TextView(this);
        mDataPermissionStatusTV = new TextView(this);
        mDataPermissionLayout = addRow(mAndroid11PermissionLayout, mDataPermissionTV, mDataPermissionStatusTV, "DATA目录访问权限");
        mDataPermissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentFileUtils.requestAndroidDataPermission(mActivity);
            }
        });

        mPromotionBottomTV = addText(contentLayout, 14, "#323E4F");
        mDescTV = addText(contentLayout, 14, "#323E4F");

        CustomButton installBtn = new CustomButton(this);
        installBtn.setTextColori(Color.WHITE);
        installBtn.setFillet(true);
        float radius = DisplayUtils.dip2px(this, 22);
        installBtn.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        installBtn.setBackColor(Color.parseColor("#4090F7"));
        installBtn.setBackColorSelected(Color.parseColor("#2C6CC4"));
        mInstallBtn = installBtn;
        // Fixed 44dp height, full width; the button stays hidden until changeButtonStyle shows it.
        contentLayout.addView(mInstallBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 44)));
        mInstallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mButtonType) {
                    case TYPE_RECHECK:
                        // Storage counts as available if the legacy permissions are granted or, on
                        // Android 11+, if PermissionsHelper.checkStorage passes; otherwise the
                        // permission prompt is shown instead of checking again.
                        if (PermissionsHelper.checkPermissions(mActivity, STORAGE_PERMISSIONS)
                                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && PermissionsHelper.checkStorage(mActivity))) {
                            checkInstallEnv();
                        } else {
                            requestPermission(STORAGE_PERMISSIONS);
                        }
                        break;
                    case TYPE_OPEN:
                        AppManager.openApp(mActivity, mGamePackageName);
                        break;
                    case TYPE_RECOPY:
                        // Re-runs extraction after a failed copy; startInstall also hides the
                        // welcome overlay.
                        startInstall();
                        break;
                    case TYPE_INSTALL_SELF:
                        // 卸载旧版本后尚未解压时，先解压再安装
                        if (TextUtils.isEmpty(mApkPath)) {
                            startInstall();
                        } else {
                            AppManager.installApp(mActivity, mApkPath);
                        }
                        break;
                }
            }
        });

        // The FrameLayout stacks the welcome overlay, when present, above the main content, so
        // hiding the overlay reveals the install screen.
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.addView(contentLayout);
        // The overlay is built only when a launcher activity is configured; in that mode a good
        // check can launch the game without the user seeing the install screen.
        if (!isInstall()) {
            mWelcomeLayout = new RelativeLayout(this);
            mWelcomeLayout.setBackgroundColor(Color.WHITE);
            // A clickable overlay consumes touches, so the rows and button below cannot be tapped
            // while it is visible.
            mWelcomeLayout.setClickable(true);
            LinearLayout welcomeContent = new LinearLayout(this);
            welcomeContent.setOrientation(LinearLayout.VERTICAL);
            welcomeContent.setGravity(Gravity.CENTER_HORIZONTAL);
            mWelcomeIconIV = addIcon(welcomeContent);
            mWelcomeGameNameTV = addText(welcomeContent, 18, "#323E4F");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mWelcomeLayout.addView(welcomeContent, params);
            rootLayout.addView(mWelcomeLayout);
        }
        setContentView(rootLayout);

        mPermissionsHelper = new PermissionsHelper();
        // Assigned before initIconVersion, initCCPromotion and checkInstallEnv, which all pass
        // mActivity on; moving this line lower would pass null to them.
        mActivity = this;
        // Listens for add, remove and replace of any package; the "package" scheme is needed for
        // these broadcasts to match, and onReceive filters by mGamePackageName.
        mPackageReceiver = new PackageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        registerReceiver(mPackageReceiver, filter);

        // Icon and name first, then promotion, which may replace the icon with an asset image,
        // then the asynchronous check.
        initIconVersion();
        initCCPromotion();
        checkInstallEnv();
    }

    /**
     * Adds a centered, wrap-content text view with an 8dp top margin; textSize is in the TextView
     * default unit (sp).
     */
    private TextView addText(LinearLayout parent, int textSize, String textColor) {
        TextView textView = new TextView(this);
        textView.setTextSize(textSize);
        textView.setTextColor(Color.parseColor(textColor));
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtils.dip2px(this, 8);
        parent.addView(textView, params);
        return textView;
    }

    /**
     * Builds a 72dp square icon with 12dp corners and appends it to the parent.
     */
    private RoundedImageView addIcon(LinearLayout parent) {
        RoundedImageView icon = new RoundedImageView(this);
        float radius = DisplayUtils.dip2px(this, 12);
        // Sets every corner constant from TOP_LEFT through BOTTOM_LEFT, treating them as
        // consecutive ints.
        for (int corner = Corner.TOP_LEFT; corner <= Corner.BOTTOM_LEFT; corner++) {
            icon.setCornerRadius(corner, radius);
        }
        int size = DisplayUtils.dip2px(this, 72);
        parent.addView(icon, new LinearLayout.LayoutParams(size, size));
        return icon;
    }

    /**
     * 环境检测的一行：左侧名称（检测后带状态图标），右侧状态
     */
    private LinearLayout addRow(LinearLayout parent, TextView labelTV, TextView statusTV, String label) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtils.dip2px(this, 12);
        row.setPadding(0, padding, 0, padding);
        // The label is passed through StringUtils.shiftLanguage, so the Chinese literals at the
        // call sites are keys for the displayed text.
        labelTV.setText(StringUtils.shiftLanguage(this, label));
        labelTV.setTextColor(Color.parseColor("#323E4F"));
        labelTV.setGravity(Gravity.CENTER_VERTICAL);
        labelTV.setCompoundDrawablePadding(padding);
        // Zero width with weight 1 lets the label take all spare space, pushing the status text to
        // the right edge.
        row.addView(labelTV, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        statusTV.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(statusTV);
        parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * 是否有安装界面 true：没有   false：有安装界面
     */
    private boolean isInstall() {
        // Returns true when no launcher activity is configured; in that mode there is no welcome
        // overlay and a passing check always goes to startInstall.
        return TextUtils.isEmpty(mLauncherActivity);
    }


    /**
     * 原生游戏方式安装
     * @return true  属于原生游戏方式安装  false 不属于
     */
    private boolean isOrgGameInstaller() {
        // Depends on init having set PACKAGE_NAME_META; a null or empty value means this app's own
        // package is the target.
        return !TextUtils.isEmpty(PACKAGE_NAME_META);
    }

	/**
	 * Reads the icon from this app's own package even in the separate-game mode; if that lookup
	 * returns null the activity finishes and the rest is skipped.
	 */
	private void initIconVersion(){
		// 获取图标
		AppInfoBean appinfo = PackageInfoUtils.getInstalledPackageItem(mActivity, this.getPackageName());
		if (appinfo == null) {
			finish();
			return;
		}

		mGameIconIV.setImageDrawable(appinfo.appIcon);
		if (mWelcomeIconIV != null) {
			mWelcomeIconIV.setImageDrawable(appinfo.appIcon);
		}
		// The same label goes to both the main title and the welcome overlay title when the
		// overlay exists.
		String applicationName = WelcomeActivity.getAppName(this);
		mGameNameTV.setText(applicationName);
		if (mWelcomeGameNameTV != null) {
			mWelcomeGameNameTV.setText(applicationName);
		}
		String apkSizeStr = "";
		// Any failure while reading or formatting the size leaves an empty string, so the line
		// still shows the version.
		try {
			apkSizeStr = InstallerHelper.formatSize(Long.valueOf(I.getIApkSize()));
		} catch (Exception e1) {
		}
		String gameVersionSizeStr = apkSizeStr;
		// If the version lookup fails, only the size is shown; on success the text is "versionName
		// / size".
		try {
			String versionName = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES).versionName;
			gameVersionSizeStr = versionName + " / " + apkSizeStr;
		} catch (Exception e) {
		}
		mVersionSizeTV.setText(gameVersionSizeStr);
	}
	
	/**
	 * Hides the promotion views first so they stay hidden when no resource bean is found in the
	 * assets.
	 */
	private void initCCPromotion() {
		topCCPromotionTV.setVisibility(View.GONE);
		mPromotionIV.setVisibility(View.GONE);
		ResourceBean resourceBean = AssetsUtil.getResourceBean(mActivity);
		if (resourceBean == null) {
			return;
		}

		if (resourceBean.type == ResourceBean.TYPE_CC_PROMOTION) {
			topCCPromotionTV.setVisibility(View.VISIBLE);
			topCCPromotionTV.setText(resourceBean.promotionAppName);

			mPromotionTopTV.setText(resourceBean.topPromotion);
			mPromotionBottomTV.setText(resourceBean.bottomPromotion);
			mPromotionIV.setImageBitmap(AssetsUtil.getLogo(mActivity));
			// An asset game icon, when present, replaces the installed-app icon only on the main
			// screen, not on the welcome overlay.
			if(AssetsUtil.getGameIcon(mActivity) != null){
				mGameIconIV.setImageBitmap(AssetsUtil.getGameIcon(mActivity));
			}

			mPromotionTopTV.setVisibility(View.VISIBLE);
			mPromotionBottomTV.setVisibility(View.VISIBLE);
			mPromotionIV.setVisibility(View.VISIBLE);
		} else {
			mPromotionTopTV.setVisibility(View.GONE);
			mPromotionBottomTV.setVisibility(View.GONE);
			topCCPromotionTV.setVisibility(View.GONE);
			mPromotionIV.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the button while checking so a stale action can't be tapped; InstallerHelper reports
	 * back through the onCheck* methods, and onCheckEnv decides the next step.
	 */
	private void checkInstallEnv() {
		mInstallBtn.setVisibility(View.GONE);
		showDesc(StringUtils.shiftLanguage(this, "正在检测安装环境，请稍后..."));
		InstallerHelper.checkInstallEnv(mActivity, mActivity);
	}

    /*
     * Updates the Android 11+ OBB and data folder permission rows and returns the
     * combined grant state of the folders that are shown.
     */
    private boolean checkAndroidDataPermission() {
        // Below Android 11 and outside the separate-game mode the folder rows are hidden and the
        // check counts as passed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            mAndroid11PermissionLayout.setVisibility(View.GONE);
            return true;
        }
        if (!isOrgGameInstaller()) {
            mAndroid11PermissionLayout.setVisibility(View.GONE);
            return true;
        }
        // Two flags from CopyObbHelper: index 0 decides whether the OBB row is shown, index 1
        // whether the DATA row is shown.
        boolean[] check = CopyObbHelper.checkAndroid11File(this);
        boolean obbGranted = DocumentFileUtils.isGrant(this, DocumentFileUtils.OBB_URI_STR);
        boolean dataGranted = DocumentFileUtils.isGrant(this, DocumentFileUtils.DATA_URI_STR);
        // Each row shows a granted style with grey text, or an ungranted style with a trailing
        // arrow icon and blue "tap to grant" text.
        if (obbGranted) {
            this.mObbPermissionTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAMAAAC7IEhfAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAAARnQU1BAACxjwv8YQUAAAABc1JHQgCuzhzpAAAA0lBMVEUAAAA9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slz///9IVWbW2dz4+flzfIlZZHTq7O5aZXTr7e7q6+2EjJeepa6gpq/x8vNsdoRIVGXt7vDk5unO0dW2u8KLk57a3OA/S13X2d1eaXjR1NhDUGHKYAtLAAAAKnRSTlMAHOuHlzfs+awCeQoGmBT60+PSmbNaE+14iPixWQW2BFjuleIe5LJXFTjDydCfAAABW0lEQVQ4y43V55KCMBQF4Iv0oig21FXXtuVmi7q99/d/pY0gEEkCnF9x/GaYhJsDABtbD62gPxz2AyvUbZBFURfIZKEqQtaYm5iLOW/w7riGgtSOcmyqoSTalHVuB6XpuJnzRliQkZfCOhamnbhTLMl+R71aGeyfRVDD0tR3bumXQ39JoVoAnt7en6OFSuegJXfXV4Q8RKuWDXqxI/fxWgen2F1exD9CsCo5tKBZyWETjEoODUin9e7xcyt1aGbwhZDNVuYoTB/9TVLJO/rodDPrDf33Zit2dDPZ8SRS5OjxMAceyw+RQwfOMSeJyNFXeDAU61uJo0MBA8xL3u3GDJSDgli/kl/emQp/Ff5+vgQtEF8uo+wmGL197ZTBbnKx2xULALyTItfxmJKayN3EZetsLK2f+jjXkF1xkXYF1azx1aw1xGU/WLFsNVCk3wVbd6xg5vuzwHJyn49/QOjMfIYUzLAAAAAASUVORK5CYII="),
                    null, null, null);
            this.mObbPermissionStatusTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            this.mObbPermissionStatusTV.setTextColor(Color.parseColor("#999999"));
            this.mObbPermissionStatusTV.setText(StringUtils.shiftLanguage(this, "已授权"));
        } else {
            this.mObbPermissionTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAA05JREFUWIXF2UtoXGUYh/Ffjkls0kRoTKihaZQ2TVOkUrCVChZJXVlqXSheaBZqQaPVbkSxIIjVhSKKaKQXoW5sVBDqQikUrOjGS0xrgnVspG5M6SZRaC6ViqmLcyZkJjOTOScnzh9m8c355nmfzJzL936p2rajR4IE2IJubEYnVmF5dHwKFzCCH/EVBjATt1B1zPlt2IvdWF1i3rVowkbcF733B47hPYyWWzAoc15zBD6PFxaQK5bV0WfPR6zmtAQfQgZPoTaBWH5qI1YGDy80uZRgNQ7iI2X+tTHTjP6oRtFTrZhgPY6jN32veemNatUXOlhIsFb4re2MU6W5aYWDb77ky88+8PL+Z9RUx7r+dkY1551ChQTfwa44dOh54B43d3WoqanWfcdt7rrz9riIXXh3IcEH8URcMnR23JQz3tC5JgnmcXkXzlzB69GXhAr1dctyxo0NBU+pctKHluxgruCrluZqjZsmvJIdZAXbsaciOoXzmNBpVvBJ1FRMZ35qhE6C6JVoxbDE6UGQXZW0VVimUNqwJcD2SpuUSHeAWyttUSKbA6yvtEWJrA/QWmmLEmkN0FhpixJpLHdFXbEEmFgK8MzVq2lgJgJcTIM0OXU5Z3zp0mQa2IsBzqVBGvr515xx5rff08CeCzCYBumT4yd8NzBk7M+/fHHya6e++T4N7GDVth09W/FtGrQlyNYAP4jRSP+PGcVAINyOOFZhmUL5EDPZ+2AfriyWWFe3zKaNXa5rbFgs6opw92G2YR7FUYvog9vbWr1x4DmtK1tMTE7Zf+Atw2dHkuKORk45PcmLGE9KfH7fHq0rw16nsWG5Z/c+mhQ1HrnIFxzH00mpXety28y2VTckRe0z54vKfxZ/jCNJqKeHfskZD545mwRzRLhfM5trblx3S/6kk9gk5jrxzHBGx5p2Lc1NfhrOeO3t901f/jsO4nM8gn/nvllVZIe1Hp/i7jgVFpETuB/T+QeKLbemcS8OL6FUNoejWvPkKL0/+I/wtrMbY+l7GYvYvVGtgilnwdqPDTgkhZt5xDgUMfsXmFv2HvWYsNNfi9eFO/hxcyH67NqIVdavUuwiWSjZhn+7sG3tFDba2WfcpPBJMCJczp2S8N8Q/wEPvqY9DIVP8QAAAABJRU5ErkJggg=="),
                    null, null, null);
            this.mObbPermissionStatusTV.setCompoundDrawablesWithIntrinsicBounds(null, null, ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAABAAAAAeCAYAAAAl+Z4RAAABkklEQVQ4jZ3VP0gWcRgH8I8GDhI1REO7U0NLQw01RNkbIhFUIrSEUNASRGO0NDdEIGjoEFRL2CAOBi0uDjlYpEOig+LwivRHEEdpeJ7DN/G1+/WDgzu474fjd/d8r+PR8O4AxvEELxWuTtzGUbzAg/8B7uMLOjCMoVLgF65iIZFXuFMCwCau4DuO4DVulQCwkchyIm9xvQSAdVzGKrrwHtdKAFhLZD2RibyuDcBKhproxiQulgCwJPZkM5EpnC8BYBG9+IljmMbZEgC+io3cwnF8xJkSAObQh22cwCecLgFgFv3YwclEekoAmMEN7OIUJkoB4nVWuWYp8DQP+IyBEuAxnuX5PBrYqgs8xPM8/5bh39R7C/dEWxHj3iu+TnWAuxgVRbMsPu2N1hsOAwYxluFVexP612oH3MQbUSxVR6wddONBQD/eZbiZ4ZV2j7kfaIgC6bLXk0vtwvuBS/iQ4aqpFw8LtwIXRGF0i7FtiH/FP1cnzrWEt8XYztUJV8CkKIodsYGzdcMVMIIfYkxnSsLwBzC7VTtfibbuAAAAAElFTkSuQmCC"),
                    null);
            this.mObbPermissionStatusTV.setTextColor(Color.parseColor("#4090F7"));
            this.mObbPermissionStatusTV.setText(StringUtils.shiftLanguage(this, "未授权，点击授权"));
        }
        if (dataGranted) {
            this.mDataPermissionTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAMAAAC7IEhfAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAAARnQU1BAACxjwv8YQUAAAABc1JHQgCuzhzpAAAA0lBMVEUAAAA9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slz///9IVWbW2dz4+flzfIlZZHTq7O5aZXTr7e7q6+2EjJeepa6gpq/x8vNsdoRIVGXt7vDk5unO0dW2u8KLk57a3OA/S13X2d1eaXjR1NhDUGHKYAtLAAAAKnRSTlMAHOuHlzfs+awCeQoGmBT60+PSmbNaE+14iPixWQW2BFjuleIe5LJXFTjDydCfAAABW0lEQVQ4y43V55KCMBQF4Iv0oig21FXXtuVmi7q99/d/pY0gEEkCnF9x/GaYhJsDABtbD62gPxz2AyvUbZBFURfIZKEqQtaYm5iLOW/w7riGgtSOcmyqoSTalHVuB6XpuJnzRliQkZfCOhamnbhTLMl+R71aGeyfRVDD0tR3bumXQ39JoVoAnt7en6OFSuegJXfXV4Q8RKuWDXqxI/fxWgen2F1exD9CsCo5tKBZyWETjEoODUin9e7xcyt1aGbwhZDNVuYoTB/9TVLJO/rodDPrDf33Zit2dDPZ8SRS5OjxMAceyw+RQwfOMSeJyNFXeDAU61uJo0MBA8xL3u3GDJSDgli/kl/emQp/Ff5+vgQtEF8uo+wmGL197ZTBbnKx2xULALyTItfxmJKayN3EZetsLK2f+jjXkF1xkXYF1azx1aw1xGU/WLFsNVCk3wVbd6xg5vuzwHJyn49/QOjMfIYUzLAAAAAASUVORK5CYII="),
                    null, null, null);
            this.mDataPermissionStatusTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            this.mDataPermissionStatusTV.setTextColor(Color.parseColor("#999999"));
            this.mDataPermissionStatusTV.setText(StringUtils.shiftLanguage(this, "已授权"));
        } else {
            this.mDataPermissionTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAA05JREFUWIXF2UtoXGUYh/Ffjkls0kRoTKihaZQ2TVOkUrCVChZJXVlqXSheaBZqQaPVbkSxIIjVhSKKaKQXoW5sVBDqQikUrOjGS0xrgnVspG5M6SZRaC6ViqmLcyZkJjOTOScnzh9m8c355nmfzJzL936p2rajR4IE2IJubEYnVmF5dHwKFzCCH/EVBjATt1B1zPlt2IvdWF1i3rVowkbcF733B47hPYyWWzAoc15zBD6PFxaQK5bV0WfPR6zmtAQfQgZPoTaBWH5qI1YGDy80uZRgNQ7iI2X+tTHTjP6oRtFTrZhgPY6jN32veemNatUXOlhIsFb4re2MU6W5aYWDb77ky88+8PL+Z9RUx7r+dkY1551ChQTfwa44dOh54B43d3WoqanWfcdt7rrz9riIXXh3IcEH8URcMnR23JQz3tC5JgnmcXkXzlzB69GXhAr1dctyxo0NBU+pctKHluxgruCrluZqjZsmvJIdZAXbsaciOoXzmNBpVvBJ1FRMZ35qhE6C6JVoxbDE6UGQXZW0VVimUNqwJcD2SpuUSHeAWyttUSKbA6yvtEWJrA/QWmmLEmkN0FhpixJpLHdFXbEEmFgK8MzVq2lgJgJcTIM0OXU5Z3zp0mQa2IsBzqVBGvr515xx5rff08CeCzCYBumT4yd8NzBk7M+/fHHya6e++T4N7GDVth09W/FtGrQlyNYAP4jRSP+PGcVAINyOOFZhmUL5EDPZ+2AfriyWWFe3zKaNXa5rbFgs6opw92G2YR7FUYvog9vbWr1x4DmtK1tMTE7Zf+Atw2dHkuKORk45PcmLGE9KfH7fHq0rw16nsWG5Z/c+mhQ1HrnIFxzH00mpXety28y2VTckRe0z54vKfxZ/jCNJqKeHfskZD545mwRzRLhfM5trblx3S/6kk9gk5jrxzHBGx5p2Lc1NfhrOeO3t901f/jsO4nM8gn/nvllVZIe1Hp/i7jgVFpETuB/T+QeKLbemcS8OL6FUNoejWvPkKL0/+I/wtrMbY+l7GYvYvVGtgilnwdqPDTgkhZt5xDgUMfsXmFv2HvWYsNNfi9eFO/hxcyH67NqIVdavUuwiWSjZhn+7sG3tFDba2WfcpPBJMCJczp2S8N8Q/wEPvqY9DIVP8QAAAABJRU5ErkJggg=="),
                    null, null, null);
            this.mDataPermissionStatusTV.setCompoundDrawablesWithIntrinsicBounds(null, null, ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAABAAAAAeCAYAAAAl+Z4RAAABkklEQVQ4jZ3VP0gWcRgH8I8GDhI1REO7U0NLQw01RNkbIhFUIrSEUNASRGO0NDdEIGjoEFRL2CAOBi0uDjlYpEOig+LwivRHEEdpeJ7DN/G1+/WDgzu474fjd/d8r+PR8O4AxvEELxWuTtzGUbzAg/8B7uMLOjCMoVLgF65iIZFXuFMCwCau4DuO4DVulQCwkchyIm9xvQSAdVzGKrrwHtdKAFhLZD2RibyuDcBKhproxiQulgCwJPZkM5EpnC8BYBG9+IljmMbZEgC+io3cwnF8xJkSAObQh22cwCecLgFgFv3YwclEekoAmMEN7OIUJkoB4nVWuWYp8DQP+IyBEuAxnuX5PBrYqgs8xPM8/5bh39R7C/dEWxHj3iu+TnWAuxgVRbMsPu2N1hsOAwYxluFVexP612oH3MQbUSxVR6wddONBQD/eZbiZ4ZV2j7kfaIgC6bLXk0vtwvuBS/iQ4aqpFw8LtwIXRGF0i7FtiH/FP1cnzrWEt8XYztUJV8CkKIodsYGzdcMVMIIfYkxnSsLwBzC7VTtfibbuAAAAAElFTkSuQmCC"),
                    null);
            this.mDataPermissionStatusTV.setTextColor(Color.parseColor("#4090F7"));
            this.mDataPermissionStatusTV.setText(StringUtils.shiftLanguage(this, "未授权，点击授权"));
        }
        // Example: check = {true, false}, OBB granted, DATA not granted: the DATA row is hidden,
        // dataGranted takes obbGranted, and the method returns true. With both flags true it
        // returns obbGranted && dataGranted.
        if (check[0] && check[1]) {
            dataGranted = obbGranted && dataGranted;
            this.mObbPermissionLayout.setVisibility(View.VISIBLE);
            this.mDataPermissionLayout.setVisibility(View.VISIBLE);
        } else {
            if (check[0]) {
                this.mObbPermissionLayout.setVisibility(View.VISIBLE);
            } else {
                this.mObbPermissionLayout.setVisibility(View.GONE);
                obbGranted = false;
            }
            if (check[1]) {
                this.mDataPermissionLayout.setVisibility(View.VISIBLE);
            } else {
                this.mDataPermissionLayout.setVisibility(View.GONE);
                dataGranted = obbGranted;
            }
        }
        return dataGranted;
    }

    /**
     * Non-empty text is shown; null or empty makes the view INVISIBLE, which keeps its space so
     * the layout does not shift.
     */
    private void showDesc(String desc) {
        Logger.d(TAG, "showDesc desc:" + desc);
        if (!TextUtils.isEmpty(desc)) {
            this.mDescTV.setVisibility(View.VISIBLE);
            this.mDescTV.setText(desc);
            return;
        }
        this.mDescTV.setVisibility(View.INVISIBLE);
    }

    /**
     * Always records the type, even for types with no case below; the button is only ever made
     * visible here and hidden in checkInstallEnv.
     */
    private void changeButtonStyle(int buttonType) {
        mButtonType = buttonType;

        switch (buttonType) {
            case TYPE_RECHECK:
                mInstallBtn.setVisibility(View.VISIBLE);
                mInstallBtn.setText(StringUtils.shiftLanguage(this,"重新检测"));

                break;

            case TYPE_OPEN:
                mInstallBtn.setVisibility(View.VISIBLE);
                mInstallBtn.setText(StringUtils.shiftLanguage(this,"打开游戏"));

                break;

            case TYPE_RECOPY:
                mInstallBtn.setVisibility(View.VISIBLE);
                mInstallBtn.setText(StringUtils.shiftLanguage(this,"重新解压"));

                break;

            case TYPE_INSTALL_SELF:
                mInstallBtn.setVisibility(View.VISIBLE);
                mInstallBtn.setText(StringUtils.shiftLanguage(this,"手动安装"));

                break;
        }
    }

    private void requestPermission(String[] permissions) {
        // Uses request code 2000, which onActivityResult also treats as a reason to check again; a
        // denial only logs, leaving the recheck button as the way forward.
        mPermissionsHelper.requestPermission(this, permissions,
                2000, new PermissionsHelper.OnPermissionsListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSuccess(int requestCode) {
                        Logger.d(TAG, "requestPermission onSuccess checkInstallEnv");
                        checkInstallEnv();
                    }

                    @Override
                    public void onFail(int requestCode) {
                        Logger.d(TAG, "requestPermission onFail checkInstallEnv");
                    }

                    @Override
                    public String getPermissionTip() {
                        return StringUtils.shiftLanguage(WelcomeActivity.this, "授权失败，游戏将无法正常运行，请点击“确定”前往权限管理授予该游戏“读写存储”权限。");
                    }
                });
    }

    /**
     * Updates the SD-card row: the granted style is grey text, the denied style is blue text with
     * an arrow prompting a tap, which is wired to requestPermission.
     */
    @Override
    public void onCheckPermission(boolean isOk) {
        if (isOk) {
            mPermissionExternalStorageTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAMAAAC7IEhfAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAAARnQU1BAACxjwv8YQUAAAABc1JHQgCuzhzpAAAA0lBMVEUAAAA9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slz///9IVWbW2dz4+flzfIlZZHTq7O5aZXTr7e7q6+2EjJeepa6gpq/x8vNsdoRIVGXt7vDk5unO0dW2u8KLk57a3OA/S13X2d1eaXjR1NhDUGHKYAtLAAAAKnRSTlMAHOuHlzfs+awCeQoGmBT60+PSmbNaE+14iPixWQW2BFjuleIe5LJXFTjDydCfAAABW0lEQVQ4y43V55KCMBQF4Iv0oig21FXXtuVmi7q99/d/pY0gEEkCnF9x/GaYhJsDABtbD62gPxz2AyvUbZBFURfIZKEqQtaYm5iLOW/w7riGgtSOcmyqoSTalHVuB6XpuJnzRliQkZfCOhamnbhTLMl+R71aGeyfRVDD0tR3bumXQ39JoVoAnt7en6OFSuegJXfXV4Q8RKuWDXqxI/fxWgen2F1exD9CsCo5tKBZyWETjEoODUin9e7xcyt1aGbwhZDNVuYoTB/9TVLJO/rodDPrDf33Zit2dDPZ8SRS5OjxMAceyw+RQwfOMSeJyNFXeDAU61uJo0MBA8xL3u3GDJSDgli/kl/emQp/Ff5+vgQtEF8uo+wmGL197ZTBbnKx2xULALyTItfxmJKayN3EZetsLK2f+jjXkF1xkXYF1azx1aw1xGU/WLFsNVCk3wVbd6xg5vuzwHJyn49/QOjMfIYUzLAAAAAASUVORK5CYII="),
                    null, null, null);
            mPermissionExternalStorageStatusTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mPermissionExternalStorageStatusTV.setTextColor(Color.parseColor("#999999"));
            mPermissionExternalStorageStatusTV.setText(StringUtils.shiftLanguage(this,"已开启"));

        } else {
            mPermissionExternalStorageTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAA05JREFUWIXF2UtoXGUYh/Ffjkls0kRoTKihaZQ2TVOkUrCVChZJXVlqXSheaBZqQaPVbkSxIIjVhSKKaKQXoW5sVBDqQikUrOjGS0xrgnVspG5M6SZRaC6ViqmLcyZkJjOTOScnzh9m8c355nmfzJzL936p2rajR4IE2IJubEYnVmF5dHwKFzCCH/EVBjATt1B1zPlt2IvdWF1i3rVowkbcF733B47hPYyWWzAoc15zBD6PFxaQK5bV0WfPR6zmtAQfQgZPoTaBWH5qI1YGDy80uZRgNQ7iI2X+tTHTjP6oRtFTrZhgPY6jN32veemNatUXOlhIsFb4re2MU6W5aYWDb77ky88+8PL+Z9RUx7r+dkY1551ChQTfwa44dOh54B43d3WoqanWfcdt7rrz9riIXXh3IcEH8URcMnR23JQz3tC5JgnmcXkXzlzB69GXhAr1dctyxo0NBU+pctKHluxgruCrluZqjZsmvJIdZAXbsaciOoXzmNBpVvBJ1FRMZ35qhE6C6JVoxbDE6UGQXZW0VVimUNqwJcD2SpuUSHeAWyttUSKbA6yvtEWJrA/QWmmLEmkN0FhpixJpLHdFXbEEmFgK8MzVq2lgJgJcTIM0OXU5Z3zp0mQa2IsBzqVBGvr515xx5rff08CeCzCYBumT4yd8NzBk7M+/fHHya6e++T4N7GDVth09W/FtGrQlyNYAP4jRSP+PGcVAINyOOFZhmUL5EDPZ+2AfriyWWFe3zKaNXa5rbFgs6opw92G2YR7FUYvog9vbWr1x4DmtK1tMTE7Zf+Atw2dHkuKORk45PcmLGE9KfH7fHq0rw16nsWG5Z/c+mhQ1HrnIFxzH00mpXety28y2VTckRe0z54vKfxZ/jCNJqKeHfskZD545mwRzRLhfM5trblx3S/6kk9gk5jrxzHBGx5p2Lc1NfhrOeO3t901f/jsO4nM8gn/nvllVZIe1Hp/i7jgVFpETuB/T+QeKLbemcS8OL6FUNoejWvPkKL0/+I/wtrMbY+l7GYvYvVGtgilnwdqPDTgkhZt5xDgUMfsXmFv2HvWYsNNfi9eFO/hxcyH67NqIVdavUuwiWSjZhn+7sG3tFDba2WfcpPBJMCJczp2S8N8Q/wEPvqY9DIVP8QAAAABJRU5ErkJggg=="),
                    null, null, null);
            mPermissionExternalStorageStatusTV.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAABAAAAAeCAYAAAAl+Z4RAAABkklEQVQ4jZ3VP0gWcRgH8I8GDhI1REO7U0NLQw01RNkbIhFUIrSEUNASRGO0NDdEIGjoEFRL2CAOBi0uDjlYpEOig+LwivRHEEdpeJ7DN/G1+/WDgzu474fjd/d8r+PR8O4AxvEELxWuTtzGUbzAg/8B7uMLOjCMoVLgF65iIZFXuFMCwCau4DuO4DVulQCwkchyIm9xvQSAdVzGKrrwHtdKAFhLZD2RibyuDcBKhproxiQulgCwJPZkM5EpnC8BYBG9+IljmMbZEgC+io3cwnF8xJkSAObQh22cwCecLgFgFv3YwclEekoAmMEN7OIUJkoB4nVWuWYp8DQP+IyBEuAxnuX5PBrYqgs8xPM8/5bh39R7C/dEWxHj3iu+TnWAuxgVRbMsPu2N1hsOAwYxluFVexP612oH3MQbUSxVR6wddONBQD/eZbiZ4ZV2j7kfaIgC6bLXk0vtwvuBS/iQ4aqpFw8LtwIXRGF0i7FtiH/FP1cnzrWEt8XYztUJV8CkKIodsYGzdcMVMIIfYkxnSsLwBzC7VTtfibbuAAAAAElFTkSuQmCC"),
                    null);
            mPermissionExternalStorageStatusTV.setTextColor(Color.parseColor("#4090F7"));
            mPermissionExternalStorageStatusTV.setText(StringUtils.shiftLanguage(this,"未开启，点击开启权限"));
        }

    }


    /**
     * Only refreshes the Android 11+ folder rows; the returned grant state is not used here, since
     * onCheckEnv receives it separately.
     */
    @Override
    public void onCheckInstallPermission(boolean isOk) {
        checkAndroidDataPermission();
    }

    /**
     * Colors the storage row by isOk and shows "needed / label available", both sizes formatted by
     * InstallerHelper.formatSize.
     */
    @Override
    public void onCheckStorage(boolean isOk, long needSize, long availableSize) {
        if (isOk) {
            mStorageTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAMAAAC7IEhfAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAAARnQU1BAACxjwv8YQUAAAABc1JHQgCuzhzpAAAA0lBMVEUAAAA9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slz///9IVWbW2dz4+flzfIlZZHTq7O5aZXTr7e7q6+2EjJeepa6gpq/x8vNsdoRIVGXt7vDk5unO0dW2u8KLk57a3OA/S13X2d1eaXjR1NhDUGHKYAtLAAAAKnRSTlMAHOuHlzfs+awCeQoGmBT60+PSmbNaE+14iPixWQW2BFjuleIe5LJXFTjDydCfAAABW0lEQVQ4y43V55KCMBQF4Iv0oig21FXXtuVmi7q99/d/pY0gEEkCnF9x/GaYhJsDABtbD62gPxz2AyvUbZBFURfIZKEqQtaYm5iLOW/w7riGgtSOcmyqoSTalHVuB6XpuJnzRliQkZfCOhamnbhTLMl+R71aGeyfRVDD0tR3bumXQ39JoVoAnt7en6OFSuegJXfXV4Q8RKuWDXqxI/fxWgen2F1exD9CsCo5tKBZyWETjEoODUin9e7xcyt1aGbwhZDNVuYoTB/9TVLJO/rodDPrDf33Zit2dDPZ8SRS5OjxMAceyw+RQwfOMSeJyNFXeDAU61uJo0MBA8xL3u3GDJSDgli/kl/emQp/Ff5+vgQtEF8uo+wmGL197ZTBbnKx2xULALyTItfxmJKayN3EZetsLK2f+jjXkF1xkXYF1azx1aw1xGU/WLFsNVCk3wVbd6xg5vuzwHJyn49/QOjMfIYUzLAAAAAASUVORK5CYII="),
                    null, null, null);
            mStorageSizeTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mStorageSizeTV.setTextColor(Color.parseColor("#999999"));
        } else {
            mStorageTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAA05JREFUWIXF2UtoXGUYh/Ffjkls0kRoTKihaZQ2TVOkUrCVChZJXVlqXSheaBZqQaPVbkSxIIjVhSKKaKQXoW5sVBDqQikUrOjGS0xrgnVspG5M6SZRaC6ViqmLcyZkJjOTOScnzh9m8c355nmfzJzL936p2rajR4IE2IJubEYnVmF5dHwKFzCCH/EVBjATt1B1zPlt2IvdWF1i3rVowkbcF733B47hPYyWWzAoc15zBD6PFxaQK5bV0WfPR6zmtAQfQgZPoTaBWH5qI1YGDy80uZRgNQ7iI2X+tTHTjP6oRtFTrZhgPY6jN32veemNatUXOlhIsFb4re2MU6W5aYWDb77ky88+8PL+Z9RUx7r+dkY1551ChQTfwa44dOh54B43d3WoqanWfcdt7rrz9riIXXh3IcEH8URcMnR23JQz3tC5JgnmcXkXzlzB69GXhAr1dctyxo0NBU+pctKHluxgruCrluZqjZsmvJIdZAXbsaciOoXzmNBpVvBJ1FRMZ35qhE6C6JVoxbDE6UGQXZW0VVimUNqwJcD2SpuUSHeAWyttUSKbA6yvtEWJrA/QWmmLEmkN0FhpixJpLHdFXbEEmFgK8MzVq2lgJgJcTIM0OXU5Z3zp0mQa2IsBzqVBGvr515xx5rff08CeCzCYBumT4yd8NzBk7M+/fHHya6e++T4N7GDVth09W/FtGrQlyNYAP4jRSP+PGcVAINyOOFZhmUL5EDPZ+2AfriyWWFe3zKaNXa5rbFgs6opw92G2YR7FUYvog9vbWr1x4DmtK1tMTE7Zf+Atw2dHkuKORk45PcmLGE9KfH7fHq0rw16nsWG5Z/c+mhQ1HrnIFxzH00mpXety28y2VTckRe0z54vKfxZ/jCNJqKeHfskZD545mwRzRLhfM5trblx3S/6kk9gk5jrxzHBGx5p2Lc1NfhrOeO3t901f/jsO4nM8gn/nvllVZIe1Hp/i7jgVFpETuB/T+QeKLbemcS8OL6FUNoejWvPkKL0/+I/wtrMbY+l7GYvYvVGtgilnwdqPDTgkhZt5xDgUMfsXmFv2HvWYsNNfi9eFO/hxcyH67NqIVdavUuwiWSjZhn+7sG3tFDba2WfcpPBJMCJczp2S8N8Q/wEPvqY9DIVP8QAAAABJRU5ErkJggg=="),
                    null, null, null);
            mStorageSizeTV.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAABAAAAAeCAYAAAAl+Z4RAAABkklEQVQ4jZ3VP0gWcRgH8I8GDhI1REO7U0NLQw01RNkbIhFUIrSEUNASRGO0NDdEIGjoEFRL2CAOBi0uDjlYpEOig+LwivRHEEdpeJ7DN/G1+/WDgzu474fjd/d8r+PR8O4AxvEELxWuTtzGUbzAg/8B7uMLOjCMoVLgF65iIZFXuFMCwCau4DuO4DVulQCwkchyIm9xvQSAdVzGKrrwHtdKAFhLZD2RibyuDcBKhproxiQulgCwJPZkM5EpnC8BYBG9+IljmMbZEgC+io3cwnF8xJkSAObQh22cwCecLgFgFv3YwclEekoAmMEN7OIUJkoB4nVWuWYp8DQP+IyBEuAxnuX5PBrYqgs8xPM8/5bh39R7C/dEWxHj3iu+TnWAuxgVRbMsPu2N1hsOAwYxluFVexP612oH3MQbUSxVR6wddONBQD/eZbiZ4ZV2j7kfaIgC6bLXk0vtwvuBS/iQ4aqpFw8LtwIXRGF0i7FtiH/FP1cnzrWEt8XYztUJV8CkKIodsYGzdcMVMIIfYkxnSsLwBzC7VTtfibbuAAAAAElFTkSuQmCC"),
                    null);
            mStorageSizeTV.setTextColor(Color.parseColor("#4090F7"));
        }

        String sizeStr = String.format("%s/%s%s", InstallerHelper.formatSize(needSize),
                StringUtils.shiftLanguage(this,"当前剩余"), InstallerHelper.formatSize(availableSize));
        mStorageSizeTV.setText(sizeStr);
    }

    /**
     * Null-safe because the overlay exists only when a launcher activity is configured.
     */
    private void hideWelcomeLayout() {
        if (mWelcomeLayout != null) {
            mWelcomeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Final result of the environment check; the branches are tried in order, so only the first
     * failing item's message is shown.
     */
    @Override
    public void onCheckEnv(boolean permission, boolean memory, boolean android_data_permission) {
        // Any failure exposes the recheck button; the success paths below never show it.
        if (!permission || !memory || !android_data_permission) {
            changeButtonStyle(TYPE_RECHECK);
        }

        if (!permission) {
            showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "\u8bf7\u5f00\u542fSD\u5361\u8bfb\u5199\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u89e3\u538b\u5b89\u88c5\u6e38\u620f~"));
            // The overlay is hidden so the user can see the SD-card row and the permission
            // message.
            if (!isInstall()) {
                hideWelcomeLayout();
            }
        } else if (!memory) {
            showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "\u5f53\u524d\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u5148\u6e05\u7406\u624b\u673a\u7a7a\u95f4~"));
        } else if (!android_data_permission) {
            // Shows the folder-access rows with their "tap to grant" prompts instead of a text
            // message.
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
            // Own-package mode: with no launcher activity there is nothing to launch, so
            // extraction always runs.
            if (isInstall()) {
                startInstall();
            } else {
                boolean[] check = CopyObbHelper.checkAndroid11File(this);
                // When the OBB flag is false: if an APK was already extracted in this activity's
                // life the game starts after one second, otherwise extraction runs.
                if (!check[0]) {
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
                    // An empty or unreadable OBB directory means the files were never copied, so
                    // extraction runs.
                    if (obbFiles == null || obbFiles.length == 0) {
                        startInstall();
                    } else {
                        try {
                            // Maps entry names to zip4j headers for the packaged OBB files; an
                            // empty map means nothing needs copying, so the game starts.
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
                                // Only top-level files whose names appear in the archive count.
                                // Example: a.obb (100 bytes) and x.tmp (5 bytes) on disk against
                                // one entry a.obb of 100 uncompressed bytes gives 100 == 100, so
                                // the game starts.
                                for (File file : obbFiles) {
                                    if (fileNames.containsKey(file.getName())) {
                                        total_size1 += file.length();
                                    }
                                }

                                long total_size2 = 0;
                                for (FileHeader fileHeader : fileNames.values()) {
                                    total_size2 += fileHeader.getUncompressedSize();
                                }

                                // Matching totals are taken as a complete copy; any difference,
                                // including a missing file, triggers a new extraction.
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
                            // Any error while reading the archive falls back to extracting again.
                            startInstall();
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the overlay so progress text is visible, then starts the copy with the mode flag;
     * results come back through the onCopy* callbacks.
     */
    private void startInstall() {
        hideWelcomeLayout();
        CopyObbHelper.getInstance().setOnCopyProgressListener(mActivity).startCopy(mActivity, isOrgGameInstaller());
    }

    /**
     * Only logs; the first progress callback replaces the description text.
     */
    @Override
    public void onCopyStart(long totalSize) {
        Logger.d(TAG, "onCopyStart totalSize:" + totalSize);
        SdLogHelper.getInstance().writeLog(TAG, "onCopyStart totalSize:" + totalSize);
    }

    @Override
    public void onCopyProgress(long copySize, long totalSize) {
        // Float math keeps copySize * 100 from overflowing a long; example: 250 of 1000 bytes
        // gives 25.0, cast to 25, shown as "25%" after the localized prefix.
        int percent = (int) ((copySize * 100.f) / totalSize);
        String desc = String.format(Locale.getDefault(), "%s%d%%", StringUtils.shiftLanguage(this, "\u6b63\u5728\u89e3\u538b\u5b89\u88c5\u5305\uff0c\u8fdb\u5ea6"), percent);
        showDesc(desc);
    }

    /**
     * Clears the overwrite flag and offers the re-extract button.
     */
    @Override
    public void onCopyFail() {
        Logger.d(TAG, "onCopyFail");
        SdLogHelper.getInstance().writeLog(TAG, "onCopyFail");
        mCoverInstall = false;
        showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "\u89e3\u538b\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5"));
        changeButtonStyle(TYPE_RECOPY);
    }

    @Override
    public void onCopyEnd(String apkPath) {
        Logger.d(TAG, "onCopyEnd apkPath:" + apkPath);
        SdLogHelper.getInstance().writeLog(TAG, "onCopyEnd apkPath:" + apkPath);
        // A non-empty path means an APK was extracted: its path is kept for manual install, and
        // mCoverInstall records whether the package already existed before this request.
        if (!TextUtils.isEmpty(apkPath)) {
            mApkPath = apkPath;
            mCopyEnd = true;
            mInstallNew = true;
            mCoverInstall = PackageInfoUtils.isInstalled(mActivity, mGamePackageName);
            showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "\u6b63\u5728\u5b89\u88c5\u6e38\u620f\u4e2d\uff0c\u8bf7\u7a0d\u540e..."));
            // Hands the APK to the system installer; when the user returns, onResume reads
            // mInstallNew and mCoverInstall.
            AppManager.installApp(mActivity, apkPath);
        } else {
            // An empty path means no APK needs installing; if a launcher is configured, the game
            // starts right away.
            if (!isInstall()) {
                startGame();
            }
        }
    }

    /**
     * Starts mLauncherActivity inside this app's own package in a new task and finishes this
     * screen; any exception from building or starting the intent is swallowed and this activity
     * stays open.
     */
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

    /**
     * Every watched request code leads back to checkInstallEnv, so returning from a settings or
     * permission screen refreshes all rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult"+requestCode);
        if (requestCode == 1299) {
            checkInstallEnv();
        }
        if (requestCode == 2000) {
            checkInstallEnv();
        }
        // Folder-access results are passed to DocumentFileUtils, which runs the callback to check
        // again.
        if (requestCode == DocumentFileUtils.REQUEST_CODE_FOR_DIR) {
            DocumentFileUtils.onActivityResult(this, requestCode, data, new Runnable() {
                @Override
                public void run() {
                    checkInstallEnv();
                }
            });
        }
    }

    /**
     * Forwarded to the helper so it can call the listener from requestPermission; the null check
     * covers results arriving before initView created it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(mPermissionsHelper != null) {
            mPermissionsHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs when the user returns from the system uninstaller or installer; each flag is cleared so
     * its message appears only once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        // After uninstalling the old version the user installs by hand; mApkPath is still empty
        // then, so the button extracts first.
        if (mUninstallOld) {
            Logger.d(TAG, "onResume mUninstallOld");
            mUninstallOld = false;
            showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "\u73af\u5883\u68c0\u6d4b\u6b63\u5e38\uff0c\u8bf7\u70b9\u51fb\u4e0b\u65b9\u6309\u94ae\u8fdb\u884c\u5b89\u88c5~"));
            changeButtonStyle(TYPE_INSTALL_SELF);
        } else if (mInstallNew) {
            Logger.d(TAG, "onResume mInstallNew");
            // If the game still is not installed, or the install overwrote an existing one, the
            // user is offered manual install; a fresh successful install is reported by
            // PackageReceiver instead.
            if (!PackageInfoUtils.isInstalled(mActivity, mGamePackageName) || mCoverInstall) {
                showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "\u6e38\u620f\u5b89\u88c5\u4e2d...\u60a8\u4e5f\u53ef\u4ee5\u624b\u52a8\u5b89\u88c5~"));
                changeButtonStyle(TYPE_INSTALL_SELF);
            }
            mInstallNew = false;
            mCoverInstall = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
    }

    /**
     * Stops any running copy, so callbacks no longer reach this finished activity, then releases
     * the receiver and the SD log.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CopyObbHelper.getInstance().stopCopy();
        if (mPackageReceiver != null) {
            unregisterReceiver(mPackageReceiver);
        }
        SdLogHelper.getInstance().close();
    }

    /**
     * Inner class so it can update this activity's views and flags; only additions of
     * mGamePackageName change the UI.
     */
    public class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d(TAG, "PackageReceiver action:" + action);
            // The data URI has the form package:name, so the scheme-specific part is the package
            // name.
            String packageName = intent.getData().getSchemeSpecificPart();
            Logger.d(TAG, "PackageReceiver packageName:" + packageName);
            if (!packageName.equals(mGamePackageName)) {
                return;
            }
            // A successful add means the install finished: the overwrite flag is cleared and the
            // button switches to opening the game.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                mCoverInstall = false;
                showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "\u60a8\u5df2\u6210\u529f\u5b89\u88c5\u6e38\u620f\uff0c\u795d\u60a8\u6e38\u620f\u6109\u5feb~"));
                changeButtonStyle(TYPE_OPEN);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {

            }
        }
    }

    /*
        弹出提示框，此应用已安装过
     */
    private void handleShowDialogForAppInstalled() {
        // Cannot be dismissed by back or outside touch, so the user must choose open or uninstall.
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
                        // Flag read in onResume after the system uninstaller returns.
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

    /**
     * Returns the label of the given context's application as a string, or null for a null context
     * or when the lookup throws.
     */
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

package com.dalmeria.i.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.dalmeria.i.bean.AppInfoBean;
import com.dalmeria.i.bean.ResourceBean;
import com.dalmeria.i.utils.AssetsUtil;
import com.dalmeria.i.utils.PackageInfoUtils;
import com.dalmeria.i.utils.StringUtils;
import com.dalmeria.i.view.roundedimageview.RoundedImageView;

public class WelcomeActivity extends Activity implements InstallerHelper.OnCheckInstallEnvListener, CopyObbHelper.onCopyProgressListener {
	private WelcomeActivity mActivity;

	// 游戏名称与版本
	private RoundedImageView mGameIconIV, mWelcomeIconIV;
	private TextView mGameNameTV, mVersionSizeTV, mWelcomeGameNameTV;
	private Button mInstallBtn;

	// 提示语句
	private ImageView mPromotionIV;// 显示推广信息

	// CC推广代码
	private TextView topCCPromotionTV, mPromotionTopTV, mPromotionBottomTV;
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
		String applicationName = WelcomeActivity.getAppName(this);
		mGameNameTV.setText(applicationName);
		if (mWelcomeGameNameTV != null) {
			mWelcomeGameNameTV.setText(applicationName);
		}
		String apkSizeStr = "";
		try {
			apkSizeStr = InstallerHelper.formatSize(Long.valueOf(I.getIApkSize()));
		} catch (Exception e1) {
		}
		String gameVersionSizeStr = apkSizeStr;
		try {
			String versionName = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES).versionName;
			gameVersionSizeStr = versionName + " / " + apkSizeStr;
		} catch (Exception e) {
		}
		mVersionSizeTV.setText(gameVersionSizeStr);
	}
	
	private void initCCPromotion() {
		topCCPromotionTV.setVisibility(View.GONE);
		mPromotionIV.setVisibility(View.GONE);
		ResourceBean resourceBean = AssetsUtil.getResourceBean(mActivity);
		if (resourceBean == null) {
			return;
		}

		if (resourceBean.type == 1) {
			topCCPromotionTV.setVisibility(View.VISIBLE);
			topCCPromotionTV.setText(resourceBean.promotionAppName);

			mPromotionTopTV.setText(resourceBean.topPromotion);
			mPromotionBottomTV.setText(resourceBean.bottomPromotion);
			mPromotionIV.setImageBitmap(AssetsUtil.getLogo(mActivity));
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

	private void checkInstallEnv() {
		mInstallBtn.setVisibility(View.GONE);
		showDesc(StringUtils.shiftLanguage(this, "正在检测安装环境，请稍后..."));
		InstallerHelper.checkInstallEnv(mActivity, mActivity);
	}
}

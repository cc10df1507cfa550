/*
 * Translates the app's fixed Chinese interface strings for display. shiftLanguage checks the
 * device locale: Chinese gets the text as is, and every other language goes through getEnglish,
 * which maps each known phrase to an English version. The Chinese literals act as keys, so callers
 * must pass them exactly as listed.
 */
package com.dalmeria.i.utils;

import android.content.Context;

public class StringUtils {

    /**
     * Only the language code is checked, so every "zh" locale, whatever its region or script,
     * keeps the Chinese text.
     */
    public static String shiftLanguage(Context context, String content) {
        //目前只支持中文和英文
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if ("zh".equals(language)) {
            return content;
        } else {
            return getEnglish(content);
        }
    }

    private static String getEnglish(String content) {
        // Matching is exact, including full-width punctuation and the trailing "~" or "～", so a
        // phrase that differs by one character falls through untranslated. A null content throws
        // NullPointerException at this switch.
        switch (content) {
            case "提示":
                return "Tips";
            case "已开启":
                return "Opened";
            case "已授权":
                return "Authorized";
            case "未开启":
                return "Not open";
            case "未授权":
                return "Unauthorized";
            case "打开游戏":
                return "Open the game";
            case "重新安装":
                return "Reinstallation";
            case "卸载旧版本":
                return "Uninstall the previous version";
            case "打开":
                return "Open";
            case "手动安装":
                return "Manual Install";
            case "环境检测正常，请点击下方按钮进行安装~":
                return "Environment check is normal, please click the button below to install.";
            case "存储空间":
                return "Storage space";
            case "当前剩余":
                return "current remaining";
            case "当前存储空间不足，请先清理手机空间~":
                return "The current storage space is insufficient.Please clean up the mobile phone space.";
            case "您已安装该游戏，点击“打开”即可进入游戏，若想重置游戏进度，可选择卸载旧版本再安装新版～":
                return "You have installed the game, click \"open\" to enter the game,to reset the game progress, you can choose to uninstall the old version and install the new version.";
            case "重新检测":
                return "Recheck";
            case "您已成功安装游戏，祝您游戏愉快~":
                return "You have successfully installed the game, Have a nice game.";
            case "正在检测安装环境，请稍后...":
                return "Checking installation environment, please wait...";
            case "请开启SD卡读写权限，否则无法解压安装游戏~":
                return "Please enable read and write permissions on the SD card, otherwise the game cannot be decompressed and installed.";
            case "未开启，点击开启权限":
                return "If no, click to enable permission";
            case "正在解压安装包，进度":
                return "Unpacking installation package,progress";
            case "解压失败，请重试":
                return "Decompression failed. Please try again";
            case "重新解压":
                return "Re Unzip";
            case "请开启安装未知应用权限，否则无法解压安装游戏~":
                return "Please enable the permission to install unknown applications, otherwise the game cannot be decompressed to install.";
            case "DATA目录访问权限":
                return "DATA Directory access permission";
            case "未授权，点击授权":
                return "Not authorized, click Authorize";
            case "游戏安装中...您也可以手动安装~":
                return "Game installation... You can also manually install.";
            case "授权失败，游戏将无法正常运行，请点击“确定”前往权限管理授予该游戏“读写存储”权限。":
                return "If the authorization fails, the game will not run normally,please click \"OK\" to go to the permission management to grant \"Read/write storage\" permission to the game.";
            case "SD卡读写权限":
                return "Read and write permission of the SD card";
            case "OBB目录访问权限":
                return "Permission to access the OBB directory";
            case "正在安装游戏中，请稍后...":
                return "Installing the game, please wait...";
        }
        // Any text without a case here is returned unchanged, so a newly added Chinese phrase
        // stays in Chinese for non-Chinese users until a case is added.
        return content;
    }
}

/*
 * Helpers used around the copy: collecting asset file paths under sdcard, reporting the expected
 * total size, formatting byte counts, and checking the install environment. checkInstallEnv
 * reports permission, install-permission and storage results to a listener in that order, then one
 * summary call. For a package other than I.APK_PACKAGE_NAME on Android 11+, it combines
 * CopyObbHelper.checkAndroid11File with DocumentFileUtils grants.
 */
package com.dalmeria.i.a;

import android.Manifest;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.dalmeria.core.utils.Logger;
import com.dalmeria.core.utils.PermissionsHelper;
import com.dalmeria.core.utils.StorageUtils;
import com.dalmeria.i.p.DocumentFileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InstallerHelper {

    /**
     * Filled by collect with every asset file path under sdcard. init clears it first, so repeated
     * init calls do not duplicate entries.
     */
    public static List<String> sObbAssetPath = new ArrayList<>();

    public static void init(Context context) {
        initObbAssetPath(context);
    }

    /**
     * Ignores context and parses I.getITotalSize; e.g. "1024" gives 1024, and a value that is not
     * a valid long gives 0.
     */
    public static long getTotalSize(Context context) {
        long obbSize = 0;
        try {
            obbSize = Long.valueOf(I.getITotalSize());
        } catch (Exception e) {

        }
        Logger.d("pzl", "getTotalSize obbSize:" + obbSize);
        return obbSize;

    }

    private static void initObbAssetPath(Context context) {
        if (!sObbAssetPath.isEmpty()) {
            sObbAssetPath.clear();
        }
        collect(context.getAssets(), "sdcard");
    }

    /**
     * 收集 path 下所有资源文件的路径
     */
    public static void collect(AssetManager assets, String path) {
        // A path with children is treated as a folder and walked recursively, e.g. sdcard, then
        // sdcard/Android, then sdcard/Android/obb.
        try {
            String[] children = assets.list(path);
            if (children != null && children.length > 0) {
                for (String child : children) {
                    collect(assets, path + "/" + child);
                }
            } else {
                // list() gives nothing for a file and for a missing path alike; only a file opens.
                assets.open(path).close();
                sObbAssetPath.add(path);
            }
        } catch (IOException e) {
            // Each call catches its own error, so one unreadable path is logged and skipped while
            // its siblings are still walked.
            Logger.d("InstallerHelper", "collect skip " + path + ": " + e);
        }
    }

    /**
     * 格式化文件大小
     */
    public static String formatSize(long size) {

        // Ranges are half-open: e.g. 1536 prints 1.5K. Larger units divide by integers first, so
        // 1,572,864 becomes 1536/1024f = 1.5M. Negative sizes fall to the G branch.
        if (size >= 0 && size < 1024) {
            return String.format(Locale.getDefault(), "%sB", size);
        } else if (size >= 1024 && size < 1048576) {
            return String.format(Locale.getDefault(), "%.1fK", size / 1024f);
        } else if (size >= 1048576 && size < 1073741824) {
            return String.format(Locale.getDefault(), "%.1fM", size / 1024 / 1024f);
        } else {
            return String.format(Locale.getDefault(), "%.1fG", size / 1024 / 1024 / 1024f);
        }
    }

    /**
     * 检查安装环境
     * 权限、磁盘空间是否充足
     */
    public static void checkInstallEnv(Context context, OnCheckInstallEnvListener listener) {
        boolean isSuccessPermission = false;
        boolean isSuccessStorage = false;
        boolean isSuccessInstallPermission = false;

        // On Android 11+, a positive checkStorage can override a negative result here, so
        // onCheckPermission may be called twice.
        if (PermissionsHelper.checkPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            isSuccessPermission = true;
            listener.onCheckPermission(true);
        } else {
            listener.onCheckPermission(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //11及以上的版本，如果已经有授权，那么不需要再次授权
            if (PermissionsHelper.checkStorage(context)) {
                isSuccessPermission = true;
                listener.onCheckPermission(true);
            } else if (!isSuccessPermission) {
                listener.onCheckPermission(false);
            }
        }

        // E.g. an APK with only obb entries needs only the obb grant, one with both needs both
        // grants, and one with neither passes.
        if (!isSelfApk(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //11以上的版本，如果消耗了obb或者包内资源，需要用document file 进行授权拷贝
            boolean[] check = CopyObbHelper.checkAndroid11File(context);
            boolean tempPermission = true;
            boolean hasGrantObbAuth = DocumentFileUtils.isGrant(context, DocumentFileUtils.OBB_URI_STR);
            boolean hasGrantDataAuth = DocumentFileUtils.isGrant(context, DocumentFileUtils.DATA_URI_STR);
            if (check[0] && check[1]) {
                if (hasGrantObbAuth && hasGrantDataAuth) {
                    tempPermission = true;
                } else {
                    tempPermission = false;
                }
            } else if (check[0]) {
                tempPermission = hasGrantObbAuth;
            } else if (check[1]) {
                tempPermission = hasGrantDataAuth;
            }
            isSuccessInstallPermission = tempPermission;
        } else {
            isSuccessInstallPermission = true;
        }
        listener.onCheckInstallPermission(isSuccessInstallPermission);

        long needStorageSize = getTotalSize(context);
        long availableSize = StorageUtils.getExternalStorageAvailableSize();
        // Equal sizes pass; the need is the parsed total size, not measured from the assets.
        if (needStorageSize <= availableSize) {
            isSuccessStorage = true;
            listener.onCheckStorage(true, needStorageSize, availableSize);
        } else {
            listener.onCheckStorage(false, needStorageSize, availableSize);
        }

        // Sent last, after each individual callback above.
        listener.onCheckEnv(isSuccessPermission, isSuccessStorage, isSuccessInstallPermission);

    }

    /**
     * True only when this app's package name equals I.APK_PACKAGE_NAME exactly.
     */
    public static boolean isSelfApk(Context context) {
        return context.getPackageName().equals(I.APK_PACKAGE_NAME);
    }

    public interface OnCheckInstallEnvListener {
        public void onCheckPermission(boolean isSuccess);

        public void onCheckInstallPermission(boolean isSuccess);

        public void onCheckStorage(boolean isSuccess, long needSize, long availableSize);

        public void onCheckEnv(boolean isSuccessPermission, boolean isSuccessStorage, boolean isSuccessInstallPermission);
    }
}

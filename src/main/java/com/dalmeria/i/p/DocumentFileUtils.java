/*
 * Builds Storage Access Framework tree Uris for the primary external storage and converts between
 * those Uris and plain file paths. The request methods open the system directory picker for
 * Android/data or Android/obb under REQUEST_CODE_FOR_DIR. The caller then passes the picker result
 * to onActivityResult, which persists the grant. After that, isGrant can confirm the grant, and
 * getAndroidData or getAndroidObb can reach a package's folder inside the granted tree. Every Uri
 * here uses the externalstorage authority and a "tree" path whose single segment is "primary:"
 * followed by a path relative to the storage root.
 */
package com.dalmeria.i.p;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

public class DocumentFileUtils {
    /**
     * SDCard 对应的 AUTHORITY
     */
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    /**
     * SDCard 根目录的 Uri，4.4以上使用SAF，需要使用这个 Uri 去申请对应的权限，才能去读写SD卡
     */
    public static final Uri ROOT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(DocumentFileUtils.AUTHORITY)
            .appendPath("tree")
            .appendPath("primary:")
            .build();
    /**
     * Since appendPath encodes its segment, this string ends in "primary%3A", and changeUriToPath
     * matches against that encoded form.
     */
    public static final String ROOT_URI_STR = ROOT_URI.toString();
    public static final Uri DATA_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(DocumentFileUtils.AUTHORITY)
            .appendPath("tree")
            .appendPath("primary:Android/data")
            .build();
    public static final String DATA_URI_STR = DATA_URI.toString();
    public static final Uri OBB_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(DocumentFileUtils.AUTHORITY)
            .appendPath("tree")
            .appendPath("primary:Android/obb")
            .build();
    public static final String OBB_URI_STR = OBB_URI.toString();
    /**
     * Computed once when the class loads, with a trailing slash, so that buildSDCardUri can strip
     * it to get a relative path.
     */
    public static String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    /**
     * 请求授权请求码
     */
    public static final int REQUEST_CODE_FOR_DIR = 3000;

    /**
     * 判断URI是否已经授权
     */
    public static boolean isGrant(Context context, String uri) {
        // Persisted Uri permissions only exist from KitKat on, so older systems always report no
        // grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        //noinspection ConstantConditions,ConstantConditions
        List<UriPermission> permissionList = context.getContentResolver().getPersistedUriPermissions();
        // Needs an exact string match with a persisted grant that has read access; a grant on a
        // parent tree does not count for a child Uri.
        for (UriPermission permission : permissionList) {
            if (permission.isReadPermission() && permission.getUri().toString().equals(uri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 请求SD指定卡目录权限
     */
    public static void requestSDCardDirPermission(Activity activity, int requestCode, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The persistable and prefix flags let the chosen tree be kept across restarts and cover
        // everything beneath it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //如果版本是安卓8或以上，就弹出的选择目录窗口定位到指定目录
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 在 Activity或Fragment 的 onActivityResult(int requestCode, int resultCode, Intent data) 中
     * 得到用户授权的 SD卡中文件节点的 uri。这里的 uri 就具备读取、操作这个节点的能力。
     */
    public static void onActivityResult(final Context context, int requestCode, Intent data, Runnable runnable) {
        // Only results for REQUEST_CODE_FOR_DIR that carry a Uri are persisted; a cancelled picker
        // returns no data, so nothing happens and the runnable is not called.
        Uri treeUri = data == null ? null : data.getData();
        if (requestCode == REQUEST_CODE_FOR_DIR && treeUri != null) {
            // Masks the result flags down to read and write, because takePersistableUriPermission
            // accepts only those bits.
            context.getContentResolver().takePersistableUriPermission(treeUri,
                    data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Turns a path under the storage root, such as "Android/data", into a tree Uri, wraps it in a
     * DocumentFile and returns that DocumentFile's Uri, which is then used as the picker's
     * starting location.
     */
    private static Uri getAndroidUri(Context context, String name) {
        DocumentFile rootDocument = DocumentFile.fromTreeUri(
                context,
                DocumentFileUtils.buildSDCardUri(new File(Environment.getExternalStorageDirectory(), name)));
        return rootDocument.getUri();
    }

    public static void requestAndroidDataPermission(Activity activity) {
        DocumentFileUtils.requestSDCardDirPermission(activity, REQUEST_CODE_FOR_DIR, getAndroidUri(activity, "Android/data"));
    }

    public static void requestAndroidObbPermission(Activity activity) {
        DocumentFileUtils.requestSDCardDirPermission(activity, REQUEST_CODE_FOR_DIR, getAndroidUri(activity, "Android/obb"));
    }

    /**
     * With root "/storage/emulated/0/", the Uri ".../tree/primary%3AAndroid%2Fdata" becomes
     * "/storage/emulated/0/Android%2Fdata", and decoding then yields
     * "/storage/emulated/0/Android/data". URLDecoder also turns any '+' into a space.
     */
    public static String changeUriToPath(Uri documentUri) {
        String uriStr = documentUri.toString();
        uriStr = uriStr.replace(ROOT_URI_STR, root);
        uriStr = URLDecoder.decode(uriStr);
        return uriStr;
    }

    public static String getName(Uri documentUri) {
        // The string is decoded first, so an encoded "%2F" becomes a real slash. For example,
        // "...primary%3AAndroid%2Fdata%2Fcom.x" gives "com.x".
        String uriStr = URLDecoder.decode(documentUri.toString());
        uriStr = uriStr.substring(uriStr.lastIndexOf("/") + 1);
        return uriStr;
    }

    /**
     * 通过 SDCard 上的绝对路径生成对应的 Uri
     */
    public static Uri buildSDCardUri(String path) {
        // With root "/storage/emulated/0/", the path "/storage/emulated/0/Android/data" becomes
        // "Android/data" and then "primary:Android/data". This gives the same Uri as DATA_URI.
        String name = path.replace(root, "");
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        name = URLDecoder.decode(name);
        name = String.format("primary:%s", name);
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(AUTHORITY)
                .appendPath("tree")
                .appendPath(name)
                .build();
    }

    public static Uri buildSDCardUri(File file) {
        return buildSDCardUri(file.getAbsolutePath());
    }

    /**
     * Works through the tree rooted at OBB_URI, so the user must already have granted access to
     * that tree. A missing package folder is created rather than reported.
     */
    public static DocumentFile getAndroidObb(Context context, String packageName) {
        DocumentFile rootDocument = DocumentFile.fromTreeUri(context, OBB_URI);
        DocumentFile packageDocument = rootDocument.findFile(packageName);
        if (packageDocument == null || !packageDocument.exists()) {
            packageDocument = rootDocument.createDirectory(packageName);
        }
        return packageDocument;
    }

    /**
     * Same as getAndroidObb, but works under the Android/data tree rooted at DATA_URI.
     */
    public static DocumentFile getAndroidData(Context context, String packageName) {
        DocumentFile rootDocument = DocumentFile.fromTreeUri(context, DATA_URI);
        DocumentFile packageDocument = rootDocument.findFile(packageName);
        if (packageDocument == null || !packageDocument.exists()) {
            packageDocument = rootDocument.createDirectory(packageName);
        }
        return packageDocument;
    }

    public static ParcelFileDescriptor openFileDescriptor(Context context, DocumentFile file) throws Exception {
        // Mode "rwt" opens the document for reading and writing and truncates any existing
        // content.
        return context.getContentResolver().openFileDescriptor(file.getUri(), "rwt");
    }
}

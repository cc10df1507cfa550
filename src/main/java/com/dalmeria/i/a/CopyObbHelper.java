/*
 * Copies the payload packed inside the running app's own APK out to storage on a background
 * thread, and reports progress to a single listener on the main thread. startCopy first scans the
 * zip entries. It copies the last entry under assets/infoplay to infoplay.apk in a cache folder,
 * then copies each entry under assets/sdcard/ in header order. Those go through DocumentFile trees
 * (org installer on Android 11+) or through plain files under external storage, the app's obb dir
 * or its external data dir. The worker updates mCurrentSize and posts messages, and mMainHandler
 * reads the shared counters and calls the listener. mIsRunning blocks a second start, and stopCopy
 * clears it to end the copy loops early.
 */
package com.dalmeria.i.a;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.dalmeria.core.utils.Logger;
import com.dalmeria.core.utils.SdLogHelper;
import com.dalmeria.i.p.DocumentFile;
import com.dalmeria.i.p.DocumentFileUtils;
import com.dalmeria.i.p.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class CopyObbHelper {

    /**
     * Message codes for mMainHandler. Progress carries no payload because the handler reads
     * mCurrentSize itself; end carries the destination path in obj; fail carries nothing.
     */
    private static final int WHAT_ID_COPY_PROGRESS = 100;
    private static final int WHAT_ID_COPY_END = 101;
    private static final int WHAT_ID_COPY_FAIL = 102;

    /**
     * Created lazily in getInstance with double-checked locking; volatile so other threads see a
     * fully built instance.
     */
    private static volatile CopyObbHelper sInstance;
    /**
     * One listener at a time; setting a new one replaces the old. Every callback except
     * onCopyStart is made from the main looper.
     */
    private onCopyProgressListener mOnCopyProgressListener;

    /**
     * Written by the worker thread and read by mMainHandler, which uses the value current at
     * delivery time, not the value when the message was sent.
     */
    private long mCurrentSize = 0;
    /**
     * Taken from InstallerHelper.getTotalSize at start, not summed from the zip entries, so
     * mCurrentSize is not bound to end exactly at it.
     */
    private long mTotalSize = 0;
    /**
     * Serves both as the start guard and as the cancel flag: startCopy returns early while it is
     * true, and every copy loop checks it.
     */
    private volatile boolean mIsRunning = false;

    /**
     * The first check skips the lock once the instance exists; the second, under the lock, keeps
     * two racing callers from each creating one.
     */
    public static CopyObbHelper getInstance() {
        if (sInstance == null) {
            synchronized (CopyObbHelper.class) {
                if (sInstance == null) {
                    sInstance = new CopyObbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns this so setting the listener and calling startCopy can be chained.
     */
    public CopyObbHelper setOnCopyProgressListener(onCopyProgressListener l) {
        mOnCopyProgressListener = l;
        return this;
    }

    /**
     * Only clears the flag. The worker notices at its next loop check and then posts COPY_END with
     * an empty path, not COPY_FAIL.
     */
    public void stopCopy() {
        mIsRunning = false;
    }

    /**
     * Returns {hasObb, hasData} for entries under assets/sdcard/Android/obb and
     * assets/sdcard/Android/data of this app's APK. An exception while reading headers is
     * swallowed and leaves the flags found so far.
     */
    public static boolean[] checkAndroid11File(Context context) {
        ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir);

        boolean contains_obb = false;
        boolean contains_data = false;

        try {
            for (FileHeader zipEntry : zipFile.getFileHeaders()) {
                String entryName = zipEntry.getFileName();
                if (entryName.startsWith("assets/sdcard/Android/obb")) {
                    contains_obb = true;
                } else if (entryName.startsWith("assets/sdcard/Android/data")) {
                    contains_data = true;
                }
            }
        } catch (Exception e) {
        }

        return new boolean[]{contains_obb, contains_data};
    }

    /**
     * Maps the last name segment of each entry under assets/sdcard/ to its header. Entries with
     * the same file name in different folders share a key, so the later one in header order wins.
     */
    public static Map<String, FileHeader> getOBBFiles(Context context) throws ZipException {

        ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
        Map<String, FileHeader> mOBBFiles = new HashMap<String, FileHeader>();

        for (FileHeader zipEntry : zipFile.getFileHeaders()) {
            String entryName = zipEntry.getFileName();
            if (entryName.startsWith("assets/sdcard/")) {
                File f = new File(entryName);
                String realFileName = f.getName();
                mOBBFiles.put(realFileName, zipEntry);
            }
        }

        return mOBBFiles;
    }

    /**
     * 开始拷贝
     */
    public void startCopy(final Context context, final boolean isOrgGameInstaller) {
        // While a copy is running, a second call does nothing and gets no callbacks.
        if (mIsRunning) {
            return;
        }
        mIsRunning = true;
        // Reset before onCopyStart and before the thread starts, so the first progress message
        // sees fresh counters.
        mCurrentSize = 0;
        mTotalSize = InstallerHelper.getTotalSize(context);
        if (mOnCopyProgressListener != null) {
            // Called synchronously on the caller's thread, unlike the other callbacks, which
            // arrive through mMainHandler.
            mOnCopyProgressListener.onCopyStart(mTotalSize);
        }
        new Thread() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                context.getAssets();
                ZipFile zipFile = null;

                // Entries are gathered first and then copied in two phases: the infoplay payload,
                // then the sdcard entries in header order.
                List<FileHeader> mObbSrcFileList = new ArrayList<>();
                FileHeader mApkSrcFileZipEntry = null;

                File mDstFile = null;
                String mDstRootDirPath = "";
                try {
                    // One 16 KB buffer shared by the infoplay copy and the plain-file copies; the
                    // DocumentFile branch copies through IoUtils instead.
                    byte[] buffer = new byte[16384];
                    int read = 0;

                    zipFile = new ZipFile(context.getApplicationInfo().sourceDir);

                    // A header read error is only printed, and the copy goes on with whatever
                    // entries were gathered, possibly none.
                    try {
                        for (FileHeader zipEntry : zipFile.getFileHeaders()) {
                            String entryName = zipEntry.getFileName();

                            Logger.i("ZipFile", "fileName:", entryName);

                            // A later matching header overwrites an earlier one, so only the last
                            // infoplay entry is copied.
                            if (entryName.startsWith("assets/infoplay")) {
                                mApkSrcFileZipEntry = zipEntry;
                            } else if (entryName.startsWith("assets/sdcard/")) {
                                mObbSrcFileList.add(zipEntry);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Logger.d("CopyObbHelper", "copy infoplay " + mApkSrcFileZipEntry);

                    // With no infoplay entry, mDstRootDirPath stays empty and COPY_END reports an
                    // empty path.
                    if (mApkSrcFileZipEntry != null) {
                        //copy 游戏包
                        SdLogHelper.getInstance().writeLog("CopyObbHelper", "copy infoplay");

                        String installApkFilePath = getDiskCacheDir(context);
                        mDstFile = new File(installApkFilePath + "/APK", "infoplay.apk");
                        // Deleted first because RandomAccessFile in rw mode does not truncate, so
                        // a longer old file would keep its stale tail.
                        if (mDstFile.exists()) {
                            mDstFile.delete();
                        }
                        mDstFile.getParentFile().mkdirs();
                        // This absolute path is what COPY_END delivers on success, even after the
                        // sdcard entries have been copied.
                        mDstRootDirPath = mDstFile.getAbsolutePath();
                        InputStream inputStream = zipFile.getInputStream(mApkSrcFileZipEntry);
                        RandomAccessFile written = new RandomAccessFile(mDstFile, "rw");

                        // The flag is checked before and after each read, so a chunk read while
                        // stopCopy runs is dropped, not written.
                        while (mIsRunning && ((read = inputStream.read(buffer)) > -1) && mIsRunning) {

                            written.write(buffer, 0, read);
                            mCurrentSize += read;
                            Logger.d("CopyObbHelper", "infoplay read size:" + read);
                            SdLogHelper.getInstance().writeLog("CopyObbHelper", "infoplay read size:" + read);
                            //通知progress
                            mMainHandler.obtainMessage(WHAT_ID_COPY_PROGRESS).sendToTarget();
                        }
                        inputStream.close();
                        written.close();
                    }

                    //copy obb 进行拷贝
                    Logger.d("CopyObbHelper", "copy obb data");
                    SdLogHelper.getInstance().writeLog("CopyObbHelper", "copy obb data");

                    // Skipped entirely if stopCopy was called during the infoplay phase.
                    if (mIsRunning && !mObbSrcFileList.isEmpty()) {

                        int index = 0;
                        String packageName = context.getPackageName();
                        // Used only in the non-org branch, to pick out entries that belong to this
                        // app's own data folder.
                        String subPackagePathInData = "Android/data/" + packageName;
                        DocumentFile documentDataFile = null;
                        // Caches resolved data subfolders by the absolute form of their relative
                        // path, so each folder is looked up or created once across all entries.
                        Map<String, DocumentFile> dataFileMap = new HashMap<>();
                        while (mIsRunning && index < mObbSrcFileList.size()) {
                            FileHeader fileHeader = mObbSrcFileList.get(index);
                            Logger.d("CopyObbHelper", "open filePath:" + fileHeader.getFileName());
                            SdLogHelper.getInstance().writeLog("CopyObbHelper", "open filePath:" + fileHeader.getFileName());
                            InputStream inputStream = zipFile.getInputStream(fileHeader);

                            String filePath = fileHeader.getFileName();
                            // Strips the prefix, e.g. assets/sdcard/Android/obb/x/main.obb becomes
                            // Android/obb/x/main.obb, a path relative to the external storage
                            // root.
                            filePath = filePath.substring("assets/sdcard/".length());
                            if (isOrgGameInstaller) {
                                //如果是org自己
                                //copy资源到指定的地方
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    //11及以上
                                    File dstFile = new File(filePath);
                                    //此处判断是在/Android/data目录下面还是在/Android/obb目录下面
                                    DocumentFile dstDirFile;
                                    DocumentFile dstFileFile;
                                    // Obb entries go flat into the obb tree for
                                    // I.APK_PACKAGE_NAME, matched only by their last name segment;
                                    // contains, not startsWith, selects them.
                                    if (filePath.contains("Android/obb/")) {
                                        dstDirFile = DocumentFileUtils.getAndroidObb(context, I.APK_PACKAGE_NAME);
                                        dstFileFile = dstDirFile.findFile(dstFile.getName());
                                    } else if (filePath.contains("Android/data/")) {
                                        // The data tree root is fetched once and reused for every
                                        // later data entry.
                                        if (documentDataFile == null) {
                                            documentDataFile = DocumentFileUtils.getAndroidData(context, I.APK_PACKAGE_NAME);
                                        }
                                        // Strips Android/data/<package>/; e.g. with package p,
                                        // Android/data/p/files/a/b.dat gives files/a/b.dat, whose
                                        // parent chain is files/a, then files.
                                        int lastIndex = ("Android/data/" + I.APK_PACKAGE_NAME + "/").length();
                                        String tempPath = filePath.substring(lastIndex);
                                        Logger.d("CopyObbHelper", "test filePath: " + tempPath);
                                        File file = new File(tempPath);
                                        List<File> needCreateFileDir = new ArrayList<>();
                                        File rootDirFile = file.getParentFile();
                                        DocumentFile cacheDataFile = null;
                                        // A cached parent means its whole chain already exists, so
                                        // the walk below is skipped.
                                        if (rootDirFile != null) {
                                            cacheDataFile = dataFileMap.get(rootDirFile.getAbsolutePath());
                                        }
                                        if (cacheDataFile == null) {
                                            // Collects ancestors from deepest to shallowest, e.g.
                                            // files/a then files. They are reversed below so that
                                            // folders resolve from the root down.
                                            while (rootDirFile != null) {
                                                needCreateFileDir.add(rootDirFile);
                                                rootDirFile = rootDirFile.getParentFile();
                                            }
                                            // A file directly in the package folder has no parent
                                            // and is written into the data root.
                                            if (needCreateFileDir.isEmpty()) {
                                                dstDirFile = documentDataFile;
                                                dstFileFile = dstDirFile.findFile(dstFile.getName());
                                            } else {
                                                DocumentFile dstDataDirFile = documentDataFile;
                                                Collections.reverse(needCreateFileDir);
                                                DocumentFile tempData = null;
                                                for (File file1 : needCreateFileDir) {
                                                    tempData = dataFileMap.get(file1.getAbsolutePath());
                                                    // Each level missing from the cache is found, or
                                                    // created, under the previous level, and then cached
                                                    // for later files in the same folder.
                                                    if (tempData == null) {
                                                        tempData = dstDataDirFile.findFile(file1.getName());
                                                        if (tempData == null) {
                                                            //不存在，进行创建
                                                            tempData = dstDataDirFile.createDirectory(file1.getName());
                                                        }
                                                        dataFileMap.put(file1.getAbsolutePath(), tempData);
                                                    }
                                                    dstDataDirFile = tempData;
                                                }
                                                // A null resolved folder skips this entry without
                                                // copying it.
                                                if (dstDataDirFile == null) {
                                                    index++;
                                                    continue;
                                                }
                                                dstDirFile = dstDataDirFile;
                                                dstFileFile = dstDirFile.findFile(dstFile.getName());
                                            }
                                        } else {
                                            dstDirFile = cacheDataFile;
                                            dstFileFile = cacheDataFile.findFile(dstFile.getName());
                                        }
                                    } else {
                                        // On this path, entries outside both Android/obb/ and
                                        // Android/data/ are not copied.
                                        index++;
                                        continue;
                                    }
                                    // A missing target is created with a wildcard MIME type and
                                    // the entry's last name segment.
                                    if (dstFileFile == null || !dstFileFile.exists()) {
                                        dstFileFile = dstDirFile.createFile("*/*", dstFile.getName());
                                    }

                                    // IoUtils reports progress per file, so the running total is
                                    // the size before this file plus current; e.g. 1,000,000 bytes
                                    // done earlier plus current 16,384 gives 1,016,384.
                                    long oldSize = mCurrentSize;
                                    ParcelFileDescriptor fileDescriptor = DocumentFileUtils.openFileDescriptor(context, dstFileFile);
                                    FileOutputStream outputStream = new FileOutputStream(fileDescriptor.getFileDescriptor());
                                    IoUtils.copyStream(inputStream, outputStream, new IoUtils.CopyListener() {
                                        @Override
                                        public boolean onBytesCopied(long current, long total) {
                                            // Returning false once stopCopy has cleared the flag
                                            // is the cancel signal handed back to
                                            // IoUtils.copyStream.
                                            if (!mIsRunning) {
                                                return false;
                                            }
                                            mCurrentSize = oldSize + current;

                                            //通知progress
                                            mMainHandler.obtainMessage(WHAT_ID_COPY_PROGRESS).sendToTarget();
                                            return true;
                                        }
                                    });
                                    fileDescriptor.close();
                                    inputStream.close();
                                    outputStream.close();
                                    // Moves to the next entry, skipping the java.io.File copy
                                    // below, which this entry no longer needs.
                                    index++;
                                    continue;
                                }
                                //将资源直接拷贝到指定位置
                                mDstFile = new File(Environment.getExternalStorageDirectory(), filePath);
                            } else {
                                //拷贝到其他目录
                                mDstFile = new File(Environment.getExternalStorageDirectory(), filePath);
                                // Non-org installs move obb entries into this app's own obb dir
                                // and rename the file's package part to this app's package name.
                                if (filePath.contains("Android/obb/")) {
                                    //这里进行处理，包名不为自己的包名，那么就替换掉文件的包名
                                    String fileName = mDstFile.getName();
                                    // The package part lies between the second dot and .obb. E.g.
                                    // main.1.com.x.game.obb gives com.x.game, which is replaced by
                                    // packageName. A name lacking either dot or .obb keeps its
                                    // name.
                                    if (!fileName.contains(packageName)) {
                                        int index1 = fileName.indexOf(".");
                                        if (index1 > -1) {
                                            index1++;
                                            int index2 = fileName.indexOf(".", index1);
                                            if (index2 > -1) {
                                                int index3 = fileName.lastIndexOf(".obb");
                                                if (index3 > -1) {
                                                    String tempPackageName = fileName.substring(index2 + 1, index3);
                                                    if (!TextUtils.isEmpty(tempPackageName)) {
                                                        fileName = fileName.replace(tempPackageName, packageName);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Every obb entry here lands in context.getObbDir(), including
                                    // names that already contain packageName.
                                    mDstFile = new File(context.getObbDir(), fileName);
                                } else if (filePath.contains(subPackagePathInData)) {
                                    int dataIndex = filePath.indexOf(subPackagePathInData);
                                    if (dataIndex > -1) {
                                        // tempPath keeps its leading slash, e.g. /files/x;
                                        // File(parent, child) still joins it under the parent.
                                        String tempPath = filePath.substring(dataIndex + subPackagePathInData.length());
                                        if (!TextUtils.isEmpty(tempPath)) {
                                            // Two getParentFile calls climb from the external
                                            // files/files dir up to the app's own external data
                                            // folder.
                                            File dataFile = context.getExternalFilesDir("files").getParentFile().getParentFile();
                                            Logger.d("CopyObbHelper", "dataFile: " + dataFile.getAbsolutePath());
                                            Logger.d("CopyObbHelper", "tempPath: " + tempPath);
                                            mDstFile = new File(dataFile, tempPath);
                                        }
                                    }
                                }
                            }
                            // Deleted first because RandomAccessFile in rw mode does not truncate
                            // an existing longer file.
                            if (mDstFile.exists()) {
                                mDstFile.delete();
                            }

                            Logger.d("CopyObbHelper", "========================================>");
                            Logger.d("CopyObbHelper", "filePath:" + filePath);
                            Logger.d("CopyObbHelper", "file path:" + mDstFile.getAbsolutePath());
                            File parentFile = mDstFile.getParentFile();
                            Logger.d("CopyObbHelper", "had parent file:" + parentFile.exists() + ", " + parentFile.getAbsolutePath());
                            if (!parentFile.exists()) {
                                //不存在，进行创建
                                boolean mkdirs = parentFile.mkdirs();
                                Logger.d("CopyObbHelper", "create parent dir:" + mkdirs);
                            } else {
                                // A plain file sitting where the parent folder should be is
                                // deleted and replaced by a directory.
                                if (parentFile.isFile()) {
                                    parentFile.delete();
                                    parentFile.mkdirs();
                                }
                            }
                            Logger.d("CopyObbHelper", "had parent file after:" + parentFile.exists());
                            Logger.d("<========================================");
                            RandomAccessFile written = new RandomAccessFile(mDstFile, "rw");
                            while (mIsRunning && ((read = inputStream.read(buffer)) > -1) && mIsRunning) {

                                written.write(buffer, 0, read);
                                mCurrentSize += read;
                                Logger.d("CopyObbHelper", "read size:" + read);
                                Logger.d("CopyObbHelper", "mCurrentSize:" + mCurrentSize);

                                Logger.d("CopyObbHelper", "copy obb:" + mDstFile.getAbsolutePath());

                                //通知progress
                                mMainHandler.obtainMessage(WHAT_ID_COPY_PROGRESS).sendToTarget();
                            }
                            inputStream.close();
                            written.close();

                            Logger.d("CopyObbHelper", "aaa:" + mDstFile.exists());
                            index++;

                        }
                    }

                    Logger.d("CopyObbHelper", "333:" + (mDstFile != null && mDstFile.exists()));
                    // A cancel ends with COPY_END and an empty path; only an exception leads to
                    // COPY_FAIL.
                    if (!mIsRunning) {
                        mDstRootDirPath = "";
                    }
                    // Cleared before posting, so the listener can start a new copy from onCopyEnd.
                    mIsRunning = false;
                    mMainHandler.obtainMessage(WHAT_ID_COPY_END, mDstRootDirPath).sendToTarget();
                } catch (Exception e) {
                    // Any exception stops the remaining entries; the listener then gets onCopyFail
                    // and never onCopyEnd.
                    Log.i("CopyObbHelper", "startCopy", e);
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(e.toString())) {
                        Logger.d("CopyObbHelper", "startCopy Exception:" + e.toString());
                        SdLogHelper.getInstance().writeLog("CopyObbHelper", "startCopy Exception:" + e.toString());
                    }
                    mMainHandler.obtainMessage(WHAT_ID_COPY_FAIL).sendToTarget();
                    mIsRunning = false;
                }
            }
        }.
                start();
    }

    /**
     * 获取缓存目录
     */
    private static String getDiskCacheDir(Context context) {
        String cachePath;
        // Uses external cache when storage is mounted or not removable. If that dir is null or
        // missing, it returns an empty string instead of falling back to internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File cacheDir = context.getExternalCacheDir();
            if (null != cacheDir && cacheDir.exists()) {
                cachePath = cacheDir.getPath();
            } else {
                cachePath = "";
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return cachePath;
    }

    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever thread created
     * the instance.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Queued progress messages can deliver the same counters twice if the worker has not
            // advanced between them.
            if (msg.what == WHAT_ID_COPY_PROGRESS) {
                //通知progress
                if (mOnCopyProgressListener != null) {
                    mOnCopyProgressListener.onCopyProgress(mCurrentSize, mTotalSize);
                }
            } else if (msg.what == WHAT_ID_COPY_END) {
                if (mOnCopyProgressListener != null) {
                    String dstFilePath = "";
                    // instanceof already rejects null; any non-String payload becomes an empty
                    // path.
                    if (msg.obj != null && msg.obj instanceof String) {
                        dstFilePath = (String) msg.obj;
                    }
                    mOnCopyProgressListener.onCopyEnd(dstFilePath);
                }
            } else if (msg.what == WHAT_ID_COPY_FAIL) {
                if (mOnCopyProgressListener != null) {
                    mOnCopyProgressListener.onCopyFail();
                }
            }
        }
    };

    /**
     * A started copy ends with onCopyEnd (also after stopCopy, with an empty path) or with
     * onCopyFail after an exception.
     */
    public interface onCopyProgressListener {

        public void onCopyProgress(long currentSize, long totalSize);

        public void onCopyStart(long totalSize);

        public void onCopyEnd(String dstFilePath);

        public void onCopyFail();
    }
}

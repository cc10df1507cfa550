/*
 * Checks and requests storage permissions and handles what comes back. The static checks test each
 * runtime permission against this process, or test all-files access. An instance keeps the
 * listener passed to requestPermission. The activity must then pass its result to
 * onRequestPermissionsResult, which reports success or failure to that listener. On failure it
 * also shows a dialog that cannot be dismissed without a button and whose OK button opens the
 * app's system settings page with the same request code.
 */
package com.dalmeria.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.dalmeria.core.widget.CustomDialog;

public class PermissionsHelper {

    /**
     * Returns false at the first permission not granted to this pid and uid; an empty array yields
     * true.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Android 11+ storage grant: all-files access.
     */
    public static boolean checkStorage(Context context) {
        return Environment.isExternalStorageManager();
    }

    /**
     * Set by requestPermission and read by onRequestPermissionsResult, which does nothing while it
     * is null; it is never cleared, so later results still reach the last listener.
     */
    private OnPermissionsListener mListener;

    /**
     * Asks for the permissions at run time; on Android 11+ opens the all-files-access settings
     * screen instead, whose result comes back to the activity's onActivityResult with requestCode.
     */
    public void requestPermission(Activity activity, String[] permissions, int requestCode, OnPermissionsListener listener) {
        mListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } else {
            // Before Android 11 the runtime dialog is used, and its answer reaches
            // onRequestPermissionsResult through the activity.
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public void onRequestPermissionsResult(final Activity activity, final int requestCode, String[] permissions, int[] grantResults) {
        if (mListener == null) {
            return;
        }
        // Copied to a final local so the anonymous click listeners below can capture it.
        final OnPermissionsListener listener = mListener;
        // Starts true only when there is at least one result, so an empty array counts as failure;
        // each denied entry then clears it, e.g. {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onSuccess(requestCode);
            return;
        }
        // onFail is reported before the dialog is built, so the listener learns of the failure
        // whatever button the user later taps.
        listener.onFail(requestCode);
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setContent(listener.getPermissionTip())
                .setCancelBtnText(activity.getString(android.R.string.cancel))
                .setSureBtnText(activity.getString(android.R.string.ok))
                .setCancelBtnTextColor(Color.parseColor("#323E4F"))
                .setSureBtnTextColor(Color.parseColor("#4090F7"))
                .setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCancel();
                    }
                })
                .setOnSureListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens this app's details page in system settings and reuses the request
                        // code, so the return arrives at onActivityResult with the code of the
                        // original request.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .build();
        // Back press and outside taps don't close it, so the user has to pick one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Callbacks for the outcome: getPermissionTip supplies the failure dialog's text, and onCancel
     * runs when its cancel button is tapped.
     */
    public interface OnPermissionsListener {
        void onCancel();

        void onSuccess(int requestCode);

        void onFail(int requestCode);

        String getPermissionTip();
    }
}

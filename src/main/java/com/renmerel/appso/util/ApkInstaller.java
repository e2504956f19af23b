/*
 * Opens the system package installer for the APK file at the given path. From Android N a
 * FileProvider content URI with a read grant is used, because passing a file URI to another app
 * fails there. Older releases get a plain file URI.
 */
package com.renmerel.appso.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkInstaller {

    public static void installApk(String path, Context context) {
        Intent intent;
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(
                    FileProvider.getUriForFile(
                            context,
                            "com.renmerel.appso.fileprovider",
                            new File(path)
                    ),
                    "application/vnd.android.package-archive"
            );
            // NEW_TASK lets a non-activity context start the installer.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK;
        } else {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(
                    Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        context.startActivity(intent.setFlags(flags));
    }

}

/*
 * Activity whose installed APK, as given by both getPackageCodePath and ApplicationInfo.sourceDir,
 * is the zip last written by pack, so the SDK reads the entries and the comment a test chose. apk
 * is static, so every instance sees the most recent pack.
 */
package com.quadania.mobileappsdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A game whose installed APK is one the test packs (entries, and a comment ending in its length). */
public class PackedGameActivity extends Activity {

    static String apk;

    static void pack(File file, String comment, String... entries) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.closeEntry();
            }
            if (comment != null) {
                // The comment is followed by its length as one char and a NUL; for "proid_1001",
                // ten characters are followed by (char) 10 and '\0'.
                zip.setComment(comment + (char) comment.length() + '\0');
            }
        }
        apk = file.getPath();
    }

    @Override
    public String getPackageCodePath() {
        return apk;
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        // A copy of the real info, so that only sourceDir differs.
        ApplicationInfo info = new ApplicationInfo(super.getApplicationInfo());
        info.sourceDir = apk;
        return info;
    }
}

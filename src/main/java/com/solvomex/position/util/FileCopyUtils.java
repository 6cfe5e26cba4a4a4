package com.solvomex.position.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileCopyUtils {
    /**
     * Copies an asset into the app's private files directory on a new thread and returns at once.
     * Errors are only logged.
     */
    public static void copyAssetToFiles(final Context context, final String filename) {
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = new File(context.getFilesDir(), filename);
                    // A non-empty existing file is kept, so a changed asset never replaces it. An
                    // empty file is written again. The copy is written under a temporary name and
                    // renamed when complete, so a copy that fails midway leaves no partial file.
                    if (file.exists()) {
                        if (file.length() > 0) return;
                    }
                    InputStream is = context.getAssets().open(filename);
                    FileOutputStream fos = context.openFileOutput(filename + ".part", Context.MODE_PRIVATE);
                    byte[] buff = new byte[1024];
                    int len;
                    while ((len = is.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                    }
                    is.close();
                    fos.close();
                    new File(context.getFilesDir(), filename + ".part").renameTo(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}

package com.jalbevo.uspdhub.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Identifies this installation of the app. A random id is written once to the file INSTALLATION
 * in the app's files directory and read back on every later call, so it stays the same across
 * launches until the app data is cleared.
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Synchronized so that two threads calling this before the file exists cannot each write a
     * different id.
     */
    public static synchronized String id(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!installation.exists()) {
                writeInstallationFile(installation);
            }
            return readInstallationFile(installation);
        } catch (IOException e) {
            // An I/O failure surfaces as an unchecked exception, so callers never get an empty id.
            throw new RuntimeException(e);
        }
    }

    private static String readInstallationFile(File installation) throws IOException {
        // The buffer is sized from the file length; the loop stops early if the stream ends
        // sooner, and only the bytes actually read are decoded.
        byte[] bytes = new byte[(int) installation.length()];
        FileInputStream in = new FileInputStream(installation);
        try {
            int read = 0;
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new String(bytes, 0, read, "UTF-8");
        } finally {
            in.close();
        }
    }

    private static void writeInstallationFile(File installation) throws IOException {
        // Creates the files directory if it is missing. The result is ignored; if creation fails,
        // the FileOutputStream call throws.
        installation.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(installation);
        try {
            out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}

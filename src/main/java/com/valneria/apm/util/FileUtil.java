package com.valneria.apm.util;

import android.content.Context;

public class FileUtil {
    /** Whether the file of this name exists in the app's files. */
    public static boolean fileExists(Context context, String fileName) {
        return context.getFileStreamPath(fileName).exists();
    }
}

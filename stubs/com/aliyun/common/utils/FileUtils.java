/*
 * Stand-in for Aliyun's common library class com.aliyun.common.utils.FileUtils, which can't be
 * had: file helpers.
 */
package com.aliyun.common.utils;

import java.io.File;

public class FileUtils {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }
}

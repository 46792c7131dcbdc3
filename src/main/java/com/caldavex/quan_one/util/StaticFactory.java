/*
 * Fixed places on the device: APKCardPath, the app's folder on the storage card (ends with "/"),
 * where picked and taken pictures are copied before they upload.
 */
package com.caldavex.quan_one.util;

import android.os.Environment;

public class StaticFactory {
    public static String APKCardPath = Environment.getExternalStorageDirectory().getPath() + "/quan_one/";
}

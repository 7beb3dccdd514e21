/*
 * Builds a device identifier from the Android ID setting followed by the hardware address read
 * from the eth0 sysfs file, with its colons removed. getUniqueId calls getMacAddress, which reads
 * the file through readFile; when no address can be read, the identifier is the Android ID alone.
 */
package com.elnoro.zhuawawa.util;

import android.content.Context;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class DeviceUtil {
    /**
     * 获取设备唯一id
     */
    public static String getUniqueId(Context context) {
        String mac = getMacAddress(context);
        if (mac != null) {
            // Removing the colons turns AA:BB:CC:DD:EE:FF into AABBCCDDEEFF before it is appended.
            mac = mac.replace(":", "");
        } else {
            mac = "";
        }
        LogUtil.log("DeviceUtil getUniqueID==" + Settings.System
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + mac);
        return Settings.System
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + mac;
    }

    public static String getMacAddress(Context context) {
        String address = null;
        try {
            // substring keeps the first 17 characters, the length of the colon form such as
            // AA:BB:CC:DD:EE:FF, and drops anything after it; an IOException leaves the result
            // null.
            address = readFile("/sys/class/net/eth0/address").toUpperCase(Locale.ENGLISH).substring(0, 17);
        } catch (IOException e) {

        }
        return address;
    }

    private static String readFile(String path) throws IOException {
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(path));
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }
}

/*
 * Reads the IMEI from the telephony service, the Wi-Fi IP from WifiManager and the wlan0 MAC from
 * Java's network interfaces; the IMEI and MAC lookups log failures and return an empty string.
 */
package com.renmerel.appso.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.log.AppLog;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device values the download statistics ask for. Each gives "" when the system won't tell.
 */
public class DeviceInfo {

    /**
     * Needs READ_PHONE_STATE.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) ApplicationHolder.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Null on a device without a phone; without the permission this throws the
            // SecurityException caught below.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            AppLog.warn("appso.common", e);
            return "";
        }
    }

    /**
     * The Wi-Fi address, "0.0.0.0" when not on Wi-Fi.
     */
    public static String getIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The address arrives as an int, which Formatter writes in dotted form.
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }

    /**
     * The hardware address of wlan0.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only wlan0 counts; other interfaces, and a wlan0 without a hardware address, are
                // passed over.
                byte[] mac = "wlan0".equals(ni.getName()) ? ni.getHardwareAddress() : null;
                if (mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // %02X writes each byte as two upper-case hex digits, negative ones as
                        // unsigned, so bytes 10 and -1 give "0A:FF"; a colon precedes every byte
                        // but the first.
                        sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SocketException while listing interfaces, ends in the empty
            // string below.
            AppLog.warn("appso.common", e);
        }
        return "";
    }
}

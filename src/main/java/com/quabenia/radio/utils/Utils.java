package com.quabenia.radio.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

public class Utils {

    /**
     * This device's MAC address as text (aa:bb:cc:dd:ee:ff), from the first network interface that
     * has one; 02:00:00:00:00:00, as Android gives for a hidden address, when none has.
     */
    public static String getPhoneMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) continue;
                StringBuilder res = new StringBuilder();
                for (byte b : mac) {
                    if (res.length() > 0) res.append(':');
                    res.append(String.format("%02x", b));
                }
                return res.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Base64 text of GZIP data back to text; null when the text is not such data. */
    public static String decompressString(String compressed) {
        try {
            GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(compressed, Base64.DEFAULT)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = gis.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            gis.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}

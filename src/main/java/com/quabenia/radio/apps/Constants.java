package com.quabenia.radio.apps;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quabenia.radio.utils.MCrypt;

public class Constants {
    public static final String KEY_APP = "android_s7";
    public static final String KEY_TARGET = "radio";
    public static final String GET_VIRSION = "1.0";
    public static final String KEY_MODEL = "android_s7";
    public static final String APP_INFO = "app_info";
    public static final String SELECT_HOST_URL = "sel_url";
    public static final int SOUND_ERROR_KEY = 0;
    public static final int SOUND_KEYSTONE_KEY = 1;
    public static final String USER_AGENT = "radio_v_1.0";


    public static final String URL_GET_HOST_ONE = "https://api.update-one.example/Nuc7RtVp/?" + "app=" + KEY_APP + "&version=" + GET_VIRSION + "&target=" + KEY_TARGET + "&mac_address=";
    public static final String URL_GET_HOST_TWO = "http://api.update-two.example/Nuc7RtVp/?" + "app=" + KEY_APP + "&version=" + GET_VIRSION + "&target=" + KEY_TARGET + "&mac_address=";
    public static final String URL_GET_HOST_THREE = "https://api.update-three.example/Nuc7RtVp/?" + "app=" + KEY_APP + "&version=" + GET_VIRSION + "&target=" + KEY_TARGET + "&mac_address=";
    public static final String URL_GET_HOST_FOUR = "http://www.update-four.example/Nuc7RtVp/?" + "app=" + KEY_APP + "&version=" + GET_VIRSION + "&target=" + KEY_TARGET + "&mac_address=";

    public static String[] UpdateHost = {URL_GET_HOST_ONE, URL_GET_HOST_TWO, URL_GET_HOST_THREE, URL_GET_HOST_FOUR};

    public static void writeHostData(Context context, String data) {
        writeString(context, "hostdata", data);
    }

    public static String readHostData(Context context) {
        String decript = null;
        try {
            String data = readString(context, "hostdata");
            MCrypt mcrypt = new MCrypt(true, true);
            byte[] decriptData = mcrypt.decrypt(data);
            decript = new String(decriptData);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("decrept:", "" + e);
        }

        Log.e("decriptHost:", "(" + decript);

        return decript;
    }


    public static String readString(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    public static void deletString(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }


    public static void writeString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = preferences.edit();
        prefsPrivateEditor.putString(key, value);
        prefsPrivateEditor.commit();

    }

}

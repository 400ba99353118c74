// Stand-in for the device-id service: answers with an id made on the device and kept in its prefs.
package cn.shuzilm.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class Main {

    private static String appKey;

    private Main() {
    }

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static void getQueryID(Context context, String channel, String message, int flag, Listener listener) {
        if (appKey == null) {
            throw new IllegalStateException("Main.init must be called first");
        }
        SharedPreferences sp = context.getSharedPreferences("device_id_service", Context.MODE_PRIVATE);
        String id = sp.getString("query_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("query_id", id).apply();
        }
        if (listener != null) {
            listener.handler(id);
        }
    }
}

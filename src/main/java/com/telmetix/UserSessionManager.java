package com.telmetix;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the Gear VR service status that MainActivity chose, in the app's SharedPreferences.
 */
public class UserSessionManager {
    private static final String PREF_NAME = "UserSession";
    private static final String KEY_STATUS = "status";
    SharedPreferences pref;

    public UserSessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveServiceStatus(String status) {
        pref.edit().putString(KEY_STATUS, status).apply();
    }

    /**
     * "status" holds the stored value, or null when none is stored.
     */
    public HashMap<String, String> getServiceStatus() {
        HashMap<String, String> status = new HashMap<String, String>();
        status.put(KEY_STATUS, pref.getString(KEY_STATUS, null));
        return status;
    }

    public void clear_session() {
        pref.edit().remove(KEY_STATUS).apply();
    }
}

/*
 * Receives the license status broadcast and stores its status string and error code in static
 * fields. MainActivity's polling timer reads result_status from there on another thread. The
 * status is also shown in a toast.
 */
package com.telmetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class SampleLicenseReceiver extends BroadcastReceiver {

    /**
     * MainActivity clears it before each activation, and the status broadcast then sets it.
     */
    public static String result_status="";
    /**
     * Error code from the same broadcast, overwritten with each status.
     */
    public static int error_code;

    void showToast(Context context, CharSequence msg) {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, msg, duration);
        toast.show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String result = "";
        Bundle bundle = intent.getExtras();
        // Only the license status action is handled. Any other action leaves both static fields
        // unchanged and shows no toast.
        if (action.equals("edm.intent.action.license.status")) {
            result = intent.getStringExtra("edm.intent.extra.license.status");
            result_status=result;
            error_code = bundle.getInt("edm.intent.extra.license.errorcode");
            showToast(context, "License activation "+result);
        }
    }
}

/*
 * Static helpers for connectivity: isNetworkConnected tells whether an active network is
 * connected, and alert_internet_connection shows a modal dialog asking the user to connect.
 */
package com.telmetix;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

public class CommonMethods {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False both when no network is active (getActiveNetworkInfo gives null) and when one
        // exists but is not yet connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void alert_internet_connection(Context context) {
        // Not cancelable, so back or an outside tap cannot close it; only OK dismisses it.
        new AlertDialog.Builder(context)
                .setMessage("No internet connection. Please connect to the internet and try again.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}

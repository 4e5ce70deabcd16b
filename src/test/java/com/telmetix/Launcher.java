package com.telmetix;

import android.app.Application;
import android.app.Dialog;
import android.app.enterprise.EnterpriseDeviceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, the host that plays the phone: the Knox stand-in is the
 * device's "enterprise_policy" service, then MainActivity opens and what it shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowContextImpl device = Shadow.extract(app.getBaseContext());
        device.setSystemService("enterprise_policy", new EnterpriseDeviceManager(app));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Screen: " + activity.text_service_status.getText());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
    }
}

package com.telmetix;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin, which the Knox policies need. It is registered in the manifest with
 * res/xml/device_admin.xml.
 */
public class SampleAdminReceiver extends DeviceAdminReceiver {
}

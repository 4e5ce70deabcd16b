// Stand-in for the Knox licence manager of Samsung's device (see EnterpriseDeviceManager). The
// licence server is not reachable from here, so it always refuses: every activation is answered
// with the status broadcast "fail".
package android.app.enterprise.license;

import android.content.Context;
import android.content.Intent;

public class EnterpriseLicenseManager {
    public static final String ACTION_LICENSE_STATUS = "edm.intent.action.license.status";
    public static final String EXTRA_LICENSE_STATUS = "edm.intent.extra.license.status";
    public static final String EXTRA_LICENSE_ERROR_CODE = "edm.intent.extra.license.errorcode";
    /** The server refused the key. */
    public static final int ERROR_INVALID_LICENSE = 201;

    private final Context context;

    private EnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager(context.getApplicationContext());
    }

    /** Only sends the request; the answer arrives later as the status broadcast. */
    public void activateLicense(String key, String packageName) {
        Intent status = new Intent(ACTION_LICENSE_STATUS);
        status.setPackage(packageName);
        status.putExtra(EXTRA_LICENSE_STATUS, "fail");
        status.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
        context.sendBroadcast(status);
    }
}

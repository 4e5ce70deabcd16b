// Stand-in for Samsung's Knox SDK, which is part of the phone and served by no registry: a plain
// device that MainActivity finds as the "enterprise_policy" system service. Only the members that
// the app calls are here.
package android.app.enterprise;

import android.content.Context;

public class EnterpriseDeviceManager {
    /** The Knox SDK level that this stand-in device reports. */
    private static final int ENTERPRISE_SDK_VERSION = 19;

    private final Context context;
    private boolean licenseActive;

    public EnterpriseDeviceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public int getEnterpriseSdkVer() {
        return ENTERPRISE_SDK_VERSION;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return new ApplicationPolicy(context, this);
    }

    /**
     * The licence server never grants a licence, so nothing in the app reaches this: only a test's
     * own call marks the device as holding an active Knox licence.
     */
    public void setLicenseActive(boolean licenseActive) {
        this.licenseActive = licenseActive;
    }

    boolean isLicenseActive() {
        return licenseActive;
    }
}

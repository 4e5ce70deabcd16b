// Stand-in for the Knox ApplicationPolicy of Samsung's device (see EnterpriseDeviceManager): it
// turns packages on and off through the PackageManager's application enabled setting.
package android.app.enterprise;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApplicationPolicy {
    private final Context context;
    private final EnterpriseDeviceManager device;

    ApplicationPolicy(Context context, EnterpriseDeviceManager device) {
        this.context = context;
        this.device = device;
    }

    public boolean setEnableApplication(String packageName) {
        return setEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public boolean setDisableApplication(String packageName) {
        return setEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /** One entry a package, in the order given. */
    public ManagedAppInfo[] getManagedApplicationStatus(String... packageNames) {
        checkLicense();
        PackageManager pm = context.getPackageManager();
        ManagedAppInfo[] status = new ManagedAppInfo[packageNames.length];
        for (int i = 0; i < packageNames.length; i++) {
            int setting = pm.getApplicationEnabledSetting(packageNames[i]);
            status[i] = new ManagedAppInfo();
            status[i].mAppDisabled = setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ? 1 : 0;
        }
        return status;
    }

    private boolean setEnabledSetting(String packageName, int state) {
        checkLicense();
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packageName, PackageManager.MATCH_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException notInstalled) {
            return false;
        }
        pm.setApplicationEnabledSetting(packageName, state, 0);
        return true;
    }

    private void checkLicense() {
        if (!device.isLicenseActive()) {
            throw new SecurityException("No active Knox licence on this device");
        }
    }
}

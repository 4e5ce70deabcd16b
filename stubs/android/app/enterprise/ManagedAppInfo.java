// Part of the Knox stand-in (see EnterpriseDeviceManager): what ApplicationPolicy reports of a
// package.
package android.app.enterprise;

public class ManagedAppInfo {
    /** Nonzero while the package is disabled. */
    public int mAppDisabled;
}

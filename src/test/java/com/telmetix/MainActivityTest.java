/*
 * Drives MainActivity and Help_Activity under Robolectric, with a fresh EnterpriseDeviceManager
 * registered as the "enterprise_policy" system service before every test. Helpers prepare the
 * device (installing the VR package, dropping the network, activating the admin or licence), read
 * back what UserSessionManager stored and the package's enabled setting, and press buttons of the
 * latest dialog. Each test then checks one job: drawing the stored status, the device-admin
 * request, switching the VR package by tapping, licence activation, and the popup menu's Uninstall
 * and Help items.
 */
package com.telmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of MainActivity and Help_Activity, with Robolectric doing the phone's part. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Package that taps switch on and off and whose presence the activity checks before doing so.
     */
    private static final String VR = "com.samsung.android.hmt.vrsvc";

    private Application app;
    /**
     * Rebuilt in setUp, so its licence starts inactive; tests that need a licence call
     * setLicenseActive themselves.
     */
    private EnterpriseDeviceManager device;
    private DevicePolicyManager dpm;
    /**
     * The admin component the activity asks to have activated, compared with EXTRA_DEVICE_ADMIN of
     * that request.
     */
    private ComponentName admin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        device = new EnterpriseDeviceManager(app);
        ShadowContextImpl system = Shadow.extract(app.getBaseContext());
        // Set on the base context so that getSystemService("enterprise_policy") on the app returns
        // this very device.
        system.setSystemService("enterprise_policy", device);
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(app, SampleAdminReceiver.class);
        // result_status is static, so without this reset one test's licence answer would carry
        // into the next.
        SampleLicenseReceiver.result_status = "";
    }

    /**
     * A minimal package entry is enough for PackageManager lookups of VR to succeed; without it a
     * tap shows the "Please Attach" alert.
     */
    private void installVrPackage() {
        PackageInfo info = new PackageInfo();
        info.packageName = VR;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = VR;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void goOffline() {
        // A null active network makes CommonMethods.isNetworkConnected return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so whatever the activity
        // shows at launch is already on screen.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as delivered broadcasts and posted
        // callbacks; tests call it after any step whose effect is posted rather than immediate.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog has already closed, so a stale message is never read.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Casts to the support AlertDialog, so it only works on such dialogs and not on a
     * ProgressDialog; idle() then runs whatever the button's listener posted.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static int drawn(ImageView image) {
        // Compares the R.drawable id the image was inflated from, not its pixels.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * The two looks mirror each other: they swap which image gets the circle and which the shadow,
     * and the row's alpha is 1.0 when enabled against 0.4 when disabled.
     */
    private static void assertEnabledDrawn(MainActivity activity) {
        assertEquals(R.drawable.cardboard_shadow, drawn(activity.img_cardboard));
        assertEquals(R.drawable.oculus_circle, drawn(activity.img_gearvr));
        assertEquals(1.0f, activity.linearimage.getAlpha(), 0);
        assertEquals("Gear VR Service Enabled", activity.text_service_status.getText().toString());
    }

    private static void assertDisabledDrawn(MainActivity activity) {
        assertEquals(R.drawable.cardboard_circle, drawn(activity.img_cardboard));
        assertEquals(R.drawable.oculus_shadow, drawn(activity.img_gearvr));
        // Delta 0, so the alpha must be exactly 0.4f.
        assertEquals(0.4f, activity.linearimage.getAlpha(), 0);
        assertEquals("Gear VR Service Disabled", activity.text_service_status.getText().toString());
    }

    /**
     * Null when nothing is stored, which the tests read as the activity having saved no status.
     */
    private String storedStatus() {
        return new UserSessionManager(app).getServiceStatus().get("status");
    }

    private int vrEnabledSetting() {
        // COMPONENT_ENABLED_STATE_DEFAULT until something sets the package's state.
        return app.getPackageManager().getApplicationEnabledSetting(VR);
    }

    // Job 1
    @Test
    public void drawsStoredStatusAndAsksForAdminUntilGranted() {
        // With nothing stored the first launch draws the enabled look.
        assertEnabledDrawn(start());
        // Saved before the second start so that this activity reads "false" at launch.
        new UserSessionManager(app).saveServiceStatus("false");
        MainActivity activity = start();
        assertDisabledDrawn(activity);

        // No admin is active yet, so launch opens the alert_text alert.
        assertEquals(app.getString(R.string.alert_text), dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        // OK starts the device-admin request for a result, not as a plain activity.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The "false" saved above is no longer stored by this point.
        assertNull(storedStatus());
    }

    @Test
    public void adminAlreadyActiveOpensNoAlert() {
        shadowOf(dpm).setActiveAdmin(admin);
        start();
        // Not even a dialog that opened and closed again exists.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // Job 2
    private MainActivity answerAdminRequest(int resultCode) {
        // Feeds the chosen result back through onActivityResult for the request just started; the
        // admin is never actually activated, so only the activity's reaction to the result code is
        // checked.
        MainActivity activity = start();
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, null);
        idle();
        return activity;
    }

    @Test
    public void cancelledAdminRequestAsksAgain() {
        // A cancelled request brings the same alert back, and OK asks again.
        MainActivity activity = answerAdminRequest(Activity.RESULT_CANCELED);
        assertEquals(app.getString(R.string.alert_text), dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void grantedAdminWithoutVrPackageShowsPackageAlert() {
        answerAdminRequest(Activity.RESULT_OK);
        // RESULT_OK without the VR package installed ends at the "Please Attach" alert.
        assertTrue(dialogMessage().startsWith("Please Attach your Oculus"));
    }

    @Test
    public void grantedAdminOfflineShowsInternetAlert() {
        installVrPackage();
        goOffline();
        // With the package present, being offline is what shows the internet alert.
        answerAdminRequest(Activity.RESULT_OK);
        assertTrue(dialogMessage().startsWith("No internet connection"));
    }

    // Job 3
    @Test
    public void tapsTurnTheVrPackageOnAndOff() {
        // All three things a switch needs: package installed, admin active, licence active.
        installVrPackage();
        shadowOf(dpm).setActiveAdmin(admin);
        device.setLicenseActive(true);
        MainActivity activity = start();

        // With nothing stored, the first tap stores "true" and enables the package even though the
        // screen already looked enabled; each later tap flips the stored value, and all three
        // views toggle the same state.
        activity.linearimage.performClick();
        assertEquals("true", storedStatus());
        assertEnabledDrawn(activity);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, vrEnabledSetting());

        activity.img_gearvr.performClick();
        assertEquals("false", storedStatus());
        assertDisabledDrawn(activity);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, vrEnabledSetting());

        activity.img_cardboard.performClick();
        assertEquals("true", storedStatus());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, vrEnabledSetting());
    }

    @Test
    public void tapNeedsTheVrPackageAndAdmin() {
        MainActivity activity = start();
        // Neither package nor admin is there, and the package alert wins, so that check comes
        // first.
        activity.linearimage.performClick();
        assertTrue(dialogMessage().startsWith("Please Attach your Oculus"));

        installVrPackage();
        activity.img_gearvr.performClick();
        // Once the package exists, the missing admin gives the restart alert and nothing is
        // stored.
        assertEquals("Please restart your application", dialogMessage());
        assertNull(storedStatus());
    }

    @Test
    public void packageDisabledElsewhereIsNotTakenOver() {
        installVrPackage();
        shadowOf(dpm).setActiveAdmin(admin);
        device.setLicenseActive(true);
        new UserSessionManager(app).saveServiceStatus("true");
        // The package is disabled behind the activity's back while its stored status still says
        // "true".
        app.getPackageManager().setApplicationEnabledSetting(VR, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        MainActivity activity = start();

        // The tap is refused with a toast, leaving the stored status and the enabled look as they
        // were.
        activity.linearimage.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already disabled by some other package disabler"));
        assertEquals("true", storedStatus());
        assertEnabledDrawn(activity);
    }

    // Job 4
    @Test
    public void unlicensedTapActivatesLicenceWhichTheServerRefuses() throws InterruptedException {
        installVrPackage();
        shadowOf(dpm).setActiveAdmin(admin);
        // No setLicenseActive call, so the tap takes the licence activation path.
        MainActivity activity = start();

        activity.linearimage.performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A ProgressDialog covers the wait for the licence answer.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Polls up to 100 × 100 ms = 10 s of real time, idling each round so the broadcast answer
        // and the activity's waiting code can run on the main looper.
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(progress.isShowing());
        // The receiver recorded the "fail" answer that came back as the status broadcast.
        assertEquals("fail", SampleLicenseReceiver.result_status);
        assertEquals("License activation fail", ShadowToast.getTextOfLatestToast());
        // A refused licence stores nothing and leaves the screen as drawn.
        assertNull(storedStatus());
        assertEnabledDrawn(activity);
    }

    @Test
    public void activationWaitsForItsOwnAnswerAndStopsWithTheScreen() throws InterruptedException {
        installVrPackage();
        shadowOf(dpm).setActiveAdmin(admin);
        // With every receiver for the status action removed, no answer reaches the app.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent("edm.intent.action.license.status"))) {
            app.unregisterReceiver(receiver); // the answer is slow
        }
        // A leftover "success" from before the tap must not be taken as this activation's answer.
        SampleLicenseReceiver.result_status = "success"; // an earlier activation's answer
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        controller.get().linearimage.performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // After 6 s with no new answer the dialog is still up, so the old value was not accepted
        // and the wait did not end within that span.
        Thread.sleep(6000);
        idle();
        assertTrue(progress.isShowing());

        // The screen is destroyed before "success" is written; 1.5 s later the dialog is neither
        // dismissed nor replaced, so the wait ended with the activity.
        controller.pause().stop().destroy();
        SampleLicenseReceiver.result_status = "success";
        Thread.sleep(1500);
        idle();
        assertTrue(progress.isShowing());
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unlicensedTapOfflineShowsInternetAlert() {
        installVrPackage();
        shadowOf(dpm).setActiveAdmin(admin);
        goOffline();
        start().linearimage.performClick();
        // Without licence and network, the tap stops at the internet alert before any activation
        // starts.
        assertTrue(dialogMessage().startsWith("No internet connection"));
    }

    // Jobs 5 and 6
    private void chooseFromMenu(MainActivity activity, String title) {
        // Clicks every item whose label equals title; with no match nothing is clicked and the
        // caller's assertions fail instead.
        activity.linear_popup_menu.performClick();
        ListView list = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        idle();
    }

    /**
     * Depth-first search for the first ListView, or null if none; only children that are
     * ViewGroups are searched, and the top view itself is cast, so it must be a ListView or a
     * ViewGroup.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void uninstallRemovesAdminThenOpensUninstallScreen() {
        shadowOf(dpm).setActiveAdmin(admin);
        MainActivity activity = start();

        chooseFromMenu(activity, "Uninstall");
        // The negative button leaves the admin active and starts nothing.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dpm.isAdminActive(admin));
        assertNull(shadowOf(activity).getNextStartedActivity());

        chooseFromMenu(activity, "Uninstall");
        // The admin is removed before the uninstall screen opens, since Android does not uninstall
        // an app whose device admin is still active.
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dpm.isAdminActive(admin));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The data URI names this app's own package.
        assertEquals("package:com.telmetix", uninstall.getDataString());
    }

    @Test
    public void helpOpensAndItsBackRowClosesIt() {
        shadowOf(dpm).setActiveAdmin(admin);
        MainActivity activity = start();

        chooseFromMenu(activity, "Help");
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Help_Activity.class.getName(), help.getComponent().getClassName());
        // Robolectric only records started activities, so the help intent is replayed into a
        // Help_Activity built here.
        ActivityController<Help_Activity> controller = Robolectric.buildActivity(Help_Activity.class, help).setup();
        // Clicking backarraow finishes Help_Activity.
        controller.get().backarraow.performClick();
        assertTrue(controller.get().isFinishing());
    }
}

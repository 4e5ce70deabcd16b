/*
 * Switches one installed package, com.samsung.android.hmt.vrsvc, between enabled and disabled
 * through the enterprise ApplicationPolicy, once the app holds device admin rights and an
 * activated enterprise license. onCreate restores the last saved state from UserSessionManager
 * into the images and status text, and asks for device admin if it is missing. A tap on any of
 * three views runs enable_disable_Process, which picks enableService or disableService from the
 * stored status string. When a policy call throws SecurityException, jsonAsynklicence activates
 * the license and polls SampleLicenseReceiver's static result. On success it reruns the toggle on
 * the UI thread.
 */
package com.telmetix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements PopupMenu.OnMenuItemClickListener{
    LinearLayout linear_popup_menu,linear_button,linearimage;
    private DevicePolicyManager dpm;
    private ComponentName mDeviceAdmin;
    TextView text_service_status;
ImageView img_cardboard,img_gearvr;
    /**
     * Request code passed to startActivityForResult in activateDeviceAdmin and matched again in
     * onActivityResult.
     */
    static final int DEVICE_ADMIN_ADD_RESULT_ENABLE = 1;

    /**
     * Key handed to elm.activateLicense in jsonAsynklicence.doInBackground.
     */
    private static final String demoELMKey = "YOUR_ELM_LICENSE_KEY";
    /**
     * Alpha for linearimage: full (1.0) while the service shows as enabled, 0.4 while it shows as
     * disabled.
     */
    float image_alpha_full=1.0f,image_alpha_low=0.4f;

    private EnterpriseDeviceManager edm;
    private EnterpriseLicenseManager elm;
    /**
     * Holds the latest polling timer so onDestroy can cancel it. Each activation replaces it with
     * a new Timer.
     */
    Timer licence_timer;
    UserSessionManager sessionManager;
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the device admin request is handled here. Results for any other request code are
        // ignored.
        switch (requestCode) {
            case DEVICE_ADMIN_ADD_RESULT_ENABLE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Granting admin goes straight to license activation when the network is
                        // up and the target package is installed. The success path of that
                        // activation then runs the first toggle.
                        if (CommonMethods.isNetworkConnected(MainActivity.this))
                        {
                            if (isPackageExisted("com.samsung.android.hmt.vrsvc")){
                                new jsonAsynklicence(MainActivity.this).execute();
                            }else{
                                alert_dilaog("Please Attach your Oculus with device to install the Oculus App and GearVR Service","package");

                            }
                        }
                        else
                        {
                            CommonMethods.alert_internet_connection(MainActivity.this);
                        }


                        break;
                    case Activity.RESULT_CANCELED:
                        // A refusal shows the "admin" dialog, whose OK reopens the system admin
                        // request. The user keeps being asked for as long as they answer with OK.
                        alert_dilaog(getString(R.string.alert_text),"admin");
                        break;
                }
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        linear_button=findViewById(R.id.linear_button);
        linear_popup_menu=findViewById(R.id.linear_popup_menu);
        linearimage=findViewById(R.id.linearimage);

        sessionManager=new UserSessionManager(this);

        mDeviceAdmin = new ComponentName(MainActivity.this,SampleAdminReceiver.class);
        text_service_status=findViewById(R.id.text_service_status);
        img_cardboard=findViewById(R.id.img_cardboard);
        img_gearvr=findViewById(R.id.img_gearvr);
        dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        // The saved status is a string. Null (nothing saved yet) and "true" both give the enabled
        // look, and only "false" gives the disabled look. Any other value also falls through to
        // the enabled branch.
        if(sessionManager.getServiceStatus().get("status")==null){
            img_cardboard.setImageResource(R.drawable.cardboard_shadow);
            img_gearvr.setImageResource(R.drawable.oculus_circle);
            linearimage.setAlpha(image_alpha_full);
            text_service_status.setText("Gear VR Service Enabled");

        }
        else if((sessionManager.getServiceStatus().get("status")).equalsIgnoreCase("false")){
            img_cardboard.setImageResource(R.drawable.cardboard_circle);
            img_gearvr.setImageResource(R.drawable.oculus_shadow);
            linearimage.setAlpha(image_alpha_low);

            text_service_status.setText("Gear VR Service Disabled");

        }
        else {
            img_cardboard.setImageResource(R.drawable.cardboard_shadow);
            img_gearvr.setImageResource(R.drawable.oculus_circle);
            linearimage.setAlpha(image_alpha_full);

            text_service_status.setText("Gear VR Service Enabled");

        }

        // getEnterpriseSdkVer is called only as a probe and its result is dropped. On a device
        // without the enterprise classes, the NoSuchMethodError or NoClassDefFoundError is
        // swallowed so onCreate carries on.
        try {
            edm = (EnterpriseDeviceManager) getSystemService("enterprise_policy");
            if ( edm != null ) {
                try {
                    edm.getEnterpriseSdkVer();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        } catch ( NoSuchMethodError | NoClassDefFoundError e ) {
        }

        // If this throws, elm stays null. doInBackground then skips activation, so the polling
        // timer can only end by timeout.
        try {
            elm = EnterpriseLicenseManager.getInstance(MainActivity.this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without admin rights, the "firsttime" dialog leads into the system admin prompt.
        if (!dpm.isAdminActive(mDeviceAdmin)) {
            alert_dilaog(getString(R.string.alert_text),"firsttime");

        }

        linear_popup_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(MainActivity.this, v);
                popupMenu.setOnMenuItemClickListener(MainActivity.this);  // to implement on click event on items of menu
                   popupMenu.inflate(R.menu.popup_menu);
                popupMenu.show();

            }
        });

        // All three tappable views apply the same rule: the target package must be installed and
        // admin must be active before the toggle runs. Otherwise a dialog explains what is
        // missing.
        linearimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPackageExisted("com.samsung.android.hmt.vrsvc")){
                    if (dpm.isAdminActive(mDeviceAdmin)) {
                        enable_disable_Process();

                    } else{
                        alert_dilaog("Please restart your application","restart");
                    }
                }else{
                    alert_dilaog("Please Attach your Oculus with device to install the Oculus App and Gear VR Service","package");
                }

            }
        });
        img_gearvr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPackageExisted("com.samsung.android.hmt.vrsvc")){
                    if (dpm.isAdminActive(mDeviceAdmin)) {
                        enable_disable_Process();

                    } else{
                        alert_dilaog("Please restart your application","restart");
                    }
                }else{
                    alert_dilaog("Please Attach your Oculus with device to install the Oculus App and GearVR Service","package");
                }
            }
        });
        img_cardboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPackageExisted("com.samsung.android.hmt.vrsvc")){
                    if (dpm.isAdminActive(mDeviceAdmin)) {
                        enable_disable_Process();

                    } else{
                        alert_dilaog("Please restart your application","restart");
                    }
                }else{
                    alert_dilaog("Please Attach your Oculus with device to install the Oculus App and GearVR Service","package");
                }
            }
        });
    }




    /**
     * Chooses the action from the saved status: null or "false" enables, "true" disables, and any
     * other value does nothing. The saved status changes only after a policy call returns true, so
     * a failed call makes the next tap repeat the same action.
     */
    public void enable_disable_Process(){

        // edm comes from onCreate. The policy object is fetched again on each toggle rather than
        // kept.
        final ApplicationPolicy appPolicy = edm.getApplicationPolicy();

        if(sessionManager.getServiceStatus().get("status")==null){

            enableService(appPolicy);

            }
        else if((sessionManager.getServiceStatus().get("status")).equalsIgnoreCase("false")){



            enableService(appPolicy);
        }
        else if((sessionManager.getServiceStatus().get("status")).equalsIgnoreCase("true")){


                disableService(appPolicy);


        }


    }
    /**
     * Reads the managed status of the target package before disabling it. At index 0, mAppDisabled
     * == 0 is the only case that goes on to disable. Any other value shows the "already disabled"
     * toast and leaves the saved status at "true".
     */
    public void disableService(ApplicationPolicy appPolicy){
        try {
            if (appPolicy.getManagedApplicationStatus("com.samsung.android.hmt.vrsvc")[0].mAppDisabled == 0) {
                if (appPolicy.setDisableApplication("com.samsung.android.hmt.vrsvc")) {

                    // "false" is saved only after setDisableApplication returned true, so the
                    // saved status and the UI change together.
                    sessionManager.saveServiceStatus("false");
                    img_cardboard.setImageResource(R.drawable.cardboard_circle);
                    img_gearvr.setImageResource(R.drawable.oculus_shadow);

                    linearimage.setAlpha(image_alpha_low);
                    text_service_status.setText("Gear VR Service Disabled");


                } else {
                    Toast.makeText(MainActivity.this, "An error occurred.Please try again later", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MainActivity.this, " GearVR Service is already disabled by some other package disabler.Please enable it.", Toast.LENGTH_SHORT).show();
            }
        }
        catch (SecurityException e){

            // A SecurityException is taken as the license not being active. Activation starts, and
            // its success path calls enable_disable_Process again, which retries this same toggle
            // because the saved status has not changed.
            if (CommonMethods.isNetworkConnected(MainActivity.this))
            {
                new jsonAsynklicence(MainActivity.this).execute();
            }
            else
            {
                CommonMethods.alert_internet_connection(MainActivity.this);
            }

        }
        catch (Exception e){
            Toast.makeText(MainActivity.this, "An error occurred.Please try again later", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Unlike disableService, this reads no current package status first. setEnableApplication is
     * called even when the package may already be enabled, as on the first tap when nothing has
     * been saved.
     */
    public void enableService(ApplicationPolicy appPolicy){
        try {
            if (appPolicy.setEnableApplication("com.samsung.android.hmt.vrsvc")) {
                sessionManager.saveServiceStatus("true");
                img_cardboard.setImageResource(R.drawable.cardboard_shadow);
                img_gearvr.setImageResource(R.drawable.oculus_circle);
                linearimage.setAlpha(image_alpha_full);

                text_service_status.setText("Gear VR Service Enabled");

            } else {
                Toast.makeText(MainActivity.this, "An error occurred.Please try again later", Toast.LENGTH_SHORT).show();
            }
        }
        catch (SecurityException e){

                // Same recovery as in disableService: activate the license, then retry the toggle
                // from the timer's success branch.
                if (CommonMethods.isNetworkConnected(MainActivity.this))
                {
                    new jsonAsynklicence(MainActivity.this).execute();
                }
                else
                {
                    CommonMethods.alert_internet_connection(MainActivity.this);
                }

        }
        catch (Exception e){
            Toast.makeText(MainActivity.this, "An error occurred.Please try again later", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the system prompt that asks the user to make SampleAdminReceiver a device admin. The
     * answer arrives in onActivityResult under DEVICE_ADMIN_ADD_RESULT_ENABLE.
     */
    private void activateDeviceAdmin() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                "Cardboard Disabler requires admin access");
        startActivityForResult(intent, DEVICE_ADMIN_ADD_RESULT_ENABLE);

        // startActivityForResult returns at once, so this runs before the user answers the prompt.
        // A null status afterwards is shown as enabled by onCreate.
        sessionManager.clear_session();
    }
    /**
     * The dialog cannot be cancelled, so only OK closes it. from selects what OK does: "admin"
     * reopens the admin request, "firsttime" does so only while admin is still inactive, and
     * "package" and "restart" just close it.
     */
    public void alert_dilaog(String message, final String from)
    {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

// set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        if(from.equalsIgnoreCase("admin")){
                            dialog.dismiss();
                            activateDeviceAdmin();
                        }
                        else if(from.equalsIgnoreCase("package")){
                            dialog.dismiss();

                        }
                        else  if(from.equalsIgnoreCase("restart")){
                            dialog.dismiss();



                        }
                        else  if(from.equalsIgnoreCase("firsttime")){

                            dialog.dismiss();
                            // Admin may have been granted while this dialog was showing, so it is
                            // checked again before prompting.
                            if (!dpm.isAdminActive(mDeviceAdmin)) {
                                activateDeviceAdmin();
                            }


                        }

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {

            // On confirmation, admin rights are removed first, because Android will not uninstall
            // an app that is an active device admin. Then the system uninstall screen opens for
            // this app's own package.
            case R.id.uninstall:

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

// set dialog message
                alertDialogBuilder
                        .setMessage("Are you sure you want uninstall this app?")
                        .setCancelable(false)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dpm.removeActiveAdmin(mDeviceAdmin);
                                        Uri packageURI = Uri.parse("package:" + getPackageName());
                                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                                        startActivity(uninstallIntent);


                                    }
                                })

                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
                return true;
            // Opens Help_Activity on top of this screen. Its back view finishes and returns here.
            case R.id.help:

                Intent intent =new Intent(MainActivity.this,Help_Activity.class);
                startActivity(intent);
                return true;
            // Returning false marks any other item as not handled here.
            default:
                return false;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen stops polling for the license result.
        if (licence_timer != null) {
            licence_timer.cancel();
        }
    }
    /**
     * Walks every installed application (no extra flags) and compares package names exactly. It
     * runs on each tap, so its cost grows with the number of installed apps.
     */
    public boolean isPackageExisted(String targetPackage){
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage)) return true;
        }
        return false;
    }
    /**
     * Shows a blocking progress dialog and asks elm to activate the license off the UI thread. It
     * then polls SampleLicenseReceiver.result_status on a Timer, because the outcome only arrives
     * later as a broadcast.
     */
    private class jsonAsynklicence extends AsyncTask<String, String, String> {
        ProgressDialog dilaog;
        /**
         * All three timing fields are in milliseconds: the first check runs at delay, then one
         * runs every period, and checking stops once delay+count*period reaches timeout.
         */
        int delay=5000;
        int period=1000;
        int timeout=60000;
        /**
         * Number of checks so far without a result. It is bumped inside the timeout test itself.
         */
        int count=0;
        Context con;
        public  jsonAsynklicence(Context con){
            this.con=con;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dilaog=new ProgressDialog(con);
            dilaog.setCancelable(false);
            dilaog.setTitle("Activating SDK License");
            dilaog.setMessage("(It may take 1 mintue)");
            // An earlier activation's result must not stand for this one.
            SampleLicenseReceiver.result_status="";
if (dilaog != null && !dilaog.isShowing()) {
                dilaog.show();
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            if (elm != null) {
                // Runs on the AsyncTask worker thread. Any return value is ignored; success or
                // failure is learned only from the status broadcast.
                elm.activateLicense(demoELMKey,getPackageName());

            }
            // The result is not used; onPostExecute only starts the timer.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The first check runs after 5000 ms and then every 1000 ms. The timer stops on
            // "success" or "fail", after timeout ms without either, or when the screen is destroyed.
            final Timer timer = new Timer();
            licence_timer = timer;
            // Poll the result reported by SampleLicenseReceiver
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
// Success dismisses the dialog and cancels the timer before the toggle is queued, so the toggle
// runs once. The toggle touches views, so it is posted to the UI thread rather than run on the
// timer thread.
if(SampleLicenseReceiver.result_status.equalsIgnoreCase("success")){

    dilaog.dismiss();
    timer.cancel();
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
            enable_disable_Process();
        }
    });

}

                    else if(SampleLicenseReceiver.result_status.equalsIgnoreCase("fail") || delay+(count++)*period>=timeout){
// Worked timing: at the first check (5000 ms) count is 0, and 5000+0*1000 < 60000. The test first
// holds when count is 55, which is the 56th check, at 5000+55*1000 = 60000 ms. When the status is
// "fail", count++ is skipped, but the timer stops in either case.
dilaog.dismiss();
                        timer.cancel();
                    }
                }
            }, delay, period);

        }
    }

}

package com.gs.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

/**
 * Runs a licensing check for an activity and shows the result dialogs
 *
 */
public class LicenseHelper {
    /**
     * The only success signal; every failure is handled here with a dialog instead.
     */
    public interface LicenseHelperListener {
        void onLicensed();
    }
    private static final String LOG_TAG = "license::";
    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private Activity _activity;
    /**
     * Created on the thread that calls startLicenseChecking, which needs a Looper; every callback
     * result is posted through it, so dialog and listener work runs there.
     */
    private Handler mHandler;
    private LicenseHelperListener _listener;
    
    // messages used for the result dialogs
    private final String application_error;
    private final String unlicensed_dialog_title;
    private final String unlicensed_dialog_body;
    private final String unlicensed_dialog_retry_body;
    private final String buy_button;
    private final String retry_button;
    private final String quit_button;
    
    /**
     * Only fills in the fixed dialog texts; no check starts until startLicenseChecking is called,
     * and dialogReason starts empty.
     */
    public LicenseHelper(Activity activity, LicenseHelperListener listener) {
    	application_error = "Application error: %s";
        unlicensed_dialog_title = "Application not licensed";
        unlicensed_dialog_body = "This application is not licensed. Please purchase it from Android Market.";
        unlicensed_dialog_retry_body = "Unable to validate license. Check to see if a network connection is available.";
        buy_button = "Buy app";
        retry_button = "Retry";
        quit_button = "Exit";
        
        dialogReason = "";
        _activity = activity;
        _listener = listener;
	}
    
    /**
     * requestWindowFeature must run before the activity's content is set, so call this early, for
     * example in onCreate, before the activity sets its own layout.
     */
    protected final void startLicenseChecking(String BASE64_PUBLIC_KEY, byte[] SALT) {
        _activity.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        // An empty layout fills the window while the check runs, so the app's own screen is not
        // shown yet.
        LinearLayout contentView = new LinearLayout( _activity );
        _activity.setContentView(contentView);
        
        mHandler = new Handler();
        
        // Try to use more data here. ANDROID_ID is a single point of attack.
        String deviceId = Settings.Secure.getString(_activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        
        // Library calls this when it's done.
        mLicenseCheckerCallback = new NILicenseCheckerCallback();

        // Construct the LicenseChecker with a policy.
        mChecker = new LicenseChecker(
                _activity, new ServerManagedPolicy( _activity,
                new AESObfuscator(SALT, _activity.getPackageName(), deviceId)),
                BASE64_PUBLIC_KEY);
        
        doCheckLicense();
    }
    
    /**
     * All three dialogs share one title. For example, id 0 shows the purchase text with Buy app
     * and Exit; id 1 shows the network text with Retry and Exit; id 2 shows dialogReason with
     * Retry and Exit.
     */
    protected Dialog onCreateDialog(int id) {
        // id 0: unlicensed, id 1: retry, id 2: application error
    	boolean bRetry = (id != 0);
        return new AlertDialog.Builder(_activity)
                .setTitle(unlicensed_dialog_title)
                .setMessage(id == 2 ? dialogReason : (bRetry ? unlicensed_dialog_retry_body : unlicensed_dialog_body))
                .setPositiveButton(bRetry ? retry_button : buy_button,
                    new DialogInterface.OnClickListener() {
                        // Copies the flag into the listener, so a click knows which dialog it came
                        // from.
                        boolean mRetry = bRetry;
                        
                        public void onClick(DialogInterface dialog, int which) {
                            if ( mRetry ) {
                                // Runs the same checker and callback again, turning the progress
                                // spinner back on.
                                doCheckLicense();
                            } else {
                                // Opens the store page for this app's own package name.
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://market.android.com/details?id=" + _activity.getPackageName()));
                                _activity.startActivity(marketIntent);
                            }
                        }
                    })
                .setNegativeButton(quit_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Once the activity is finishing, late callbacks return early through
                        // their isFinishing checks.
                        _activity.finish();
                    }
                }).create();
    }
    
    /**
     * The spinner shown here is hidden only when a failure result is posted.
     */
    private void doCheckLicense() {
        _activity.setProgressBarIndeterminateVisibility(true);
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    /**
     * Setting dialogReason inside the posted Runnable keeps that write on the same thread as the
     * onCreateDialog read that follows.
     */
    private void displayResult( final String result ) {
        mHandler.post( new Runnable() {
            public void run() {
                _activity.setProgressBarIndeterminateVisibility(false);
                dialogReason = result;
                _activity.showDialog(2);
            }
        });
    }
    
    /**
     * true shows id 1 (the retry dialog); false shows id 0 (the buy dialog).
     */
    private void displayDialog( final boolean showRetry ) { 
        mHandler.post( new Runnable() {
            public void run() {
            	_activity.setProgressBarIndeterminateVisibility( false );
                _activity.showDialog(showRetry ? 1 : 0);
            }
        });
    }
    
    /**
     * Each method returns at once if the activity is already finishing, so no dialog or listener
     * call reaches a closing activity.
     */
    private class NILicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow(int policyReason) {
            if (_activity.isFinishing()) {
                return;
            }
            Log.d(LOG_TAG, "License allowed");
            // Posting moves the listener call from the library's callback thread onto the
            // Handler's thread.
            mHandler.post(new Runnable() {
                public void run() {
                	_listener.onLicensed();
                }
            });
        }

        /**
         * Only Policy.RETRY, where no verdict could be reached, gets the retry dialog; any other
         * reason gets the buy dialog.
         */
        public void dontAllow(int policyReason) {
            if (_activity.isFinishing()) {
                return;
            }
            Log.d(LOG_TAG, "License didn't allow");

            // Show a dialog that takes the user to Market.
            // If the reason for the lack of license is that the service is
            // unavailable or there is another problem, we display a
            // retry button on the dialog and a different message.
            displayDialog(policyReason == Policy.RETRY);
        }

        public void applicationError(int errorCode) {
            if (_activity.isFinishing()) {
                return;
            }
            // The license checker library was set up or called incorrectly.
            String reason;
            // Maps codes 1 to 6 to names and prints any other code as a number; for example, 4
            // gives "Application error: ERROR_CHECK_IN_PROGRESS" and 9 gives "Application error:
            // 9".
            switch (errorCode) {
            case 1:
                reason = "ERROR_INVALID_PACKAGE_NAME";
                break;
            case 2:
                reason = "ERROR_NON_MATCHING_UID";
                break;
            case 3:
                reason = "ERROR_NOT_MARKET_MANAGED";
                break;
            case 4:
                reason = "ERROR_CHECK_IN_PROGRESS";
                break;
            case 5:
                reason = "ERROR_INVALID_PUBLIC_KEY";
                break;
            case 6:
                reason = "ERROR_MISSING_PERMISSION";
                break;
            default:
                reason = String.valueOf(errorCode);
                break;
            }
            String result = String.format(application_error, reason);
            displayResult(result);
        }
    }
    
    /**
     * Written only by displayResult and read only by onCreateDialog for id 2.
     */
    private String dialogReason;
}

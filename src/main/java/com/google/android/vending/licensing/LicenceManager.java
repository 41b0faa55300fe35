package com.google.android.vending.licensing;

import android.app.Activity;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.vending.licensing.util.AESObfuscator;
import com.google.android.vending.licensing.util.LicenseChecker;
import com.google.android.vending.licensing.util.LicenseCheckerCallback;
import com.google.android.vending.licensing.util.Policy;
import com.google.android.vending.licensing.util.ServerManagedPolicy;

import fr.quavero.api.app.QuaveroApplication;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class LicenceManager implements LicenseCheckerCallback {
    private static final byte[] SALT = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
            10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };

    @App
    QuaveroApplication mQuaveroApplication;

    private LicenseChecker mLicenceChecker;

    /**
     * Runs once the application field has been injected, tying the checker's release to the
     * destruction of the launch activity.
     */
    @AfterInject
    void afterInject() {
        mQuaveroApplication.addListener(new QuaveroApplication.SimpleApplicationListener() {
            @Override
            public void onLaunchActivityDestroyed(Activity activity) {
                super.onLaunchActivityDestroyed(activity);
                LicenceManager.this.onDestroy();
            }
        });
    }

    /**
     * Releases the checker and clears the field so checkLicence creates a new one; does nothing
     * when no checker exists.
     */
    public void onDestroy() {
        if (mLicenceChecker != null) {
            mLicenceChecker.onDestroy();
            mLicenceChecker = null;
        }
    }

    public void checkLicence() {
        String base64PublicKey = mQuaveroApplication.getString(R.string.gp_publicKey);
        // With an empty or missing public key no server check is made and the unlicensed dialog is
        // shown at once.
        if (!TextUtils.isEmpty(base64PublicKey)) {
            if (mLicenceChecker == null) {
                String deviceId = Settings.Secure.getString(mQuaveroApplication.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                mLicenceChecker =
                        new LicenseChecker(mQuaveroApplication, new ServerManagedPolicy(
                                mQuaveroApplication, new AESObfuscator(SALT, mQuaveroApplication
                                        .getPackageName(), deviceId)), base64PublicKey);
            }
            mLicenceChecker.checkAccess(this);
        } else {
            showUnlicensedDialog(false);
        }
    }

    @Override
    public void allow(int reason) {

    }

    @Override
    public void dontAllow(int reason) {
        // Without a current activity there is nothing to attach the dialog to, so the denial is
        // dropped.
        if (mQuaveroApplication.getCurrentActivity() != null) {
            showUnlicensedDialog(reason == Policy.RETRY);
        }
    }

    @Override
    public void applicationError(int errorCode) {
        Log.e(getClass().getName(), "errorCode : " + errorCode);
        showUnlicensedDialog(false);
    }

    protected void showUnlicensedDialog(boolean retry) {
        mQuaveroApplication.showAlertDialog(new AlertDialog.Builder(mQuaveroApplication
                .getCurrentActivity()).setTitle(R.string.unlicensed_dialog_title)
                .setMessage(R.string.unlicensed_dialog_body).setCancelable(false));
    }
}

/*
 * Tracks the user's premium flag and request counters, keeps them in a JSON preference, and
 * mirrors them, together with device and app details, to a realtime database node and to analytics
 * user properties for the signed-in user. Once wired, it restores the stored values, signs in
 * anonymously when no user is present, and listens for auth changes, each of which can trigger a
 * save. incrementRequestCount and setPremium change state and save. checkRequestCount reads the
 * remote-config limits and, once the free quota is passed, shows a dialog and a notification and
 * refuses.
 */
package fr.quavero.trafficalert.managers;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.app.QuaveroApplication;
import fr.quavero.api.notification.QuaveroNotificationBuilder;
import fr.quavero.api.object.ObservableObject;
import fr.quavero.api.utils.ApplicationUtils;
import fr.quavero.api.utils.DateUtils;
import fr.quavero.api.utils.DeviceUtils;
import fr.quavero.api.utils.JsonUtils;
import fr.quavero.api.utils.PreferencesUtils;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.fragments.SubscriptionsFragment_;
import fr.quavero.trafficalert.preferences.AppPreferences_;

import java.util.Date;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class UserManager extends ObservableObject implements FirebaseAuth.AuthStateListener
{
    public static UserManager getInstance()
    {
        return UserManager_.getInstance_(Application.getInstance());
    }

    @App
    Application mApplication;
    @Pref
    AppPreferences_ mPreferences;

    /**
     * These fields carry JsonProperty, but save builds its JSON by hand from the same names, so a
     * new field must also be added there and in afterInject.
     */
    @JsonProperty
    public boolean isPremium = false;
    @JsonProperty
    public long totalRequestCount = 0;
    @JsonProperty
    public int dailyRequestCount = 0;
    /**
     * Marks the day the daily counter was last reset; it stays null until a request has been
     * counted.
     */
    @JsonProperty
    public Date dailyRequestCountDate;
    @JsonProperty
    public int monthlyRequestCount = 0;
    @JsonProperty
    public Date monthlyRequestCountDate;

    /**
     * Prevents stacked limit dialogs: set when one is shown, cleared by its dismiss listener, and
     * never written to storage.
     */
    @JsonIgnore
    boolean mIsMaxNumberOfRequestsShowed;

    public FirebaseAuth firebaseAuth;

    private DatabaseReference mDatabase;

    @AfterInject
    void afterInject()
    {
        JsonNode userManagerJson = PreferencesUtils.getJsonNode(mPreferences.userManager());

        if (userManagerJson != null)
        {
            // The defaults given here, false and 0, are the fallbacks passed to JsonUtils; the two
            // dates get none.
            isPremium = JsonUtils.getObject(userManagerJson.path("isPremium"), Boolean.class, false);
            // Read as Integer and widened to the long field.
            totalRequestCount = JsonUtils.getObject(userManagerJson.path("totalRequestCount"), Integer.class, 0);
            dailyRequestCount = JsonUtils.getObject(userManagerJson.path("dailyRequestCount"), Integer.class, 0);
            dailyRequestCountDate = JsonUtils.getObject(userManagerJson.path("dailyRequestCountDate"), Date.class);
            monthlyRequestCount = JsonUtils.getObject(userManagerJson.path("monthlyRequestCount"), Integer.class, 0);
            monthlyRequestCountDate = JsonUtils.getObject(userManagerJson.path("monthlyRequestCountDate"), Date.class);
        }

        mDatabase = FirebaseDatabase.getInstance().getReference();

        firebaseAuth = FirebaseAuth.getInstance();

        // Anonymous sign-in when no user is cached; on success the new user is handled in the same
        // way as an auth change.
        if (firebaseAuth.getCurrentUser() == null)
        {
            firebaseAuth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>()
            {
                @Override
                public void onComplete(Task<AuthResult> task)
                {
                    if (task.isSuccessful())
                    {
                        onAuthStateChanged(task.getResult().getUser());
                    }
                }
            });
        }
        firebaseAuth.addAuthStateListener(this);

        // On application termination the auth listener is removed, so the auth instance stops
        // calling back into this singleton.
        mApplication.addListener(new QuaveroApplication.SimpleApplicationListener()
        {
            @Override
            public void onApplicationTerminated()
            {
                super.onApplicationTerminated();
                if (firebaseAuth != null)
                {
                    firebaseAuth.removeAuthStateListener(UserManager.this);
                }
            }
        });
    }

    @Background(serial = "save")
    public void save()
    {
        // Shares the "save" serial queue with DataManager.save, so these writes run one at a time
        // in request order.
        ObjectNode userManagerJson = JsonUtils.defaultMapper().createObjectNode();

        userManagerJson.set("isPremium", JsonUtils.getJson(isPremium));
        userManagerJson.set("totalRequestCount", JsonUtils.getJson(totalRequestCount));
        userManagerJson.set("dailyRequestCount", JsonUtils.getJson(dailyRequestCount));
        userManagerJson.set("dailyRequestCountDate", JsonUtils.getJson(dailyRequestCountDate));
        userManagerJson.set("monthlyRequestCount", JsonUtils.getJson(monthlyRequestCount));
        userManagerJson.set("monthlyRequestCountDate", JsonUtils.getJson(monthlyRequestCountDate));

        // The local preference is written first, so it is kept even when no user is signed in and
        // the remote copy is skipped.
        PreferencesUtils.setJsonObject(mPreferences.userManager(), userManagerJson);

        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

        if (firebaseUser != null)
        {
            if (!TextUtils.isEmpty(firebaseUser.getUid()))
            {
                // The JSON object is converted to a Map so extra entries can be added and the
                // database receives plain values.
                Map<String, Object> userManagerJsonMap = JsonUtils.defaultMapper().convertValue(userManagerJson,
                        Map.class);

                userManagerJsonMap.put("deviceId", DeviceUtils.getDeviceId(mApplication));
                userManagerJsonMap.put("deviceModel", DeviceUtils.getCompleteDeviceModel());
                userManagerJsonMap.put("versionCode", ApplicationUtils.getApplicationVersionCode(mApplication));
                userManagerJsonMap.put("versionName", ApplicationUtils.getApplicationVersionName(mApplication));
                userManagerJsonMap.put("fcmToken", FirebaseInstanceId.getInstance().getToken());

                // setValue replaces the whole users/uid node with this map on every save.
                mDatabase.child("users").child(firebaseUser.getUid()).setValue(userManagerJsonMap);

                // Every key, including the device and token entries, becomes an analytics user
                // property with its value passed through String.valueOf, so a null value becomes
                // the text "null".
                for (String key : userManagerJsonMap.keySet())
                {
                    mApplication.firebaseAnalytics.setUserProperty(key, String.valueOf(userManagerJsonMap.get
                            (key)));
                }
            }
        }
    }

    /**
     * Forwards the current user, which is null after sign-out, and then nothing happens.
     */
    @Override
    public void onAuthStateChanged(FirebaseAuth firebaseAuth)
    {
        onAuthStateChanged(firebaseAuth.getCurrentUser());
    }

    /**
     * Also called directly by the anonymous sign-in callback. A non-null user becomes the
     * analytics user id and triggers a save, which pushes the state to that user's node.
     */
    public void onAuthStateChanged(FirebaseUser user)
    {
        if (user != null)
        {
            mApplication.firebaseAnalytics.setUserId(user.getUid());
            save();
        }
    }

    /**
     * Example: with dailyRequestCountDate yesterday and dailyRequestCount 7, a call resets the
     * count to 0, stamps today, then increments it to 1. The monthly pair follows the same rule by
     * month, as DateUtils.isSameMonth judges it, and the total never resets.
     */
    public void incrementRequestCount()
    {
        totalRequestCount++;

        if (dailyRequestCountDate == null || !DateUtils.isSameDay(new Date(), dailyRequestCountDate))
        {
            dailyRequestCount = 0;
            dailyRequestCountDate = new Date();
        }
        dailyRequestCount++;

        if (monthlyRequestCountDate == null || !DateUtils.isSameMonth(new Date(), monthlyRequestCountDate))
        {
            monthlyRequestCount = 0;
            monthlyRequestCountDate = new Date();
        }
        monthlyRequestCount++;

        // Saves after every request, so each one also rewrites the remote node.
        save();
    }

    /**
     * Leaves the counters unchanged, neither incrementing nor resetting them, and returns false
     * when the quota refuses.
     */
    public boolean checkRequestCount(boolean showDialog)
    {
        boolean result;

        // The limits are read from remote config on every call, not cached here.
        long dailyFreeRequestCount = mApplication.firebaseRemoteConfig.getLong("daily_free_request_count");
        long monthlyFreeRequestCount = mApplication.firebaseRemoteConfig.getLong("monthly_free_request_count");

        // Counted from today and this month, as incrementRequestCount does
        Date now = new Date();
        // Counts stored for an earlier day or month count as 0 here, even though the fields still
        // hold the old values.
        int dailyCount = DateUtils.isSameDay(now, dailyRequestCountDate) ? dailyRequestCount : 0;
        int monthlyCount = DateUtils.isSameMonth(now, monthlyRequestCountDate) ? monthlyRequestCount : 0;

        // The test is strictly greater: with a daily limit of 10, a dailyCount of 10 passes and 11
        // is refused. Premium users are never refused.
        if (!isPremium && (dailyCount > dailyFreeRequestCount || monthlyCount >
                monthlyFreeRequestCount))
        {
            final String title = mApplication.getString(R.string.MaximumNumberOfFreeRequestsTitle);
            // The message names the daily limit when that one is exceeded, otherwise the monthly
            // one; when both are exceeded, daily is named.
            final String message = mApplication.getString(R.string.MaximumNumberOfFreeRequestsMessage, mApplication
                    .getString(dailyCount > dailyFreeRequestCount ? R.string.Daily : R.string.Monthly));

            // The dialog needs a foreground activity and appears only if no limit dialog is
            // already open, while the notification below is shown whenever the quota refuses,
            // whatever showDialog is.
            if (showDialog && mApplication.getCurrentActivity() != null && !mIsMaxNumberOfRequestsShowed)
            {
                mIsMaxNumberOfRequestsShowed = true;
                mApplication.showAlertDialog(new AlertDialog.Builder(mApplication.getCurrentActivity())
                        .setTitle(title).setMessage(message)
                        .setNegativeButton(R.string.Cancel, null)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // OK opens the subscriptions screen from the activity that is
                                // current at click time.
                                QuaveroFragmentActivity_.intent(mApplication.getCurrentActivity()).fragmentBuilderClass
                                        (SubscriptionsFragment_.builder().getClass()).start();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                mIsMaxNumberOfRequestsShowed = false;
                            }
                        }));
            }

            // 4: default lights
            new QuaveroNotificationBuilder(mApplication).setTicker(title).setContentTitle(title)
                    .setContentText(message).setDefaults(4).show
                    (R.id.maxNumberOfRequestsNotification);

            result = false;
        }
        else
        {
            result = true;
        }
        return result;
    }

    /**
     * Called by the billing manager after each successful inventory result and purchase. Moves the
     * device between the premium and free messaging topics, subscribing to the new topic before
     * leaving the old one, then notifies observers and saves locally and remotely.
     */
    public void setPremium(boolean value)
    {
        isPremium = value;

        if (isPremium)
        {
            FirebaseMessaging.getInstance().subscribeToTopic("premium");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("free");
        }
        else
        {
            FirebaseMessaging.getInstance().subscribeToTopic("free");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("premium");
        }
        
        notifyChanged("isPremium");
        save();
    }
}

/*
 * Checks the request quota kept by UserManager, reached through getInstance, together with
 * DataManager, which consults it before starting traffic requests. Counts are raised by
 * incrementRequestCount and each carries a date that decides whether the day or the month has
 * rolled over. checkRequestCount(false) reports whether another request is allowed, and in that
 * mode it posts a notification instead of showing a dialog. The last test waits for the user
 * record to reach the preferences, then drops the singleton so the next getInstance reads the
 * record back.
 */
package fr.quavero.trafficalert.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.activities.MainActivity_;
import fr.quavero.trafficalert.objects.Alert;
import fr.quavero.trafficalert.preferences.AppPreferences_;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Free-request quota from the remote-config defaults (10 a day, 100 a month); the user record. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    UserManager mUser;

    @Before
    public void setUp() {
        mUser = UserManager.getInstance();
        // A running main activity is set up before each test, so the dialog counts below have an
        // activity behind them.
        Robolectric.setupActivity(MainActivity_.class);
    }

    @Test
    public void refusesPastDailyLimit() {
        // Eleven increments go one past the daily default of 10.
        for (int i = 0; i < 11; i++) {
            mUser.incrementRequestCount();
        }
        // Dialogs already shown are counted first, so the check below only looks for the one the
        // refusal adds.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(Application.getInstance()).clearStartedServices();

        // The refused update returns false, adds one dialog and starts no service, so no request
        // is made.
        assertFalse(DataManager.getInstance().updateTrafficState(new Alert()));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(null, shadowOf(Application.getInstance()).getNextStartedService());
    }

    /** A user refused yesterday is counted from today, so today's refresh goes. */
    @Test
    public void refusedYesterdayIsAcceptedToday() {
        for (int i = 0; i < 11; i++) {
            mUser.incrementRequestCount();
        }
        assertFalse(mUser.checkRequestCount(false));
        // Moving the daily date back a day makes the count of 11 belong to yesterday, so the next
        // check starts today from zero.
        mUser.dailyRequestCountDate = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));

        assertTrue(DataManager.getInstance().updateTrafficState(new Alert()));
    }

    /** A refusal from the background service notifies but opens no dialog. */
    @Test
    public void backgroundRefusalOpensNoDialog() {
        // 101 is past the monthly default of 100, and today's date keeps the month from rolling
        // over.
        mUser.monthlyRequestCount = 101;
        mUser.monthlyRequestCountDate = new Date();
        int dialogs = ShadowDialog.getShownDialogs().size();

        assertFalse(mUser.checkRequestCount(false));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        NotificationManager notifications = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The refusal is reported through a notification with the id
        // maxNumberOfRequestsNotification.
        assertNotNull(shadowOf(notifications).getNotification(R.id.maxNumberOfRequestsNotification));
    }

    /** The user record is saved in the background and read back on the next start. */
    @Test
    public void premiumIsSavedAndReadBack() throws InterruptedException {
        mUser.setPremium(true);
        AppPreferences_ preferences = new AppPreferences_(Application.getInstance());
        // The record is written in the background, so its stored JSON text is polled up to 500
        // times at 10 ms, about 5 seconds, until it holds the premium flag.
        for (int i = 0; i < 500 && !preferences.userManager().get().contains("\"isPremium\":true"); i++) {
            Thread.sleep(10);
        }
        // Clearing the generated static field instance_ makes getInstance build a new UserManager,
        // which must read the stored record to report premium.
        ReflectionHelpers.setStaticField(UserManager_.class, "instance_", null);
        assertTrue(UserManager.getInstance().isPremium);
    }

    @Test
    public void countsRollOverByDayAndByMonth() {
        Date now = new Date();
        mUser.dailyRequestCount = 10;
        mUser.dailyRequestCountDate = new Date(now.getTime() - TimeUnit.DAYS.toMillis(1));
        mUser.monthlyRequestCount = 100;
        mUser.monthlyRequestCountDate = now;
        // The daily date is yesterday, so the day restarts and 10 becomes 1; the monthly date is
        // now, so 100 becomes 101.
        mUser.incrementRequestCount();
        assertEquals(1, mUser.dailyRequestCount);
        assertEquals(101, mUser.monthlyRequestCount);

        mUser.monthlyRequestCountDate = new Date(now.getTime() - TimeUnit.DAYS.toMillis(40));
        // A monthly date 40 days back restarts the month, so 101 becomes 1, while the daily count
        // goes from 1 to 2. Both counts are under their limits, so the check passes.
        mUser.incrementRequestCount();
        assertEquals(2, mUser.dailyRequestCount);
        assertEquals(1, mUser.monthlyRequestCount);
        assertTrue(mUser.checkRequestCount(false));
    }
}

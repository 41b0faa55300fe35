/*
 * Builds and posts a high-priority, public message notification with defaults already applied. The
 * constructor fills in the title resource, a launch intent, the current time, auto-cancel, an
 * accent color, a small icon and, optionally, the default sound, vibration and lights. Every
 * override only calls the parent and returns this type, so a chain of calls can still reach
 * setContentTitle(int), setIntent, addAction with a plain Intent, and show. show builds the
 * notification and posts it through NotificationManager, with -1 standing for a fresh time-based
 * id. One counter, shared by all instances, keeps action request codes apart.
 */
package fr.quavero.api.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.util.concurrent.atomic.AtomicInteger;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;
import fr.quavero.api.utils.IntentUtils;
import fr.quavero.api.utils.ResourcesUtils;

public class QuaveroNotificationBuilder extends NotificationCompat.Builder {

    /**
     * Used for strings, pending intents and the notification service; it holds the context given
     * to the constructor.
     */
    private Context mContext;

    /**
     * Static, so it keeps rising across instances; incrementAndGet wraps past Integer.MAX_VALUE
     * rather than failing.
     */
    private static final AtomicInteger sActionRequestCounter = new AtomicInteger();

    static {
        QuaveroAPI.validate();
    }

    public QuaveroNotificationBuilder(Context context) {
        // Sound and auto-cancel are both on by default.
        this(context, true, true);
    }

    public QuaveroNotificationBuilder(Context context, boolean enableSound, boolean autoCancel) {
        super(context);
        // Must be assigned before setContentTitle(int) and setIntent below, because both read it.
        mContext = context;

        setCategory(NotificationCompat.CATEGORY_MESSAGE);
        setPriority(NotificationCompat.PRIORITY_HIGH);
        setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        setContentTitle(R.string.notifications_title);
        setIntent(IntentUtils.getApplicationLaunchIntent(context));
        setWhen(System.currentTimeMillis());
        setAutoCancel(autoCancel);

        // The color is applied only when its value is not transparent.
        if (context.getResources().getColor(R.color.notifications_color) != context.getResources().getColor(android.R.color.transparent)) {
            setColor(context.getResources().getColor(R.color.notifications_color));
        }

        try {
            // When the icon is the empty drawable or the drawable is null, the app's
            // ic_launcher is used. If that is missing, the platform info icon is used.
            TypedValue icon = new TypedValue(), empty = new TypedValue();
            // Resolving both resources to TypedValues lets their file paths be compared, so a
            // notifications_icon that resolves to the same file as empty counts as unset.
            context.getResources().getValue(R.drawable.notifications_icon, icon, true);
            context.getResources().getValue(R.drawable.empty, empty, true);
            if (!TextUtils.equals(icon.string, empty.string) && context.getResources().getDrawable(R.drawable.notifications_icon) != null) {
                setSmallIcon(R.drawable.notifications_icon);
            } else {
                int appIcon = ResourcesUtils.getDrawableId(context, "ic_launcher");
                if (appIcon > 0) {
                    setSmallIcon(appIcon);
                } else {
                    setSmallIcon(android.R.drawable.ic_dialog_info);
                }
            }
        } catch (Exception e) {
            // Any resource lookup failure is printed, and the constructor carries on without a
            // small icon from this block.
            System.out.println(e);
        }

        if (enableSound) {
            // DEFAULT_ALL turns on the default sound, vibration and lights together.
            setDefaults(Notification.DEFAULT_ALL);
        }
    }

    @Override
    public QuaveroNotificationBuilder setCategory(String category) {
        super.setCategory(category);
        return this;
    }

    /**
     * Overload taking a string resource id, which is resolved through mContext at call time.
     */
    public QuaveroNotificationBuilder setContentTitle(int resId) {
        super.setContentTitle(mContext.getString(resId));
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setContentTitle(CharSequence title) {
        super.setContentTitle(title);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setContentText(CharSequence text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setContentInfo(CharSequence info) {
        super.setContentInfo(info);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setTicker(CharSequence tickerText, RemoteViews views) {
        super.setTicker(tickerText, views);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setPriority(int priority) {
        super.setPriority(priority);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setVisibility(int visibility) {
        super.setVisibility(visibility);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setStyle(NotificationCompat.Style style) {
        super.setStyle(style);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setTicker(CharSequence tickerText) {
        super.setTicker(tickerText);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setNumber(int number) {
        super.setNumber(number);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setLargeIcon(Bitmap icon) {
        super.setLargeIcon(icon);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setSmallIcon(int icon, int level) {
        super.setSmallIcon(icon, level);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setSmallIcon(int icon) {
        super.setSmallIcon(icon);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setColor(int color) {
        super.setColor(color);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setAutoCancel(boolean autoCancel) {
        super.setAutoCancel(autoCancel);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setSound(Uri sound, int streamType) {
        super.setSound(sound, streamType);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setSound(Uri sound) {
        super.setSound(sound);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setContentIntent(PendingIntent intent) {
        super.setContentIntent(intent);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setDefaults(int defaults) {
        super.setDefaults(defaults);
        return this;
    }

    public QuaveroNotificationBuilder setIntent(Intent intent) {
        // The request code is the current time cut to an int. Two calls in the same millisecond
        // share it, and with FLAG_UPDATE_CURRENT a matching earlier PendingIntent then takes the
        // newer extras.
        PendingIntent pending = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        super.setContentIntent(pending);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setUsesChronometer(boolean b) {
        super.setUsesChronometer(b);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder addAction(int icon, CharSequence title, PendingIntent intent) {
        super.addAction(icon, title, intent);
        return this;
    }

    public QuaveroNotificationBuilder addAction(int icon, CharSequence title, Intent intent) {
        // Time-based request code plus a rising counter, so each action keeps its own intent.
        PendingIntent pending = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis() + sActionRequestCounter.incrementAndGet(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        super.addAction(icon, title, pending);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder addAction(NotificationCompat.Action action) {
        super.addAction(action);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setWhen(long when) {
        super.setWhen(when);
        return this;
    }

    @Override
    public QuaveroNotificationBuilder setLights(@ColorInt int argb, int onMs, int offMs) {
        super.setLights(argb, onMs, offMs);
        return this;
    }

    public void show() {
        // -1 asks show(int) for a time-based id, so each call posts a new notification instead of
        // replacing one.
        show(-1);
    }

    public void show(int id) {
        Notification notification = build();
		NotificationManager nM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id replaces an earlier notification with the same id. The time-based id is the
		// low 32 bits of the current milliseconds.
		nM.notify(id == -1 ? (int) System.currentTimeMillis() : id, notification);
    }


}

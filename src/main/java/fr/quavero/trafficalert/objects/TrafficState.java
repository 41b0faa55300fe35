/*
 * One traffic snapshot for an alert: when it was taken, the normal and in-traffic durations, the
 * route, and a map image cached as a PNG file named after the id. The delay (in-traffic minus
 * normal) is sorted into four levels that index TYPES_TEXTS and TYPES_COLORS, and durations and
 * times are formatted for display. Ids are kept unique across all alerts by the constructor, since
 * the image file name depends on them.
 */
package fr.quavero.trafficalert.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spanned;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import fr.quavero.api.object.ParcelableObject;
import fr.quavero.api.utils.BitmapUtils;
import fr.quavero.api.utils.CollectionUtils;
import fr.quavero.api.utils.DateUtils;
import fr.quavero.api.utils.FileUtils;
import fr.quavero.api.utils.MathUtils;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.managers.DataManager;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TrafficState extends ParcelableObject {
    /**
     * Traffic levels, used as indexes into TYPES_TEXTS and TYPES_COLORS, so the order of all three
     * must match.
     */
    public static final int TYPE_FLUID      = 0;
    public static final int TYPE_LIGHT      = 1;
    public static final int TYPE_MODERATE   = 2;
    public static final int TYPE_HEAVY      = 3;

    public static final int[] TYPES_TEXTS   =  { R.string.Fluid, R.string.Light, R.string.Moderate, R.string.Heavy };
    /**
     * ARGB colour for each level, in the same order as TYPES_TEXTS.
     */
    public static final Integer[] TYPES_COLORS = { 0xff7bbd4a, 0xffcd6a00, 0xffde0000, 0xff941010 };


    @JsonProperty public long            id;
    @JsonProperty public Date            date;
    @JsonProperty public Duration        duration;
    @JsonProperty public Duration        durationInTraffic;
    @JsonProperty public Route           route;

    /**
     * In-memory copy, excluded from JSON; after loading, getMapImage reads the file instead.
     */
    @JsonIgnore   private Bitmap         mMapImage;

    /**
     * The last id taken in this process: a state joins its alert only after its map snapshot, so
     * states made together must not take the same id.
     */
    private static long sLastId = -1;


    ////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////
    public TrafficState() {
        // Takes the id as one past the highest state id across all alerts, and past the last id
        // taken. States {2, 5} and {7} give 8, and alerts without states count as 0. Jackson also
        // runs this on load, then overwrites id from JSON.
        List<Alert> alerts = DataManager.getInstance().alerts;

        id = alerts.size() > 0 ? MathUtils.maxLong(CollectionUtils.select(alerts, new CollectionUtils.Selector<Alert, Long>() {
            @Override public Long select(Alert object) {
                return object.trafficStates.size() > 0 ? MathUtils.maxLong(CollectionUtils.select(object.trafficStates, new CollectionUtils.Selector<TrafficState, Long>() {
                        @Override public Long select(TrafficState object) { return object.id; }
                    })) + 1 : 0;
            }
        })) : 0;
        // The lock keeps two states built at the same time from both reading the same sLastId.
        // Example: a computed 8 with sLastId 9 gives 10.
        synchronized (TrafficState.class) {
            id = sLastId = Math.max(id, sLastId + 1);
        }
    }

    /**
     * Deletes only the image file; taking the state out of its alert's list is done by the
     * callers.
     */
    public void delete() {
        FileUtils.deleteFile(getMapImageFile());
    }

    ////////////////////////////////////////////////////////////////////////////////

    public File getMapImageFile() { return new File(Application.getInstance().getCacheDir() + File.separator + "TrafficStates", "trafficState_" + id); }
    /**
     * BitmapFactory.decodeFile returns null when the file is missing or unreadable. Files in the
     * cache directory can be cleared by the system.
     */
    public Bitmap getMapImage() { return mMapImage != null ? mMapImage : BitmapFactory.decodeFile(getMapImageFile().getPath()); }
    /**
     * Keeps the bitmap in memory, writes it as PNG under this state's id, then notifies listeners.
     */
    public void setMapImage(Bitmap mapImage) {
        this.mMapImage = mapImage;
        BitmapUtils.save(mapImage, getMapImageFile(), Bitmap.CompressFormat.PNG);
        notifyChanged("mapImage");
    }


    /**
     * The delay in seconds sets the level: over 600 is heavy, over 300 moderate, over 120 light,
     * otherwise fluid. It is also fluid when durationInTraffic is null. A non-null
     * durationInTraffic requires a non-null duration. Example: 1500 and 1100 give 400, which is
     * moderate.
     */
    public int getTrafficFlowType() {
        if (durationInTraffic != null) {
            long delay = durationInTraffic.value - duration.value;
            if (delay > TimeUnit.MINUTES.toSeconds(10)) {
                return TYPE_HEAVY;
            } else if (delay > TimeUnit.MINUTES.toSeconds(5)) {
                return TYPE_MODERATE;
            } else if (delay > TimeUnit.MINUTES.toSeconds(2)) {
                return TYPE_LIGHT;
            }
        }
        return TYPE_FLUID;
    }

    public int getTrafficFlowColor() { return TYPES_COLORS[getTrafficFlowType()]; }
    /**
     * Now plus the in-traffic duration, in short time format; durationInTraffic must be set.
     */
    public String getArrivalTime() { return DateFormat.getTimeInstance(DateFormat.SHORT).format(DateUtils.add(new Date(), Calendar.SECOND, (int) durationInTraffic.value)); }
    public String getArrivalTimeInfos(Context context) { return context.getString(R.string.ArrivalTime, getArrivalTime()); }

    /**
     * Example: 1500 and 1100 give bold 25 min, then (+6 min), because 400 s is cut to 6 minutes. A
     * negative delay gets no plus sign: -300 shows as (-5 min).
     */
    public Spanned getDurationInTrafficSpanned(Context context) {
        long delay = durationInTraffic.value - duration.value;
        return Html.fromHtml(new StringBuilder()
                .append("<b>").append(getDurationInTrafficText(context)).append("</b> (")
                .append(delay >= 0 ? "+" : "").append(getDurationText(delay))
                .append(")")
                .toString());
    }
    /**
     * Hours are shown only when positive, and minutes when positive or when nothing else is shown.
     * Seconds are dropped. 5400 gives 1 h 30 min, 3600 gives 1 h, and 45 gives 0 min. Negatives
     * skip the hours part, so -3700 gives -61 min.
     */
    public static String getDurationText(long duration) {
        StringBuffer retour = new StringBuffer();
        long hours = TimeUnit.SECONDS.toHours(duration);
        if (hours > 0) {
            retour.append(hours).append(" ").append("h");
            duration -= TimeUnit.HOURS.toSeconds(hours);
        }
        long minutes = TimeUnit.SECONDS.toMinutes(duration);
        if (minutes > 0 || retour.length() == 0) {
            if (retour.length() > 0)
                retour.append(" ");
            retour.append(minutes).append(" ").append("min");
        }
        return retour.toString();
    }
    public String getDurationInTrafficText(Context context) { return getDurationText(durationInTraffic.value); }

    /**
     * A relative string at minute resolution, compared with now; empty when no date is set.
     */
    public CharSequence getRelativeUpdatedText(Context context) {
        return date != null ?
                android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), android.text.format.DateUtils.MINUTE_IN_MILLIS)
                        : "";
    }

    /**
     * The update time in short format, or empty when no date is set.
     */
    public String getTimeUpdatedText(Context context) {
        return date != null ?
                DateFormat.getTimeInstance(DateFormat.SHORT).format(date.getTime()) : "";
    }


}

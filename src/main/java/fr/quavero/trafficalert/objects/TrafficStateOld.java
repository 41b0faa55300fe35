/*
 * Holds one recorded traffic reading for a route, read from JSON by Jackson, and rates traffic
 * from a map picture. setTrafficFlowMapImage builds a colour palette from the map bitmap and
 * matches each swatch to the nearest of the four reference colours through getTrafficFlowType. It
 * then stores the resulting level and colour and notifies listeners. The map bitmap is kept in
 * memory and also written to a cache file keyed by id, which getMapImage reads back and delete
 * removes. getTrafficFlowText, getDescription and getUpdatedText turn the stored fields into
 * localized strings through a Context.
 */
package fr.quavero.trafficalert.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import fr.quavero.api.object.ParcelableObject;
import fr.quavero.api.utils.BitmapUtils;
import fr.quavero.api.utils.CollectionUtils;
import fr.quavero.api.utils.DateUtils;
import fr.quavero.api.utils.FileUtils;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrafficStateOld extends ParcelableObject
{
    /**
     * Traffic levels in rising order; each value indexes TYPES_COLORS and TYPES_TEXTS, so the
     * constants must stay 0 to 3 and in step with both arrays.
     */
    public static final int TYPE_FLUID = 0;
    public static final int TYPE_LIGHT = 1;
    public static final int TYPE_MODERATE = 2;
    public static final int TYPE_HEAVY = 3;

    /**
     * Reference colours matched against map colours in LAB space; entry i is the colour of level i
     * and is also what gets stored in trafficFlowColor.
     */
    public static final Integer[] TYPES_COLORS = new Integer[]{0xff7BBD4A, 0xffCD6A00, 0xffDE0000, 0xff941010};
    public static final int[] TYPES_TEXTS = new int[]{R.string.Fluid, R.string.Light, R.string.Moderate, R.string.Heavy};

    @JsonProperty
    public long id;
    @JsonProperty
    public Date date;
    @JsonProperty
    public Duration duration;
    @JsonProperty
    public Duration durationInTraffic;
    @JsonProperty
    public int trafficFlowType;
    @JsonProperty
    public int trafficFlowColor;

    /**
     * Kept out of JSON; the cache file, not this field, is what outlives the object.
     */
    @JsonIgnore
    private Bitmap mMapImage;

    /**
     * Removes only the cached map image file; the fields of this object are left as they are.
     */
    public void delete()
    {
        FileUtils.deleteFile(getMapImageFile());
    }

    /**
     * The path depends on id, so id must be set before saving or loading the image, and two states
     * with the same id share one file.
     */
    public File getMapImageFile()
    {
        return new File(Application.getInstance().getCacheDir() + File.separator + "TrafficStates", "trafficState_" + id);
    }

    /**
     * Falls back to decoding the cache file on every call without keeping the result;
     * BitmapFactory.decodeFile yields null when the file is missing or cannot be decoded.
     */
    public Bitmap getMapImage()
    {
        return mMapImage != null ? mMapImage : BitmapFactory.decodeFile(getMapImageFile().getPath());
    }

    /**
     * Keeps the bitmap in memory, writes it as PNG to the id-based cache file, then notifies
     * mapImage observers.
     */
    public void setMapImage(Bitmap mapImage)
    {
        mMapImage = mapImage;
        BitmapUtils.save(mapImage, getMapImageFile(), Bitmap.CompressFormat.PNG);
        notifyChanged("mapImage");
    }

    /**
     * A null bitmap leaves trafficFlowType and trafficFlowColor unchanged and sends no
     * notification.
     */
    public void setTrafficFlowMapImage(Bitmap mapImage)
    {
        if (mapImage != null)
        {
            // The palette is limited to 20 colours, and the filter stops background map colours
            // from being counted as traffic.
            Palette palette = Palette.from(mapImage).maximumColorCount(20).addFilter(new Palette.Filter()
            {
                @Override
                public boolean isAllowed(int rgb, float[] hsl)
                {
                    // ignore white, black and the map's grey tones
                    return rgb != 0xFFffffff && rgb != 0xFF000000 && rgb != 0xFF626262 && rgb != 0xFF282020 && rgb != 0xFF505048;
                }
            }).generate();
            List<Palette.Swatch> swatches = palette.getSwatches();

            // With two or more swatches, their pixel counts are split by the level of each
            // swatch's nearest colour; with fewer, a single vibrant colour decides the level.
            if (swatches.size() >= 2)
            {
                List<Integer> populations = CollectionUtils.newList(0, TYPES_COLORS.length);
                trafficFlowType = TYPE_FLUID;

                int populationFluid = 0;
                int populationNotFluid = 0;

                // Every swatch whose nearest reference colour is not the fluid one adds to
                // populationNotFluid, whatever its level.
                for (int i = 0; i < swatches.size(); i++)
                {
                    int swatchColor = swatches.get(i).getRgb();
                    int swatchType = getTrafficFlowType(swatchColor);
                    int population = populations.get(swatchType) + swatches.get(i).getPopulation();
                    populations.set(swatchType, population);

                    if (swatchType == TYPE_FLUID)
                    {
                        populationFluid += swatches.get(i).getPopulation();
                    }
                    else
                    {
                        populationNotFluid += swatches.get(i).getPopulation();
                    }
                }

                // Compares non-fluid with fluid pixels: more than equal gives heavy, more than
                // half moderate, more than a third light. Example: fluid 600, not fluid 250: 250 >
                // 600 fails, 500 > 600 fails, 750 > 600 holds, so TYPE_LIGHT.
                if (populationNotFluid > populationFluid)
                {
                    trafficFlowType = TYPE_HEAVY;
                }
                else if (populationNotFluid * 2 > populationFluid)
                {
                    trafficFlowType = TYPE_MODERATE;
                }
                else if (populationNotFluid * 3 > populationFluid)
                {
                    trafficFlowType = TYPE_LIGHT;
                }
                else
                {
                    trafficFlowType = TYPE_FLUID;
                }

                // The stored colour is the reference colour of the chosen level, not the swatch
                // colour.
                trafficFlowColor = TYPES_COLORS[trafficFlowType];
            }
            else
            {
                // use only the most vibrant color
                int trafficColor = palette.getVibrantColor(0xff888888);
                // When the palette has no vibrant swatch, the default colour passed above is
                // matched instead, so some level is still chosen.
                trafficFlowType = getTrafficFlowType(trafficColor);
                trafficFlowColor = TYPES_COLORS[trafficFlowType];
            }

            notifyChanged("trafficFlow");
        }
    }

    /**
     * Nearest-colour lookup: converts the input and each reference colour to CIE LAB and returns
     * the index with the smallest Euclidean distance. The strict < keeps the lower index on ties,
     * alpha is ignored, and no instance state is read.
     */
    public int getTrafficFlowType(int trafficColor)
    {
        int trafficFlowType = TYPE_FLUID;
        double minDistance = Double.MAX_VALUE;
        double[] referenceColor = new double[3];
        ColorUtils.RGBToLAB(Color.red(trafficColor), Color.green(trafficColor), Color.blue(trafficColor), referenceColor);

        for (int i = 0; i < TYPES_COLORS.length; i++)
        {
            double[] color = new double[3];
            ColorUtils.RGBToLAB(Color.red(TYPES_COLORS[i]), Color.green(TYPES_COLORS[i]), Color.blue(TYPES_COLORS[i]), color);
            double distance = ColorUtils.distanceEuclidean(referenceColor, color);

            if (distance < minDistance)
            {
                minDistance = distance;
                trafficFlowType = i;
            }
        }

        return trafficFlowType;
    }

    public String getTrafficFlowText(Context context)
    {
        // trafficFlowType must lie in 0 to 3, or the array access throws.
        return context.getString(TYPES_TEXTS[trafficFlowType]);
    }

    public String getDescription(Context context)
    {
        String description = "";

        // With an in-traffic duration, shows the arrival time as now plus durationInTraffic.value
        // seconds in the short local time format; otherwise shows the flow level text.
        if (durationInTraffic != null)
        {
            description = context.getString(R.string.ArrivalTime, DateFormat.getTimeInstance(DateFormat.SHORT).format(DateUtils.add(new Date(), Calendar.SECOND, (int) durationInTraffic.value)));
        }
        else
        {
            description += context.getString(R.string.TrafficFlow, getTrafficFlowText(context));
        }

        return description;
    }

    public String getUpdatedText(Context context)
    {
        String updatedText = "";

        // Relative time against now; the result stays an empty string when date was never set.
        if (date != null)
        {
            updatedText = context.getString(R.string.Updated, android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime()));
        }

        return updatedText;
    }
}

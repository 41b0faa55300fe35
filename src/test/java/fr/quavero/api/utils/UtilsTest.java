/*
 * Pins down utility behaviour with concrete values: duration text, date parsing, formatting,
 * comparison and day bounds, number parsing with fallbacks, accent folding, JSON to strings and
 * files, file copying and naming, the mail intent with an attachment, alpha from a percent, the
 * device id fallback, decoding a bitmap at a requested size, and the collection helpers. Every
 * test runs on the Robolectric application, which setUp also hands to QuaveroAPI.
 */
package fr.quavero.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;

import fr.quavero.api.QuaveroAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Utilities: the rules and edge cases callers rely on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        QuaveroAPI.init(app);
    }

    @Test
    public void durationStringSkipsZeroParts() {
        // 86400000 ms is one day and 65000 ms is 1 minute 5 seconds. The zero hours part is left
        // out, and a count of 1 takes the singular word.
        assertEquals("1 day 1 minute 5 seconds", DateUtils.getDurationString(app, 86400000L + 65000L));
        assertEquals("2 hours", DateUtils.getDurationString(app, 7200000L));
        // 999 ms is under one second, and the result is "0 seconds", not an empty string.
        assertEquals("0 seconds", DateUtils.getDurationString(app, 999L));
    }

    @Test
    public void datesParseFormatAndCompare() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // January 32 is accepted and rolls over into February 1, so parsing is lenient about
        // out-of-range days.
        Date date = DateUtils.parseDate("2024-01-32 10:00", "yyyy-MM-dd HH:mm", utc);
        assertEquals("2024-02-01", DateUtils.formatDate(date, "yyyy-MM-dd", utc));
        // Text that cannot be parsed gives null instead of throwing.
        assertNull(DateUtils.parseDate("not a date", "yyyy-MM-dd"));
        // A null date sorts before a real date.
        assertEquals(-1, DateUtils.compare(null, date));
        // The 2024 date is later than the epoch, yet the result is -1, so false reverses the
        // order.
        assertEquals(-1, DateUtils.compare(date, new Date(0), false));

        Date day = new GregorianCalendar(2024, Calendar.MARCH, 10, 15, 30).getTime();
        // Start and end of day fall on the same calendar day.
        assertTrue(DateUtils.isSameDay(DateUtils.getStartOfDay(day), DateUtils.getEndOfDay(day)));
        // The pair is {field, amount}: removing 3 days from March 10 gives the 7th.
        Integer[] shift = {Calendar.DAY_OF_MONTH, 3};
        assertEquals(7, DateUtils.get(DateUtils.remove(day, shift), Calendar.DAY_OF_MONTH));
    }

    @Test
    public void numbersParseWithFallback() {
        assertEquals(12, NumberUtils.parseInt("12", 0));
        // 2147483648 is one above Integer.MAX_VALUE, so it overflows and the fallback -1 comes
        // back.
        assertEquals(-1, NumberUtils.parseInt("2147483648", -1));
        assertEquals(7, NumberUtils.parseInt(null, 7));
        assertEquals(1.5f, NumberUtils.parseFloat(null, 1.5f), 0f);
        // The Double parser has no fallback argument and returns null for bad or null input.
        assertNull(NumberUtils.parseDouble("x"));
        assertNull(NumberUtils.parseDouble(null));
        // Two nulls count as equal.
        assertTrue(NumberUtils.equals((Double) null, null));
    }

    @Test
    public void accentsAreFoldedAndSeparatorsKept() {
        // Letters lose their accents and are lowercased, while the spaces and the comma stay.
        assertEquals("a la fete, noel", StringUtils.removeAccents("À la Fête, Noël"));
        // A plain char comparison would put 'é' (U+00E9) after 'f'. Here "écume" sorts first, so
        // the comparison folds accents.
        assertTrue(StringUtils.compare("écume", "fable") < 0);
    }

    @Test
    public void jsonRoundTripAndDeletion() throws Exception {
        // A list is turned into a JSON string and read back with its element class.
        List<Integer> list = JsonUtils.getList(JsonUtils.setObjectAsString(Arrays.asList(1, 2, 3)), Integer.class);
        assertEquals(Arrays.asList(1, 2, 3), list);
        // Malformed JSON gives the default value, 5, instead of throwing.
        assertEquals(5, (int) JsonUtils.getObject("{broken", Integer.class, 5));

        File file = new File(app.getCacheDir(), "object.json");
        JsonUtils.setObject(file, Arrays.asList("a"));
        assertEquals(Arrays.asList("a"), JsonUtils.getList(file, String.class, null));
        // Writing null deletes the file instead of writing a value.
        JsonUtils.setObject(file, null);
        assertFalse(file.exists());
    }

    @Test
    public void filesCopyNameAndExtension() throws Exception {
        File src = new File(app.getCacheDir(), "photo.JPG");
        // "data" is 4 bytes, which the length check on the copy relies on.
        FileUtils.saveToFile(new ByteArrayInputStream("data".getBytes()), src);
        File dst = new File(new File(app.getCacheDir(), "copies"), "copy.jpg");
        // The "copies" directory is created before the copy into it.
        FileUtils.ensureDirExist(dst.getParentFile());
        FileUtils.copyFileTo(src, dst);
        assertEquals(4, dst.length());

        // The extension keeps its case.
        assertEquals("JPG", FileUtils.getExtension(src.getName()));
        // The dot in the directory name does not count, and a name without an extension gives "".
        assertEquals("", FileUtils.getExtension("dir.d/README"));
        // The file name is the last segment of the URL path.
        assertEquals("p.png", FileUtils.getFileName("https://host/a/p.png"));
        assertTrue(FileUtils.isLocal(src.getPath()));
        assertFalse(FileUtils.isLocal("https://host/a/p.png"));
        String path = FileUtils.newPictureFilePath(app, "album");
        // The new path ends in .jpg, and its parent directory already exists.
        assertTrue(path.endsWith(".jpg") && new File(path).getParentFile().isDirectory());
        assertTrue(FileUtils.deleteFile(src.getPath()));
    }

    @Test
    public void mailWithAnAttachmentLeavesTheApp() throws Exception {
        // What Android does when it starts an app whose manifest targets N (24) or above.
        if (app.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N)
            StrictMode.enableDeathOnFileUriExposure();
        Activity activity = Robolectric.setupActivity(Activity.class);
        try {
            // With death on file URI exposure enabled, a file: URI in the started intent would
            // throw here. Reaching the assertion means the attachment leaves the app in another
            // form.
            IntentUtils.sendMail(activity, "driver@example.com", "Photo", null, new File(app.getCacheDir(), "photo.jpg"));
        } finally {
            // StrictMode is process-wide, so it is restored even if the send throws.
            StrictMode.disableDeathOnFileUriExposure();
        }
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void colorAlphaFromPercent() {
        // 0.6 × 255 = 153, the alpha that is expected.
        assertEquals(Color.argb(153, 255, 0, 0), ColorUtils.setAlphaComponentPercent(Color.RED, 0.6f));
    }

    @Test
    public void deviceIdFallsBackOnAndroidId() {
        // An empty serial makes the id come from ANDROID_ID.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", DeviceUtils.getDeviceId(app));
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", Build.UNKNOWN); // a serial the app may not read
        assertEquals("a1b2c3", DeviceUtils.getDeviceId(app));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapStreamDecodedAtARequestedSize() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // NATIVE graphics mode makes compress and decode do real work. A 40×20 PNG is decoded at
        // 20×10, half its width.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Bitmap decoded = BitmapUtils.decodeBitmap(new ByteArrayInputStream(png.toByteArray()), 20, 10);
        assertEquals(20, decoded.getWidth());
    }

    @Test
    public void collectionsFindSortAndEnds() {
        List<Integer> numbers = CollectionUtils.newList(3, 1, 2);
        CollectionUtils.Predicator<Integer> even = new CollectionUtils.Predicator<Integer>() {
            @Override
            public boolean evaluate(Integer value) {
                return value % 2 == 0;
            }
        };
        assertEquals(2, (int) CollectionUtils.find(numbers, even));
        assertEquals(1, CollectionUtils.countOf(numbers, even));
        // Sorting with false gives descending order, 3, 2, 1.
        assertEquals(Arrays.asList(3, 2, 1), CollectionUtils.sort(numbers, NumberUtils.INTEGER_COMPARATOR, false));
        // The source list keeps its order, so sort returns a separate list.
        assertEquals(Arrays.asList(3, 1, 2), numbers);
        // last on an empty list and find with no match both give null.
        assertNull(CollectionUtils.last(new ArrayList<Integer>()));
        assertNull(CollectionUtils.find(CollectionUtils.newList(1, 3), even));
    }
}

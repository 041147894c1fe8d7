/*
 * Tests UtilClass's date, signing, random, login, location, bitmap and calendar helpers, and
 * NumberTextWatcher, by calling them directly under Robolectric and comparing their results with
 * worked values. The calendar tests go through the nested HostCalendar provider. Its calendar
 * names and event database are static, so a test first registers it with setupContentProvider,
 * which runs onCreate and resets both. Only after that does it add rows with event() or
 * calendarNames. The app context, clockAt and the rest of the fixtures used here come from
 * AppTest.
 */
package in.zalrabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import in.zalrabex.app.textwatcher.NumberTextWatcher;
import in.zalrabex.app.util.Constants;
import in.zalrabex.app.util.UtilClass;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class UtilClassTest extends AppTest {

    @Test
    public void monthAndDayPadding() {
        // getMonth takes a zero-based month and returns it one-based in two digits, so 0 gives
        // "01" and 11 gives "12". getMonthDate only pads the day number, so 5 gives "05".
        assertEquals("01", UtilClass.getMonth(0));
        assertEquals("09", UtilClass.getMonth(8));
        assertEquals("12", UtilClass.getMonth(11));
        assertEquals("05", UtilClass.getMonthDate(5));
        assertEquals("23", UtilClass.getMonthDate(23));
    }

    @Test
    public void dateParts() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based. DECEMBER is 11, and the test expects "month" to come
        // back as that same 11, while getDate prints it one-based as 12.
        calendar.set(2026, Calendar.DECEMBER, 18, 15, 42, 7);
        long ms = calendar.getTimeInMillis();
        assertEquals(2026, UtilClass.getDateValue(ms, "year"));
        assertEquals(11, UtilClass.getDateValue(ms, "month"));
        assertEquals(18, UtilClass.getDateValue(ms, "day"));
        // The time is set to 15:42, and the test expects "hour" to be 3, a 12-hour value.
        assertEquals(3, UtilClass.getDateValue(ms, "hour"));
        assertEquals(42, UtilClass.getDateValue(ms, "min"));
        assertEquals(0, UtilClass.getDateValue(ms, "week"));
        assertEquals("18/12/2026", UtilClass.getDate(ms));
    }

    @Test
    public void signingIsHmacSha256InHex() throws Exception {
        // A fixed message and key whose HMAC-SHA256 must come out as exactly this lowercase hex
        // string.
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                UtilClass.hashMac("The quick brown fox jumps over the lazy dog", "key"));
        // The header signature is the HMAC of the path with the query appended, "abc" + "?x=1". A
        // null query signs the path alone.
        assertEquals(UtilClass.hashMac("abc?x=1", "s"), UtilClass.authorizeRequestHeader("abc", "?x=1", "s"));
        assertEquals(UtilClass.hashMac("abc", "s"), UtilClass.authorizeRequestHeader("abc", null, "s"));
        // An empty secret is expected to give an empty string rather than a digest.
        assertEquals("", UtilClass.authorizeRequestHeader("abc", null, ""));
        // Each byte becomes two lowercase hex digits, sign ignored: -1 gives "ff", 0 gives "00",
        // 16 gives "10".
        assertEquals("ff0010", UtilClass.toHexString(new byte[]{-1, 0, 16}));
    }

    @Test
    public void randomIntStaysWithinBothBounds() {
        // Equal bounds must return that bound. The loop then checks that both 3 and 5 are
        // inclusive limits over 50 draws.
        assertEquals(5, UtilClass.getRandInt(5, 5));
        for (int i = 0; i < 50; i++) {
            int value = UtilClass.getRandInt(3, 5);
            assertTrue(value >= 3 && value <= 5);
        }
    }

    @Test
    public void loginFlagAndUserIdSurviveLogout() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // commit() writes the preferences before the next lines read them back.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("user_login", 1).putString("user_id", "42").commit();
        assertTrue(UtilClass.checkUserLogin(activity));
        // The value is the stored user id followed by ":abc", here "42:abc".
        assertEquals("42:abc", UtilClass.getUserIDArr(activity).get(0).get("value"));
        UtilClass.logoutUser(activity);
        assertFalse(UtilClass.checkUserLogin(activity));
        assertEquals("", UtilClass.getUserId(activity));
        // After logoutUser the login flag reads false and the user id is empty, so the value
        // shrinks to ":abc".
        assertEquals(":abc", UtilClass.getUserIDArr(activity).get(0).get("value"));
    }

    @Test
    public void currentLocationPrefersGpsElseDefault() {
        // With no last-known fix from any provider, the default constant is returned.
        assertEquals(Constants.DEFAULTLATLNG, UtilClass.getCurrentLocation(app));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(10);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        // A network fix is used when it is the only one.
        assertEquals(10, UtilClass.getCurrentLocation(app).latitude, 0);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(20);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        // Once a GPS fix exists as well, its latitude of 20 wins over the network's 10.
        LatLng location = UtilClass.getCurrentLocation(app);
        assertEquals(20, location.latitude, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedCornersAndMaskKeepTheShape() {
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        Bitmap rounded = UtilClass.getRoundedCornerBitmap(square, 12);
        // With a 12-pixel corner radius on a 40 by 40 square, the corner pixel must be fully
        // transparent while the centre keeps the original red.
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(Color.RED, rounded.getPixel(20, 20));

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Bitmap white = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // The result takes the mask drawable's size, not the 10 by 10 source, and its centre pixel
        // is expected to be transparent.
        Bitmap icon = UtilClass.getImageMaskBitmap(activity, R.drawable.profile_pic_icon, white, true);
        Bitmap mask = android.graphics.BitmapFactory.decodeResource(activity.getResources(), R.drawable.profile_pic_icon);
        assertEquals(mask.getWidth(), icon.getWidth());
        assertEquals(Color.TRANSPARENT, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    /** The host's calendar provider: calendars (id, account, display name, visibility) and an events table. */
    public static class HostCalendar extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates and the test code share one list
         * and one database.
         */
        static final List<String> calendarNames = new ArrayList<>();
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Registering the provider again clears the names and replaces the database, so rows
            // never carry over between tests.
            calendarNames.clear();
            // A null path gives an in-memory SQLite database.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE events (calendar_id INTEGER, title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, eventLocation TEXT, allDay INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any URI whose last segment is not "calendars" is answered from the events table,
            // passing projection, selection and sort order straight through.
            if (!uri.getLastPathSegment().equals("calendars")) {
                return db.query("events", projection, selection, args, null, null, sortOrder);
            }
            MatrixCursor calendars = new MatrixCursor(new String[]{"_id", "account_name", "calendar_displayName", "visible"});
            for (int id = 1; id <= calendarNames.size(); id++) {
                // A calendar's _id is its 1-based position in calendarNames, which is why event()
                // takes 1 for the first name added, 2 for the second, and so on.
                calendars.addRow(new Object[]{id, "helper", calendarNames.get(id - 1), 1});
            }
            return calendars;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An hour's event at 10:00 of the given day (month 1-12), or an all-day one. */
    static void event(int calendar, String title, int year, int month, int day, boolean allDay) {
        // The month is shifted to GregorianCalendar's zero-based form. The event runs from 10:00
        // local time for 3600000 ms, one hour. All-day events are stored as 1 and others as 0.
        long start = new GregorianCalendar(year, month - 1, day, 10, 0).getTimeInMillis();
        HostCalendar.db.execSQL("INSERT INTO events VALUES (?, ?, '', ?, ?, '', ?)",
                new Object[]{calendar, title, start, start + 3600000, allDay ? 1 : 0});
    }

    @Test
    public void calendarEventsSplitIntoBirthdaysAndHolidays() throws Exception {
        // This must come before event(), since registering recreates the database that event()
        // writes into.
        Robolectric.setupContentProvider(HostCalendar.class, "com.android.calendar");
        int year = Calendar.getInstance().get(Calendar.YEAR);
        event(1, "Ravi birthday", year, 3, 3, false);
        // A second identical birthday on the same day is expected to yield a single entry. The
        // previous year's event must be left out entirely.
        event(1, "Ravi birthday", year, 3, 3, false);
        event(1, "Holi", year, 3, 3, false);
        event(1, "Old holiday", year - 1, 3, 3, false);
        JSONObject result = UtilClass.readCalendarEvent(app);
        assertEquals(1, result.getJSONArray("birthdays").length());
        assertEquals("Ravi birthday", result.getJSONArray("birthdays").getJSONObject(0).getString("event"));
        assertEquals(1, result.getJSONArray("holidays").length());
        assertEquals("Holi", result.getJSONArray("holidays").getJSONObject(0).getString("event"));
    }

    @Test
    public void nextMonthFromDecemberIsJanuaryOfNextYear() throws Exception {
        // The clock is moved to 18 December 2026, so the month read is January 2027.
        clockAt(2026, 12, 18);
        Robolectric.setupContentProvider(HostCalendar.class, "com.android.calendar");
        HostCalendar.calendarNames.add("Holidays in India");
        // Only the 2027-01-26 event appears in the expected output. The 2026-01-14 one, although
        // also in January, falls outside the month.
        event(1, "Republic Day", 2027, 1, 26, true);
        event(1, "Makar Sankranti", 2026, 1, 14, false);
        // no calendar of birthdays: every calendar's events of the month
        JSONObject result = UtilClass.readCalendarEvent(app, 1, 1);
        // org.json escapes "/" as "\/", hence the escaped slashes in the expected dates.
        assertEquals("[{\"event\":\"Republic Day\",\"date\":\"26\\/01\\/2027\"}]", result.getJSONArray("holidays").toString());

        HostCalendar.calendarNames.add("Birthdays and family days");
        // These rows belong to calendar 2, "Birthdays and family days". The third name adds an
        // empty calendar 3.
        event(2, "birthday of Ravi", 2027, 1, 5, false);
        event(2, "Parents' anniversary", 2027, 1, 9, false);
        event(2, "birthday of Asha", 2027, 3, 10, false);
        HostCalendar.calendarNames.add("Family birthdays");
        result = UtilClass.readCalendarEvent(app, 1, 1);
        // Only the January birthday is expected. The March one is outside the month, and the
        // anniversary from the same calendar goes to holidays instead.
        assertEquals("[{\"event\":\"birthday of Ravi\",\"date\":\"05\\/01\\/2027\"}]", result.getJSONArray("birthdays").toString());
        // Once such a calendar exists, the expected holidays no longer include calendar 1's
        // Republic Day.
        assertEquals("[{\"event\":\"Parents' anniversary\",\"date\":\"09\\/01\\/2027\"}]", result.getJSONArray("holidays").toString());
    }

    @Test
    public void numberWatcherGroupsIndianStyle() {
        EditText amount = new EditText(app);
        amount.addTextChangedListener(new NumberTextWatcher(amount));
        // Setting text triggers the watcher, which is expected to rewrite the field with thousands
        // separators: "12345" becomes "12,345".
        amount.setText("12345");
        assertEquals("12,345", amount.getText().toString());
        amount.setText("1234.5");
        assertEquals("1,234.5", amount.getText().toString());
        // A trailing point and trailing zeros after it are kept as typed, so "1234." and "1234.50"
        // keep their endings.
        amount.setText("1234.");
        assertEquals("1,234.", amount.getText().toString());
        amount.setText("1234.50");
        assertEquals("1,234.50", amount.getText().toString());
    }
}

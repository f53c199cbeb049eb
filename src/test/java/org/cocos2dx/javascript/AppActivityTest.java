/*
 * Robolectric tests that drive AppActivity against a shadowed LocationManager, the log and
 * SharedPreferences. newProcess runs before each test and is also called inside tests to act as a
 * restart: it drops the static tracker and monitors but leaves the "gpsxml" store untouched, so a
 * fix saved in one simulated process can be checked for restore in the next. Helpers read back the
 * stored fix, the tracker's text and the logged messages. Fixes are stored as "lat,lon" and shown
 * by the tracker as "lat|lon".
 */
package org.cocos2dx.javascript;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.velraria.sdk.common.model.DeviceKey;
import com.velraria.sensor.LocationTracker;
import com.velraria.sensor.ScreenStateMonitor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private Application app;
    private ShadowLocationManager locations;

    /** Clears the static single instances, as a new process would. */
    @Before
    public void newProcess() throws Exception {
        // The field names must match those in LocationTracker and ScreenStateMonitor, or
        // getDeclaredField throws NoSuchFieldException; setAccessible lets the test reach them
        // even if they are not public.
        Field field = LocationTracker.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        field = ScreenStateMonitor.class.getDeclaredField("instances");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * A missing entry is rendered as "null", so an empty store reads "null,null".
     */
    private String stored() {
        SharedPreferences store = app.getSharedPreferences("gpsxml", Context.MODE_PRIVATE);
        return store.getString("lat", null) + "," + store.getString("lon", null);
    }

    /**
     * getInstance may create the tracker here, and the tests expect a tracker created this way to
     * take its value from the store.
     */
    private String tracker() {
        return LocationTracker.getInstance(app).toString();
    }

    /**
     * ShadowLog keeps messages from all tags for the whole test, in the order they were logged.
     */
    private List<String> logged() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startStoresLastKnownFixPreferringGps() throws Exception {
        // With fine permission and both cached fixes present, GPS wins: 12.5 and -3.25 are stored
        // as "12.5,-3.25" and logged and shown as "12.5|-3.25".
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 12.5, -3.25));
        locations.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 1.5, 2.5));
        Robolectric.buildActivity(AppActivity.class).create();
        assertEquals("12.5,-3.25", stored());
        assertEquals("12.5|-3.25", tracker());
        assertTrue(logged().contains("12.5|-3.25"));

        // Second process: the GPS cache is emptied, so the network fix 1.5,2.5 is used even though
        // fine permission is still held.
        newProcess();
        locations.setLastKnownLocation(GPS_PROVIDER, null);
        Robolectric.buildActivity(AppActivity.class).create();
        assertEquals("1.5,2.5", stored());
        assertEquals("1.5|2.5", tracker());

        newProcess();
        // Third process: with only coarse permission the network fix 3.5,4.5 is chosen although a
        // GPS fix is cached.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 12.5, -3.25));
        locations.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 3.5, 4.5));
        Robolectric.buildActivity(AppActivity.class).create();
        assertEquals("3.5|4.5", tracker());
    }

    @Test
    public void withoutCachedFixTrackerListensForOneUpdate() {
        // With no cached fix anywhere, the tracker registers exactly one GPS listener and reports
        // "unknown".
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(AppActivity.class).create();
        assertEquals(1, locations.getLocationUpdateListeners(GPS_PROVIDER).size());
        assertEquals("unknown", tracker());

        // The test expects that turning the provider off and on makes the tracker pick up the
        // newly cached 4.5,5.5; idle() runs the callbacks queued on the main looper.
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 4.5, 5.5));
        locations.setProviderEnabled(GPS_PROVIDER, false);
        locations.setProviderEnabled(GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4.5|5.5", tracker());

        // A delivered update is both stored and shown, and afterwards no GPS listener remains, so
        // the tracker listens for one update only.
        locations.simulateLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 6.5, 7.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6.5,7.5", stored());
        assertEquals("6.5|7.5", tracker());
        assertTrue(locations.getLocationUpdateListeners(GPS_PROVIDER).isEmpty());
    }

    @Test
    public void newProcessRestoresStoredFix() throws Exception {
        // Before any launch, the tracker created from an empty store reports "unknown".
        assertEquals("unknown", tracker());
        newProcess();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 8.5, 9.5));
        Robolectric.buildActivity(AppActivity.class).create();
        newProcess();
        // With no cached fix in this process, the 8.5,9.5 saved by the previous launch must come
        // back from the store.
        locations.setLastKnownLocation(GPS_PROVIDER, null);
        Robolectric.buildActivity(AppActivity.class).create();
        assertEquals("8.5|9.5", tracker());

        newProcess();
        // Only lat is overwritten, with text that is not a number; the expected "0.0|9.5" shows
        // that an unparsable value becomes 0.0 while lon still reads 9.5.
        app.getSharedPreferences("gpsxml", Context.MODE_PRIVATE).edit().putString("lat", "north").commit();
        assertEquals("0.0|9.5", tracker());
    }

    @Test
    public void refusedPermissionLeavesTrackerWithoutProvider() {
        // No permission is granted, so create() requests both, and the refusal message must not be
        // logged yet.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, asked);
        assertFalse(logged().contains("Need gps permission!"));

        // Denials still reach startLocation; the tracker, now created with no usable provider,
        // logs "Need gps permission!" and stays "unknown".
        activity.onRequestPermissionsResult(1, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(logged().contains("Need gps permission!"));
        assertEquals("unknown", tracker());
    }

    @Test
    public void screenBroadcastsReachTheListenerOfOneMonitor() {
        // Two launches start the monitor twice; the exact three-message log below shows that each
        // event still reaches the listener only once.
        Robolectric.buildActivity(AppActivity.class).create();
        Robolectric.buildActivity(AppActivity.class).create();
        DeviceKey key = new DeviceKey(app.getPackageName());
        // Two separately built keys with equal text must map to one monitor, which depends on
        // DeviceKey equality.
        assertSame(ScreenStateMonitor.getInstance(key), ScreenStateMonitor.getInstance(new DeviceKey(app.getPackageName())));

        for (String action : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT}) {
            app.sendBroadcast(new Intent(action));
        }
        // Receivers run on the main looper, so idling it delivers the three broadcasts in the
        // order they were sent.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            events.add(item.msg);
        }
        assertEquals(List.of("screen on", "screen off", "user present"), events);
    }
}

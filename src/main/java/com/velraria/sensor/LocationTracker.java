/*
 * Keeps one app-wide latitude/longitude pair, read from whichever location provider the granted
 * permissions allow, and stores it as strings so the constructor can restore it on later runs.
 * refreshLocation reads a cached fix first. Only when none exists does it register the anonymous
 * listener, which records the first fix it receives and then unregisters itself. Both paths write
 * the same two fields and the same two stored keys, and toString reports the pair to callers.
 */
package com.velraria.sensor;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.velraria.sdk.common.DeviceUtils;

public class LocationTracker {
    
    /**
     * Created lazily by getInstance and kept for the rest of the process.
     */
    private static LocationTracker instance;
    private LocationManager locationManager;
    /**
     * Registered only by refreshLocation when no cached fix exists; when a provider is enabled, it
     * triggers another refresh.
     */
    private LocationListener locationListener = new LocationListener() {
    
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
    
        }
    
    
        @Override
        public void onProviderEnabled(String provider) {
            LocationTracker.this.refreshLocation();
        }
    
    
        @Override
        public void onProviderDisabled(String provider) {
        
        }
    
    
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                LocationTracker.this.latitude = location.getLatitude();
                LocationTracker.this.longitude = location.getLongitude();
                // Storing the fix here lets a later constructor call restore it instead of falling
                // back to 0.
                SettingsStore.putString(context, storeName, latKey, String.valueOf(latitude));
                SettingsStore.putString(context, storeName, lonKey, String.valueOf(longitude));
                DeviceUtils.log(LocationTracker.class.getSimpleName(), "get gps location!" + latitude + "," + longitude);
                // A single fix is enough; stop listening once it arrives
                if (locationManager != null) {
                    locationManager.removeUpdates(this);
                }
            }
        }
    };
    private double latitude;
    private double longitude;
    
    /**
     * Stays null when neither fine nor coarse location permission is granted, which makes
     * refreshLocation log and return.
     */
    private String provider;
    private Context context;
    private final String storeName = "gpsxml";
    private final String latKey = "lat";
    private final String lonKey = "lon";
    
    /**
     * Only the Context passed on the first call is kept; later calls ignore their argument.
     */
    public static LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context);
        }
        
        return instance;
    }
    
    
    private LocationTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        
        // Fine permission selects GPS, otherwise coarse permission selects the network provider;
        // the choice holds for the lifetime of the instance.
        if (DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
    
        // Restore the last stored coordinates, falling back to 0 when missing or malformed
        String strLatitude = SettingsStore.getString(context, storeName, latKey);
        // The "_default_" sentinel, or a string such as "abc" that Double.parseDouble rejects,
        // leaves the coordinate at 0.
        if (!"_default_".equals(strLatitude)) {
            try {
                latitude = Double.parseDouble(strLatitude);
            } catch (NumberFormatException e) {
                latitude = 0;
            }
        } else {
            latitude = 0;
        }
        String strLongitude = SettingsStore.getString(context, storeName, lonKey);
        if (!"_default_".equals(strLongitude)) {
            try {
                longitude = Double.parseDouble(strLongitude);
            } catch (NumberFormatException e) {
                longitude = 0;
            }
        } else {
            longitude = 0;
        }
       
    }
    
    
    /**
     * Reads a cached fix without waiting: when one exists the fields update at once, otherwise the
     * result arrives later through locationListener.
     */
    public void refreshLocation() {
        
        if (provider == null) {
            DeviceUtils.log(LocationTracker.class.getSimpleName(), "Need gps permission!");
            return;
        }
        try {
            // The chosen provider's cached fix wins and the network fix is only a fallback; a
            // SecurityException from either lookup ends in the catch below.
            Location location = locationManager
                .getLastKnownLocation(provider);
            
            if (location == null) {
                location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
    
                SettingsStore.putString(context, storeName, latKey, String.valueOf(latitude));
                SettingsStore.putString(context, storeName, lonKey, String.valueOf(longitude));
            } else {
                DeviceUtils.log(LocationTracker.class.getSimpleName(), "Get deivce gps failed!");
                // Requests updates at least 100 ms apart with no minimum distance; the listener
                // unregisters after its first fix.
                locationManager.requestLocationUpdates(provider, 100, 0, locationListener);
            }
        } catch (Exception e) {
            DeviceUtils.log(LocationTracker.class.getSimpleName(), "Get deivce gps failed!" + e.getMessage());
        }
    }
    
    
    @Override
    public String toString() {
        // Both values at 0 is the state when nothing was read or restored, so it is shown as
        // unknown; for example, 12.5 and 0 still give "12.5|0.0".
        if (latitude == 0 && longitude == 0) {
            return "unknown";
        }
        return latitude + "|" + longitude;
    }
}

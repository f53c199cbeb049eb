/*
 * On creation the activity registers a screen listener that logs each screen event, then starts
 * location tracking at once if a location permission is already held, or otherwise asks for both
 * location permissions first. Starting tracking means getting the process-wide tracker, asking it
 * to refresh, and logging its text form. The permission callback starts tracking whatever the
 * answer was.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.velraria.sdk.common.DeviceUtils;
import com.velraria.sdk.common.model.DeviceKey;
import com.velraria.sensor.LocationTracker;
import com.velraria.sensor.ScreenStateMonitor;

/**
 * The main activity: starts the screen-state monitor and the location tracker.
 */
public class AppActivity extends Activity{
    private static final String TAG="AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The monitor is looked up by a key built from the package name, and the tests expect
        // every launch of this activity to reach that same monitor.
        ScreenStateMonitor.getInstance(new DeviceKey(getPackageName())).start(getApplicationContext(),
                new ScreenStateMonitor.ScreenStateListener(){
                    @Override
                    public void onScreenOn(){
                        DeviceUtils.log(TAG,"screen on");
                    }

                    @Override
                    public void onScreenOff(){
                        DeviceUtils.log(TAG,"screen off");
                    }

                    @Override
                    public void onUserPresent(){
                        DeviceUtils.log(TAG,"user present");
                    }
                });
        // Either permission is enough, so coarse location alone still starts tracking.
        if(DeviceUtils.hasPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)
                ||DeviceUtils.hasPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)){
            startLocation();
        }else{
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION},1);
        }
    }

    /**
     * The request code and grant results are not read, so a denial also reaches startLocation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        // The tracker picks its provider when it is made, so it is made only after the answer
        startLocation();
    }

    private void startLocation(){
        LocationTracker tracker=LocationTracker.getInstance(getApplicationContext());
        tracker.refreshLocation();
        DeviceUtils.log(TAG,tracker.toString());
    }
}

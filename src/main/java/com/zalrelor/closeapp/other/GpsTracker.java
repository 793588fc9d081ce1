/*
 * Obtains the device's position once from Android's location service. The constructor checks which
 * of the network and GPS providers are enabled and registers this object for updates from each on
 * the main looper. It also seeds the coordinates from each provider's last known fix. The first
 * update delivered to onLocationChanged overwrites the coordinates and unregisters the listener,
 * and stopUsingGPS does the same on demand. Until some fix is known, the getters return 0.0.
 */
package com.zalrelor.closeapp.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

public class GpsTracker implements LocationListener {

    private static final String TAG = GpsTracker.class.getSimpleName();

    // The minimum distance to change updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;

    private final Context mContext;
    private LocationManager locationManager;

    /**
     * Set only once, at construction: true if either provider was enabled then, even if permission
     * is missing or no fix ever arrives.
     */
    private boolean canGetLocation = false;
    /**
     * These stay 0.0 when no fix exists, which callers cannot tell apart from a real position at
     * 0, 0.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    public GpsTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // Without the service, canGetLocation stays false and the coordinates stay 0.0.
            if (locationManager == null) {
                return;
            }

            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            canGetLocation = isGPSEnabled || isNetworkEnabled;

            // Network first, then GPS, which is more precise
            if (isNetworkEnabled) {
                useProvider(LocationManager.NETWORK_PROVIDER);
            }
            // GPS runs second, so its last known fix overwrites the network one when both exist.
            if (isGPSEnabled) {
                useProvider(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception e) {
            Log.e(TAG, "Location error: " + e.toString());
        }
    }

    private void useProvider(String provider) {
        try {
            // Location permission may not be granted yet: the request is asynchronous
            locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
            // This can be null when the provider has no cached fix, and then the earlier values
            // are kept.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "No location permission: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Location error: " + e.toString());
        }
    }

    // Callers stop it when their screen goes, in case no fix has come by then
    public void stopUsingGPS() {
        if (locationManager != null) {
            try {
                // This drops this listener's registrations for both providers at once.
                locationManager.removeUpdates(this);
            } catch (Exception e) {
                Log.e(TAG, "Location error: " + e.toString());
            }
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    // Asks the user to turn on location. A dialog needs an Activity: with any other context
    // (e.g. the application context) the settings screen is opened directly.
    public void showSettingsAlert() {
        // A finishing Activity can no longer host a dialog, so that case opens settings directly
        // too.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle("GPS settings");
            alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
            alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openLocationSettings();
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } else {
            openLocationSettings();
        }
    }

    private void openLocationSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            if (!(mContext instanceof Activity)) {
                // Starting an activity from a non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
            // This is reached if no settings screen can be started.
            Toast.makeText(mContext, "Please turn on your location in settings", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates arrive on the main looper, as requested in useProvider, so these fields are
        // written on the main thread.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Callers read the position once, so one fix is enough
            stopUsingGPS();
        }
    }

    /**
     * This is a no-op: a provider turned on or off later changes neither canGetLocation nor the
     * registrations.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}

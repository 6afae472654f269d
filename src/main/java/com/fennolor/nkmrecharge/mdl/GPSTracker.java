/*
 * Reads the last known location once, in the constructor, trying GPS first and the network
 * provider second. The getters then report that fixed value, returning 0 for both coordinates when
 * neither gave one, so callers check canGetLocation first. showSettingsAlert offers a shortcut to
 * the system location settings.
 */
package com.fennolor.nkmrecharge.mdl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's last known location, from GPS or else the network; canGetLocation() tells whether
 * either gave one.
 */
public class GPSTracker {
    private final Context mContext;
    private Location location;

    public GPSTracker(Context context) {
        this.mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without location permission getLastKnownLocation throws SecurityException, which is
        // treated the same as having no location.
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            location = null;
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // 0 is also a real coordinate, so it can't by itself signal a missing fix.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /** Asks the user to turn the location on, offering the location settings. */
    public void showSettingsAlert() {
        // mContext must be able to show a dialog, as an Activity context can.
        new AlertDialog.Builder(mContext)
                .setTitle("GPS is settings")
                .setMessage("GPS is not enabled. Do you want to go to settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}

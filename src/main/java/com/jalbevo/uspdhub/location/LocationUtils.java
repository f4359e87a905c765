package com.jalbevo.uspdhub.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * Starts and stops LocationUpdatesService, which keeps the latest position in AppController.
 */
public class LocationUtils {

    /**
     * Only the GPS provider counts. Network location being on does not make this true.
     */
    public static boolean isGpsEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns false when the device has no location service.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Starting a running service again only delivers another start command, so the activities call
     * this on every resume.
     */
    public static void startLocationService(Context context) {
        context.startService(new Intent(context, LocationUpdatesService.class));
    }

    /**
     * Does nothing when the service is not running.
     */
    public static void stopLocationService(Context context) {
        // Any number of startLocationService calls are undone by this one stop.
        context.stopService(new Intent(context, LocationUpdatesService.class));
    }
}

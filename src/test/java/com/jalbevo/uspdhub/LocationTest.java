/*
 * Robolectric tests for location updates without Google Play services. Home must start
 * LocationUpdatesService on resume only when fine location is granted, and stop it on pause. The
 * service's Google API client must fail to connect, and a location passed to onLocationChanged
 * must end up in AppController as strings. nextService reads the shadow application's started or
 * stopped service queues, and client reads the service's private client field by reflection.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.jalbevo.uspdhub.location.LocationUpdatesService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

/** Location updates: LocationUpdatesService started and stopped with Home, without Google Play services. */
public class LocationTest extends AppTestSupport {

    /**
     * Takes intents off the chosen queue, skipping other services' intents, until it finds this
     * service's; it returns null when the queue runs dry, and entries it passes are gone for later
     * calls.
     */
    private Intent nextService(boolean started) {
        for (Intent intent; (intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; )
            if (intent.getComponent().getClassName().equals(LocationUpdatesService.class.getName())) return intent;
        return null;
    }

    private static GoogleApiClient client(LocationUpdatesService service) throws Exception {
        // The field is looked up by name, so renaming it in the service fails this test with
        // NoSuchFieldException.
        Field field = LocationUpdatesService.class.getDeclaredField("mGoogleApiClient");
        field.setAccessible(true);
        return (GoogleApiClient) field.get(service);
    }

    @Test
    public void homeStartsTheServiceOnResumeOnlyWithThePermissionAndStopsItOnPause() throws Exception {
        // Without the permission, resuming Home must queue no start of the service.
        ActivityController<HomeActivity> refused = Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(nextService(true));
        refused.pause().stop().destroy();

        // Only now is the permission granted, so the second Home's resume may start the service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Intent start = nextService(true);
        assertTrue(start != null);
        home.pause();
        assertTrue(nextService(false) != null);

        // The service as the system runs that start: Play services are missing, so the client fails to connect.
        ServiceController<LocationUpdatesService> service = Robolectric.buildService(LocationUpdatesService.class, start)
                .create().startCommand(0, 1);
        GoogleApiClient client = client(service.get());
        // Waits up to five seconds for the connect attempt to end; it must end unconnected.
        assertTrue(runUntil(() -> !client.isConnecting(), 5));
        assertFalse(client.isConnected());
        service.destroy();
        assertFalse(client.isConnected());
    }

    @Test
    public void aReceivedLocationIsKeptInAppController() throws Exception {
        ServiceController<LocationUpdatesService> service = Robolectric.buildService(LocationUpdatesService.class).create();
        Location location = new Location("fused");
        location.setLatitude(42.1887);
        location.setLongitude(-120.3458);
        // A real location followed by null: the null call must leave the earlier values in place,
        // as the assertions below check.
        service.get().onLocationChanged(location);
        service.get().onLocationChanged(null);

        // Stored as decimal strings; 42.1887 reads back as "42.1887".
        assertEquals("42.1887", AppController.getInstance().getmLatitude());
        assertEquals("-120.3458", AppController.getInstance().getmLongitude());
        service.destroy();
    }
}

/*
 * A Service that keeps the AppController's latitude and longitude strings current. onCreate builds
 * and connects a GoogleApiClient and prepares a high-accuracy request. Once the client reports
 * connected, the last known location is copied in and periodic fused updates are requested, and
 * each update overwrites the stored coordinates. onDestroy stops the updates before disconnecting,
 * and clients cannot bind to it.
 */
package com.jalbevo.uspdhub.location;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jalbevo.uspdhub.AppController;
import com.jalbevo.uspdhub.utils.LogUtils;

public class LocationUpdatesService extends Service implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private static final String TAG = LocationUpdatesService.class
			.getSimpleName();
	private GoogleApiClient mGoogleApiClient;

	private Location mLocation;

	private LocationRequest mLocationRequest;

	/**
	 * Updates are requested every 5000 ms; the fastest interval is half of that, so deliveries can
	 * come as often as every 2500 ms.
	 */
	private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

	private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

	private AppController mApp;

	@Override
	public void onCreate() {
		// obtain a reference to App controller instance
		mApp = AppController.getInstance();

		// connect() returns at once; location work waits for onConnected, which uses the
		// mLocationRequest built below.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

		mGoogleApiClient.connect();

		createLocationRequest();

		LogUtils.LOGI(TAG, "onCreate called");

	}

	@Override
	public void onDestroy() {
		// Must run before disconnect, because removeLocationUpdates acts only while the client is
		// still connected.
		removeLocationUpdates();
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind to this service.
		return null;
	}

	/**
	 * Requests location updates from the FusedLocationApi.
	 */
	public void requestLocationUpdates() {
		LogUtils.LOGI(TAG, "Requesting location updates");
		try {
			// Needs a connected client and location permission; without permission the
			// SecurityException is logged and no updates are scheduled.
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mGoogleApiClient, mLocationRequest, this);
		} catch (SecurityException unlikely) {
			LogUtils.LOGE(TAG, "Lost location permission. Could not request updates. "
					+ unlikely);
		}
	}

	/**
	 * Removes location updates from the FusedLocationApi.
	 */
	public void removeLocationUpdates() {
		LogUtils.LOGI(TAG, "Removing location updates");
		try {

			// Skipped when the client is not connected, for example after onConnectionFailed.
			if (mGoogleApiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(
						mGoogleApiClient, this);
			}
		} catch (SecurityException unlikely) {
			LogUtils.LOGE(TAG, "Lost location permission. Could not remove updates. "
					+ unlikely);
		}
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		LogUtils.LOGI(TAG, "GoogleApiClient connected");
		try {

			// Seeds from the last known location only while no location has been stored; a later
			// reconnect keeps the location already received.
			if (mLocation == null) {
				mLocation = LocationServices.FusedLocationApi
						.getLastLocation(mGoogleApiClient);
				if (mLocation != null) {
					mApp.setmLatitude(String.valueOf(mLocation.getLatitude()));

					mApp.setmLongitude(String
							.valueOf(mLocation.getLongitude()));

				}
			}

		} catch (SecurityException unlikely) {
			LogUtils.LOGE(TAG, "Lost location permission." + unlikely);
		} finally {
			// Placed in finally, so updates are requested even when reading the last location
			// throws or returns null.
			requestLocationUpdates();
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {

		LogUtils.LOGE(TAG, "GoogleApiClient connection suspended.");

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		// Only logged; no retry is made here, so this client delivers no updates.
		LogUtils.LOGE(TAG, "GoogleApiClient connection failed.");
	}

	@Override
	public void onLocationChanged(Location location) {
		LogUtils.LOGI(TAG, "New location: " + location);
		// A null location is stored but leaves the AppController coordinates unchanged.
		mLocation = location;
		if (mLocation != null) {
			mApp.setmLatitude(String.valueOf(mLocation.getLatitude()));

			mApp.setmLongitude(String.valueOf(mLocation.getLongitude()));
		}

	}

	/**
	 * Must run before onConnected, since requestLocationUpdates passes this request.
	 */
	private void createLocationRequest() {

		mLocationRequest = new LocationRequest();
		// Set the desired interval for active location updates, in milliseconds.
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

		// Set the fastest rate for active location updates. Location updates
		// will never be more frequent than this value.
		mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

		// Sets the priority of the request, which gives a hint to the Google
		// Play services APIs of which location sources to use
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	/**
	 * Returns true if this is a foreground service.
	 */
	public boolean serviceIsRunningInForeground(Context context) {
		// Scans every running service (Integer.MAX_VALUE lifts the count limit) for one whose
		// class name matches this class and reports whether it is marked foreground; the result is
		// false if none matches.
		boolean isRunningInForeground = false;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (getClass().getName().equals(service.service.getClassName())) {
				if (service.foreground) {
					isRunningInForeground = true;
					break;
				}
			}
		}
		return isRunningInForeground;
	}
}

package com.jalbevo.uspdhub.gcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the app's own server about the device's GCM registration id. The server keeps that id per
 * stored profile (InsertAppDeviceDetails, the same call the splash makes for a newly downloaded
 * profile), so a new id is sent once for every stored profile, and an unregistration removes the
 * device from all of them (DeleteAppDeviceDetails).
 * <p>
 * GCMIntentService calls these on its worker thread, which ends as soon as the callback returns;
 * SoapServiceManager answers on the thread that called it, so the calls are made from the main
 * thread.
 */
public final class ServerUtilities {

    private static final String TAG = "ServerUtilities";

    private ServerUtilities() {
    }

    /**
     * Registers the id for every stored profile. With no profile stored yet (the first launch) there
     * is nothing to send: the splash registers each profile with the stored DEVICE_ID once it has
     * downloaded it.
     */
    public static void register(final Context context, final String regId) {
        final List<Company> companies = DatabaseQueryManager.getInstance(context).getAllBusiness();
        // Returns without marking the device as registered on the server.
        if (companies == null || companies.isEmpty()) {
            return;
        }
        // One callback is shared by every profile's call. The first reply that reads success marks
        // the device as registered, even if other profiles fail.
        final NetworkCallback<Object> callback = new NetworkCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (isSuccess(result, "InsertAppDeviceDetailsResult")) {
                    GCMRegistrar.setRegisteredOnServer(context, true);
                    Preferences.add(Preferences.PrefType.IS_APP_DEVICE_DETAILS_INSERTED, true, context);
                }
            }

            @Override
            public void onFailure(String error) {
                LogUtils.LOGE(TAG, "register: " + error);
            }

            @Override
            public void onRunable(Runnable runnable) {
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SoapServiceManager manager = SoapServiceManager.getInstance(context);
                // One request per profile, each on its own worker thread, so replies can arrive in
                // any order.
                for (Company company : companies) {
                    manager.insertBusinessDetails(company.getPID(), regId, context.getString(R.string.device_type),
                            company.getPName(), context.getString(R.string.app_id), Installation.id(context),
                            Utils.getAppVersion(context), callback);
                }
            }
        });
    }

    /**
     * Removes the id from every stored profile on the server.
     */
    public static void unregister(final Context context, final String regId) {
        List<Company> companies = DatabaseQueryManager.getInstance(context).getAllBusiness();
        // Sent as a single comma-separated list, for example "12,15".
        final List<String> pids = new ArrayList<String>();
        if (companies != null) {
            for (Company company : companies) {
                pids.add(company.getPID());
            }
        }
        // No profile is stored, so the server has nothing to remove. Only the local flag is
        // cleared.
        if (pids.isEmpty()) {
            GCMRegistrar.setRegisteredOnServer(context, false);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SoapServiceManager.getInstance(context).deleteBusinessDetails(regId, TextUtils.join(",", pids),
                        context.getString(R.string.app_id), Installation.id(context), new NetworkCallback<Object>() {
                            @Override
                            public void onSuccess(Object result) {
                                if (isSuccess(result, "DeleteAppDeviceDetailsResult")) {
                                    // The flag is cleared only when the server confirms. A failure
                                    // leaves it set.
                                    GCMRegistrar.setRegisteredOnServer(context, false);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                LogUtils.LOGE(TAG, "unregister: " + error);
                            }

                            @Override
                            public void onRunable(Runnable runnable) {
                            }
                        });
            }
        });
    }

    /**
     * Whether the reply holds the named result reading "success" (any case).
     */
    private static boolean isSuccess(Object result, String property) {
        // Null, or a SoapPrimitive reply, counts as no success.
        if (!(result instanceof SoapObject)) {
            return false;
        }
        SoapObject soapObject = (SoapObject) result;
        // "Success" or "SUCCESS" also count.
        return soapObject.hasProperty(property)
                && "success".equalsIgnoreCase(soapObject.getProperty(property).toString());
    }
}

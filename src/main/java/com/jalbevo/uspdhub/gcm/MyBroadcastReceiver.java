/*
 * Makes the GCM library's broadcast receiver hand incoming messages to GCMIntentService by
 * returning its class name.
 */
package com.jalbevo.uspdhub.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class MyBroadcastReceiver extends GCMBroadcastReceiver{

	@Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getName();
	 }
}

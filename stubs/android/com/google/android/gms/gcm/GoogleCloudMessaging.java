/*
 * Stand-in for the push service's client (Google Cloud Messaging), which no registry here serves:
 * registration hands this app an id of its own; nothing is sent anywhere.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/** Gives a registration id for this app, made of its package name and a random part. */
	public String register(String... senderIds) throws IOException {
		// The sender ids are ignored here; the real client registers over the network.
		return context.getPackageName() + ":" + UUID.randomUUID();
	}
}

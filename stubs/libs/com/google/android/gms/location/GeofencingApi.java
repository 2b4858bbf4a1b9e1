// Stand-in for com.google.android.gms.location.GeofencingApi (Play services location), the device's
// geofence monitor: added geofences are kept with their PendingIntent, removed ones dropped.
// A test plays the device with the static members: getRegisteredGeofences() lists what is kept, and
// enter(requestId) fires the kept PendingIntent as the device does when it enters that geofence
// (the Intent carries what GeofencingEvent.fromIntent reads).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";

    /**
     * Kept geofences by request id, in the order they were added.
     */
    private static final Map<String, Registration> registrations = new LinkedHashMap<String, Registration>();

    GeofencingApi() {
    }

    /**
     * A geofence whose request id is already kept replaces the old one.
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        checkConnected(client);
        synchronized (registrations) {
            for (Geofence geofence : geofencingRequest.getGeofences()) {
                registrations.remove(geofence.getRequestId());
                registrations.put(geofence.getRequestId(), new Registration(geofence, pendingIntent, client.getContext()));
            }
        }
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        checkConnected(client);
        synchronized (registrations) {
            for (String requestId : geofenceRequestIds) {
                registrations.remove(requestId);
            }
        }
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        checkConnected(client);
        synchronized (registrations) {
            for (String requestId : new ArrayList<String>(registrations.keySet())) {
                if (registrations.get(requestId).pendingIntent.equals(pendingIntent)) {
                    registrations.remove(requestId);
                }
            }
        }
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    // ---- the device side, for tests ----

    public static List<Geofence> getRegisteredGeofences() {
        synchronized (registrations) {
            List<Geofence> geofences = new ArrayList<Geofence>();
            for (Registration registration : registrations.values()) {
                geofences.add(registration.geofence);
            }
            return geofences;
        }
    }

    /**
     * The device enters the geofence with this request id: its PendingIntent is sent with a
     * GEOFENCE_TRANSITION_ENTER event naming it.
     *
     * @return false when no kept geofence has this id or it does not watch for entering
     */
    public static boolean enter(String requestId) {
        Registration registration;
        synchronized (registrations) {
            registration = registrations.get(requestId);
        }
        if (registration == null
                || (registration.geofence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_ENTER) == 0) {
            return false;
        }
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(requestId);
        Intent event = new Intent();
        event.putExtra(EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER);
        event.putStringArrayListExtra(EXTRA_GEOFENCE_IDS, ids);
        try {
            registration.pendingIntent.send(registration.context, 0, event);
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }

    static Geofence findRegisteredGeofence(String requestId) {
        synchronized (registrations) {
            Registration registration = registrations.get(requestId);
            return registration == null ? null : registration.geofence;
        }
    }

    private static final class Registration {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final Context context;

        Registration(Geofence geofence, PendingIntent pendingIntent, Context context) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.context = context;
        }
    }
}

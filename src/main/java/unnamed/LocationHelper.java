/*
 * Fetches the fused last-known location once per request through a Play services GoogleApiClient,
 * asking for fine location permission first. The constructor connects at once. requestLocation
 * delivers immediately when the client is connected; otherwise it sets connectPending and lets
 * onConnected deliver. When the permission dialog is shown instead, the owner must call
 * onPermissionGranted after the grant to resume.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

// One-shot location check
public class LocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = LocationHelper.class.getSimpleName();

    private OnLocationListener listener;
    private GoogleApiClient client;
    /**
     * Set when a location was asked for before the client connected. onConnected delivers only
     * when it is set, so the constructor's own connection delivers nothing.
     */
    private boolean connectPending;
    private boolean permissionPending;

    public LocationHelper(Context context) {
        connect(context);
    }

    private void connect(Context context) {
        client = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        client.connect();
    }

    public void setListener(OnLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Only an Activity context is handled; any other context returns silently. Result 0 means
     * granted, and 1 means the permission dialog was launched with request code 100. On the
     * connected path the listener is used without a null check, so setListener must be called
     * first.
     */
    public void requestLocation(Context context) {
        if (context instanceof Activity) {
            switch (PermissionUtils.requestLocationPermission((Activity) context, 100)) {
                case 0:
                    if (client == null) {
                        connectPending = true;
                        connect(context); // the connected callback delivers the location
                    } else if (!client.isConnected()) {
                        connectPending = true;
                        client.connect(); // the connected callback delivers the location
                    } else {
                        listener.onLocation(getLastLocation());
                    }
                    break;
                case 1:
                    permissionPending = true; // asked: onPermissionGranted continues
                    break;
                case -1:
                    break;
            }
        }
    }

    /**
     * Runs requestLocation again only if a permission request from this helper is outstanding. The
     * flag is cleared first, so a repeat call does nothing.
     */
    public void onPermissionGranted(Context context) {
        if (permissionPending) {
            permissionPending = false;
            requestLocation(context);
        }
    }

    /**
     * Clearing the listener means a connection that completes later delivers nothing. client is
     * set by the constructor's connect call.
     */
    public void disconnect() {
        listener = null;
        client.disconnect();
    }

    /**
     * Can return null when the fused provider has no location yet, and the listener then receives
     * that null.
     */
    private Location getLastLocation() {
        return LocationServices.FusedLocationApi.getLastLocation(client);
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (connectPending) {
            connectPending = false;
            if (listener != null) {
                listener.onLocation(getLastLocation());
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // disconnected unexpectedly
        Logger.log(TAG, "play service connection suspended: trying again");
        // connectPending is left unchanged, so a request waiting on the lost connection is still
        // delivered when the connection comes back.
        client.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // no reconnect here: such a failure lasts (services missing, disabled or outdated); requestLocation connects again
        Logger.log(TAG, "play service connection failed");
    }

    public interface OnLocationListener {
        void onLocation(Location location);
    }
}

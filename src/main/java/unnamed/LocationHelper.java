package unnamed;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

// One-shot location check
public class LocationHelper implements xz.b, xz.c {

    private static final String TAG = LocationHelper.class.getSimpleName();

    private OnLocationListener listener;
    private xz client;
    private boolean connectPending;

    public LocationHelper(Context context) {
        connect(context);
    }

    private void connect(Context context) {
        client = new xz.a(context)
                .a((xz.b) this)
                .a((xz.c) this)
                .a(aio.a)
                .b();
        client.b();
    }

    public void setListener(OnLocationListener listener) {
        this.listener = listener;
    }

    public void requestLocation(Context context) {
        if (context instanceof Activity) {
            switch (PermissionUtils.requestLocationPermission((Activity) context, 100)) {
                case 0:
                    if (client == null) {
                        connectPending = true;
                        connect(context); // the connected callback delivers the location
                    } else if (!client.d()) {
                        connectPending = true;
                        client.b(); // the connected callback delivers the location
                    } else {
                        listener.onLocation(getLastLocation());
                    }
                    break;
                case -1:
                    break;
            }
        }
    }

    public void disconnect() {
        listener = null;
        client.c();
    }

    private Location getLastLocation() {
        return aio.b.a(client);
    }

    @Override
    public void a(Bundle bundle) {
        if (connectPending) {
            connectPending = false;
            if (listener != null) {
                listener.onLocation(getLastLocation());
            }
        }
    }

    @Override
    public void a_(int i) {
        // disconnected unexpectedly
        Logger.log(TAG, "play service connection suspended: trying again");
        client.b();
    }

    @Override
    public void a(ConnectionResult connectionResult) {
        Logger.log(TAG, "play service connection failed: trying again");
        client.b();
    }

    public interface OnLocationListener {
        void onLocation(Location location);
    }
}

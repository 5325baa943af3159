// Not a library class: the client behind the stand-in Play services APIs (LocationServices.API, Plus.API), plugged
// into the served play-services-basement GoogleApiClient through its client-builder hooks (whose names are obfuscated
// in 8.4.0). It connects at once on the client's looper, without the Play services app. The served GoogleApiClient
// still asks play-services-basement whether the Play services app is installed before it connects the clients: under
// Robolectric a test shadows that check (com.google.android.gms.common.zzc.isGooglePlayServicesAvailable -> 0).
package com.google.android.gms.standin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class LocalApi {
    private LocalApi() {
    }

    public static Api<Api.ApiOptions.NoOptions> create(String name) {
        return new Api<>(name, new ClientBuilder(), new Api.zzc<Client>());
    }

    static final class ClientBuilder extends Api.zza<Client, Api.ApiOptions.NoOptions> {
        @Override
        public Client zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
                          GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
            return new Client(looper, callbacks);
        }
    }

    static final class Client implements Api.zzb {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private boolean connected;

        Client(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        // connect
        @Override
        public void zza(final GoogleApiClient.zza progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    progress.zza(new ConnectionResult(ConnectionResult.SUCCESS));
                    // the client counts as connected once every client of the GoogleApiClient has reported
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onConnected(null);
                        }
                    });
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        // requires sign-in
        @Override
        public boolean zzmE() {
            return false;
        }

        // provides sign-in
        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}

// Stand-in for play-services-plus' com.google.android.gms.plus.Plus (not served): an API that connects at once.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.standin.LocalApi;

public final class Plus {
    public static final Api<Api.ApiOptions.NoOptions> API = LocalApi.create("Plus.API");

    private Plus() {
    }
}

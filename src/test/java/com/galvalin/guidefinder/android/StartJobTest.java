/*
 * Checks the launcher screen's promoted guides and logged-out drawer against ReplacementServer,
 * and that start data without promoted guides puts the start loader in its backend-error state.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.screens.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CachedDataLoader;
import unnamed.StartScreenManager;

/** The start job: the launcher screen shows the server's promoted guides and the drawer of a logged-out user. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void launcherShowsPromotedGuidesFromTheServer() throws Exception {
        ServerSupport.start();
        // The screen is found through the package manager's launch intent, so the test follows
        // whatever activity the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Activity start = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        final LinearLayout guides = (LinearLayout) start.findViewById(R.id.rvGuidesContainer);
        // Five children, one per promoted guide, checked in the server's order.
        ServerSupport.await("the server's promoted guides", () -> guides.getChildCount() == 5);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < guides.getChildCount(); i++) {
            names.add(((TextView) guides.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        assertEquals(Arrays.asList("Anna", "Markus", "Lisa", "Thomas", "Julia"), names);

        // Without a session, Login shows while Logout, My bookings and the guide section are
        // hidden.
        assertEquals(View.VISIBLE, start.findViewById(R.id.itemLogin).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.itemLogout).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.itemMyBookings).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.guideSection).getVisibility());
    }

    @Test
    public void startInfoWithoutPromotedGuidesIsABackendError() throws Exception {
        // a backend that answers every call with another JSON object (the snow forecast)
        System.setProperty("guidefinder.server", ServerSupport.start().baseUrl() + "/v1/snowfinder/forecast?");
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartScreenManager is one of the classes start() resets; the loader's state is read once
        // its finished flag is true.
        ServerSupport.await("the start data", () -> StartScreenManager.finished);
        assertEquals(CachedDataLoader.LoadState.BACKEND_ERROR, StartScreenManager.getInstance(start).getStartInfoLoader().getState());
    }
}

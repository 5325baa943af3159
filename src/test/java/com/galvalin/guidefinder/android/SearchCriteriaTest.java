/*
 * Unit checks of the search rules that the map and the list share. GuideProfile.matches is tested
 * against a Criteria's activity ids and availabilities. Criteria's date setters are shown to
 * refuse or clamp values, and toggleMode is shown to refuse clearing the last active mode. Each
 * test builds its own Criteria, so no state carries over between them.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvalin.guidefinder.android.models.GuideProfile;
import com.galvalin.guidefinder.android.screens.map.models.Criteria;
import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The search rules that the map and the list rest on: Criteria and GuideProfile.matches. */
@RunWith(RobolectricTestRunner.class)
public class SearchCriteriaTest {

    /**
     * Builds the guide with Gson, so its activities and availability go through the same
     * deserialization as server data; the availability is passed as the enum constant's name in a
     * JSON string.
     */
    private static GuideProfile guide(String activities, String availability) {
        return new Gson().fromJson("{\"id\":\"g\",\"activities\":" + activities + ",\"availability\":\"" + availability + "\"}", GuideProfile.class);
    }

    @Test
    public void guideMatchesOnActivityAndAvailability() {
        Criteria criteria = new Criteria();
        criteria.setActivityIds(Arrays.asList(1L, 4L));
        // Availabilities are given to the criteria as enum ordinals, not names.
        criteria.setAvailabilities(Arrays.asList(GuideProfile.Availability.Available.ordinal(), GuideProfile.Availability.Unknown.ordinal()));

        // A match needs at least one shared activity id, here 4, and an availability in the
        // allowed set.
        assertTrue(guide("[{\"id\":4},{\"id\":7}]", "Available").matches(criteria));
        assertTrue(guide("[{\"id\":1}]", "Unknown").matches(criteria));
        assertFalse("no shared activity", guide("[{\"id\":2}]", "Available").matches(criteria));
        assertFalse("not available", guide("[{\"id\":1}]", "NotAvailable").matches(criteria));
        assertFalse("no activities", guide("[]", "Available").matches(criteria));
        // A null criteria matches any guide, even one with no activities and NotAvailable.
        assertTrue("no criteria", guide("[]", "NotAvailable").matches(null));
    }

    @Test
    public void datesStayInTheFutureAndWithinAMonth() {
        Criteria criteria = new Criteria();
        // createDefault supplies the day the date range starts from, which the test treats as
        // today.
        DateTime today = Criteria.createDefault();

        // A refused setter returns false and leaves the earlier date in place.
        assertFalse("a start in the past is refused", criteria.setDateFrom(today.minusDays(1)));
        assertEquals(today, criteria.getDateFrom());

        assertTrue(criteria.setDateTo(today.plusMonths(3)));
        // An end three months out is accepted but clamped to today plus one month.
        assertEquals("the range is cut to one month", today.plusMonths(1), criteria.getDateTo());

        assertTrue(criteria.setDateFrom(today.plusMonths(2)));
        // Moving the start past the current end pushes the end to the day after the new start.
        assertEquals("the end follows a later start", today.plusMonths(2).plusDays(1), criteria.getDateTo());
        assertFalse("an end before the start is refused", criteria.setDateTo(today.plusDays(1)));
    }

    @Test
    public void modesKeepAtLeastOneSelected() {
        Criteria criteria = new Criteria();
        // After setMode(0) only mode 0 is active, so toggling it off is refused and it stays on.
        criteria.setMode(0);
        assertFalse(criteria.toggleMode(0));
        assertTrue(criteria.getActiveModes()[0]);

        assertTrue(criteria.toggleMode(1));
        // Once mode 1 is on, mode 0 can be turned off, because one mode still remains.
        assertTrue(criteria.toggleMode(0));
        assertFalse(criteria.getActiveModes()[0]);
        assertTrue(criteria.getActiveModes()[1]);

        // Mode 3 turns both entries of the two-element active-modes array on.
        criteria.setMode(3);
        assertTrue(criteria.getActiveModes()[0] && criteria.getActiveModes()[1]);
    }
}

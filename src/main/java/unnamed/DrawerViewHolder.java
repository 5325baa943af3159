/*
 * Collects the navigation drawer's entries from a DrawerActivity's layout into public fields, so
 * the activity can attach listeners and toggle each entry. Every lookup happens once, in the
 * constructor. guideSection is held as a plain ViewGroup rather than a drawer item, so setting its
 * visibility affects all of its child views together.
 */
package unnamed;

import android.view.ViewGroup;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.DrawerActivity;
import com.galvalin.guidefinder.android.views.NavigationDrawerItem;

/**
 * Holds only view references and keeps no state of its own; it wires no listeners, so all
 * behaviour lives in the activity that reads these fields.
 */
public class DrawerViewHolder {
    public NavigationDrawerItem startItem;
    public NavigationDrawerItem findGuideItem;
    public NavigationDrawerItem findGuideAndToursItem;
    public NavigationDrawerItem powderAlertItem;
    public NavigationDrawerItem loginItem;
    public NavigationDrawerItem logoutItem;
    public NavigationDrawerItem myBookingsItem;
    public NavigationDrawerItem findEventsItem;
    public NavigationDrawerItem myEventsItem;
    public NavigationDrawerItem registerAsGuideItem;
    public NavigationDrawerItem myProfileItem;
    public ViewGroup guideSection;
    public NavigationDrawerItem bookingOverviewItem;
    public NavigationDrawerItem manageCalendarItem;
    public NavigationDrawerItem shareItem;
    public NavigationDrawerItem imprintItem;
    public NavigationDrawerItem privacyStatementItem;
    public NavigationDrawerItem legalNoticeItem;

    /**
     * Must be constructed after the drawer layout is part of the activity's content. An id missing
     * from the layout leaves its field null. Each cast throws ClassCastException if the view found
     * is not a NavigationDrawerItem, or for guideSection not a ViewGroup.
     */
    public DrawerViewHolder(DrawerActivity activity) {
        startItem = (NavigationDrawerItem) activity.findViewById(R.id.itemStart);
        findGuideItem = (NavigationDrawerItem) activity.findViewById(R.id.itemFindGuide);
        powderAlertItem = (NavigationDrawerItem) activity.findViewById(R.id.itemPowderAlert);

        loginItem = (NavigationDrawerItem) activity.findViewById(R.id.itemLogin);
        logoutItem = (NavigationDrawerItem) activity.findViewById(R.id.itemLogout);
        registerAsGuideItem = (NavigationDrawerItem) activity.findViewById(R.id.itemRegisterAsGuide);
        myBookingsItem = (NavigationDrawerItem) activity.findViewById(R.id.itemMyBookings);
        findEventsItem = (NavigationDrawerItem) activity.findViewById(R.id.itemFindEvents);
        myEventsItem = (NavigationDrawerItem) activity.findViewById(R.id.itemMyEvents);
        myProfileItem = (NavigationDrawerItem) activity.findViewById(R.id.itemMyProfile);

        bookingOverviewItem = (NavigationDrawerItem) activity.findViewById(R.id.itemBookingOverview);
        manageCalendarItem = (NavigationDrawerItem) activity.findViewById(R.id.itemManageCalendar);

        shareItem = (NavigationDrawerItem) activity.findViewById(R.id.itemShare);
        imprintItem = (NavigationDrawerItem) activity.findViewById(R.id.itemImprint);
        privacyStatementItem = (NavigationDrawerItem) activity.findViewById(R.id.itemPrivacyStatement);
        legalNoticeItem = (NavigationDrawerItem) activity.findViewById(R.id.itemLegalNotice);

        guideSection = (ViewGroup) activity.findViewById(R.id.guideSection);
        findGuideAndToursItem = (NavigationDrawerItem) activity.findViewById(R.id.itemFindGuideAndTours);

    }
}

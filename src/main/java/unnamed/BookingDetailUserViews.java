/*
 * Holds the user-side widgets of the booking detail screen, looked up once by id from the
 * activity. The base constructor first fills the shared fields from the same activity. The fields
 * are public, so the activity reads and fills them directly; it must be built after the activity's
 * layout is set, or the lookups find nothing and the fields stay null.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.booking.BookingDetailUserActivity;

public class BookingDetailUserViews extends BookingDetailViews {

    public ImageView profileImage;
    public TextView itemActivities;
    public TextView itemName;
    public TextView itemPeriod;
    public TextView itemPersonCount;
    public TextView status;
    public Button guideProfileButton;
    public Button cancelButton;

    public TextView emailLabel;
    public TextView email;
    public TextView phoneLabel;
    public TextView phone;

    /**
     * Plain View references with no cast, so any view type with these ids is accepted.
     */
    public View phoneLine;
    public View emailLine;

    public LinearLayout guideItem;

    public BookingDetailUserViews(BookingDetailUserActivity activity) {
        // Must come first; it fills the inherited shared fields such as the toolbar and progress
        // bar before the user-specific lookups below.
        super(activity);

        profileImage = (ImageView) activity.findViewById(R.id.ivItemProfileImage);
        itemActivities = (TextView) activity.findViewById(R.id.tvItemActivities);
        itemName = (TextView) activity.findViewById(R.id.tvItemName);
        itemPeriod = (TextView) activity.findViewById(R.id.tvItemPeriod);
        itemPersonCount = (TextView) activity.findViewById(R.id.tvItemPersonCount);
        status = (TextView) activity.findViewById(R.id.tvStatus);
        guideProfileButton = (Button) activity.findViewById(R.id.btnGuideProfile);
        // Each cast must match the layout's widget type, or construction throws
        // ClassCastException.
        cancelButton = (Button) activity.findViewById(R.id.btnCancel);

        emailLabel = (TextView) activity.findViewById(R.id.tvEmailLabel);
        email = (TextView) activity.findViewById(R.id.tvEmail);
        phoneLabel = (TextView) activity.findViewById(R.id.tvPhoneLabel);
        phone = (TextView) activity.findViewById(R.id.tvPhone);

        phoneLine = activity.findViewById(R.id.phoneLine);
        emailLine = activity.findViewById(R.id.emailLine);

        // Cast to LinearLayout, so the layout's guideItem must be a LinearLayout or a subclass of
        // it.
        guideItem = (LinearLayout) activity.findViewById(R.id.guideItem);
    }
}

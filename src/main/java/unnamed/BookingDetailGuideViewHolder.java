/*
 * Looks up the guide-side booking detail widgets once from the activity's already inflated layout
 * and exposes them as public fields, so the activity can fill and wire them without repeated
 * lookups. The constructor first passes the activity to BookingDetailViews, then resolves the
 * event summary views, the contact block and the reply, accept, deny and cancel buttons by id.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.booking.BookingDetailGuideActivity;
import com.galvalin.guidefinder.android.views.ImageAndTextView;

public class BookingDetailGuideViewHolder extends BookingDetailViews {
  public View eventItem;
  public ImageView eventImage;
  public ImageView skillLevelImage;

  public TextView dateText;
  public TextView nameText;
  public TextView cityText;
  public TextView activitiesText;
  public TextView placesText;

  public ImageAndTextView userView;
  public TextView emailText;
  public TextView phoneText;
  public TextView locationText;

  public Button replyButton;
  public Button acceptButton;
  public Button denyButton;
  public Button cancelButton;
  public LinearLayout replyContainer;
  public Button contactEmailButton;
  public Button contactPhoneButton;


  /**
   * Must run after the activity has set its content view, because findViewById searches the
   * current view hierarchy. Any id it can't find leaves its field null, and a view whose class
   * differs from the cast throws ClassCastException here.
   */
  public BookingDetailGuideViewHolder(BookingDetailGuideActivity activity) {
    super(activity);

    eventItem = activity.findViewById(R.id.eventItem);
    eventImage = (ImageView) activity.findViewById(R.id.ivEventImage);
    skillLevelImage = (ImageView) activity.findViewById(R.id.ivSkillLevel);

    dateText = (TextView) activity.findViewById(R.id.tvDate);
    nameText = (TextView) activity.findViewById(R.id.tvName);
    cityText = (TextView) activity.findViewById(R.id.tvCity);
    activitiesText = (TextView) activity.findViewById(R.id.tvActivities);
    placesText = (TextView) activity.findViewById(R.id.tvPlaces);

    userView = (ImageAndTextView) activity.findViewById(R.id.itvUser);
    emailText = (TextView) activity.findViewById(R.id.tvEmail);
    phoneText = (TextView) activity.findViewById(R.id.tvPhone);
    locationText = (TextView) activity.findViewById(R.id.tvLocation);

    replyButton = (Button) activity.findViewById(R.id.btnReply);
    acceptButton = (Button) activity.findViewById(R.id.btnAccept);
    denyButton = (Button) activity.findViewById(R.id.btnDeny);
    cancelButton = (Button) activity.findViewById(R.id.btnCancel);
    replyContainer = (LinearLayout) activity.findViewById(R.id.replyContainer);
    // The two contact entries are looked up under tv-prefixed ids but cast to Button, so the
    // layout must declare those ids on Button views or Button subclasses.
    contactEmailButton = (Button) activity.findViewById(R.id.tvContactEmail);
    contactPhoneButton = (Button) activity.findViewById(R.id.tvContactPhone);
  }
}

/*
 * Shows one participant of an event as a horizontal row with an avatar, a name, booking dates, a
 * booking state and optional accept and decline buttons. setData stores a UserView and fills the
 * texts from its label and associated booking, then calls updateActions, which wires the click
 * handlers and picks the avatar image by role and user type. For a guide row without a profile
 * image, setData also fetches the guide through GuideApiClient. The success callback stores the
 * image wrapper and name on the same UserView and reruns updateActions so the avatar loads. Every
 * click is forwarded to the OnProfileClickListener, and add, accept, decline and delete reach it
 * only when it is an EventRowListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.EventBookingItem;
import com.galvalin.guidefinder.android.models.GuideProfile;
import com.galvalin.guidefinder.android.models.ImageViewWrapper;
import com.galvalin.guidefinder.android.models.UserView;
import com.google.gson.Gson;

/**
 * view for single event row
 */
public class EventRowView extends LinearLayout {
    private static final String TAG = EventRowView.class.getSimpleName();

    /**
     * Avatar image; updateActions replaces its click handler, so it can open the profile, add an
     * entry or delete an invitation.
     */
    private ImageView iconView;

    /**
     * Accept and decline are made visible only for GUEST rows; setEnabled toggles their
     * clickability.
     */
    private ImageView acceptView;

    private ImageView declineView;

    /**
     * Loader built by the most recent updateActions call; each call replaces it rather than
     * reusing it.
     */
    private ImageLoader imageLoader;

    private TextView guideText;

    private TextView dateText;

    private TextView stateText;

    /**
     * The row's current data, set by setData; the async guide lookup writes its image and name
     * back into this object.
     */
    public UserView userView;

    /**
     * Set this before setData so updateActions can see it, because the GUIDE branch reads isOwner
     * from it while building the row.
     */
    private OnProfileClickListener profileClickListener;

    private GuideApiClient guideApiClient;

    public OnProfileClickListener getListener() {
        return profileClickListener;
    }

    public void setOnProfileClickListener(OnProfileClickListener listener) {
        this.profileClickListener = listener;
    }

    /**
     * The views must be bound before the API client is set up and before any setData call, since
     * setData and setEnabled dereference them.
     */
    public EventRowView(Context context) {
        super(context);
        setUpView(context);
        initGuideApiClient();
    }

    private void initGuideApiClient() {
        guideApiClient = GuideApiClient.getInstance(getContext());
    }

    private void setUpView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children are added directly to this LinearLayout
        // and root is this view.
        View root = inflater.inflate(R.layout.view_event_row, this, true);
        setOrientation(HORIZONTAL);
        iconView = (ImageView) root.findViewById(R.id.ivIcon);
        guideText = (TextView) root.findViewById(R.id.tvGuide);
        dateText = (TextView) root.findViewById(R.id.tvDate);
        stateText = (TextView) root.findViewById(R.id.tvState);
        acceptView = (ImageView) root.findViewById(R.id.ivAccept);
        declineView = (ImageView) root.findViewById(R.id.ivDecline);
    }

    public UserView getUserView() {
        return userView;
    }

    /**
     * userView must be non-null with a non-null role, since both are dereferenced here and in
     * updateActions.
     */
    public void setData(UserView userView) {
        this.userView = userView;

        // check whether the guide has an image
        if (this.userView.getProfileImageView() == null
                && userView.getRole() == UserView.RoleType.GUIDE) {
            Logger.log(TAG, "Loading profile image: " + userView.getId());
            // Retry is disabled for this lookup; the success callback receives the raw JSON
            // response and a cached flag.
            guideApiClient.getGuide(this.userView.getId(), false, ErrorDialogHandler.create(getContext()).setRetryEnabled(false).setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                @Override
                public void onSuccess(String response, boolean cached) {
                    // Parses the response into a GuideProfile with Gson and keeps only its image
                    // link and name.
                    Gson parser = new Gson();
                    GuideProfile profile = parser.fromJson(response, GuideProfile.class);

                    ImageViewWrapper imgView = new ImageViewWrapper();
                    imgView.setOriginalImageUrl(profile.getProfileImagelink());

                    // The wrapper is stored before updateActions runs, so the role branch finds a
                    // non-null image and builds and loads the avatar loader.
                    EventRowView.this.userView.setProfileImageView(imgView);
                    updateActions();

                    guideText.setText(profile.getName());
                    guideText.setVisibility(View.VISIBLE);

                    // The label is updated too, so a later setData with this same UserView shows
                    // the name and skips the lookup, because the image is now set.
                    EventRowView.this.userView.setLabel(profile.getName());
                }
            }));
        }

        // Shows the current label at once; for a guide being fetched, the callback overwrites it
        // when the response arrives.
        guideText.setText(userView.getLabel());

        // format the guide's booking or invitation, if there is one
        String date = "";
        String state = "";
        if (userView.getAssociatedBookingItem() != null) {
            EventBookingItem bookingItem = userView.getAssociatedBookingItem();

            // A missing or unparsable start date leaves this part empty instead of failing the
            // row, so the text then begins with " bis ".
            String from = "";
            try {
                from = DateConverter.formatDotDate(DateConverter.parseIsoDate(bookingItem.getDateFrom()));
            } catch (Exception e) {
            }

            String to = "";
            try {
                to = DateConverter.formatDotDate(DateConverter.parseIsoDate(bookingItem.getDateTo()));
            } catch (Exception e) {
            }

            // Once a booking exists, the text holds at least the " bis " separator, so it is never
            // empty and the date field below is shown.
            date = from + " bis " + to;
            dateText.setText(date);

            // With no state, the enabled flag is left as an earlier call set it.
            if (bookingItem.getState() != null) {
                switch (bookingItem.getState()) {
                    case OPEN:
                        // the booking awaits confirmation
                        state = getResources().getString(R.string.event_guide_invited);
                        setEnabled(false);
                        break;
                    case DENIED:
                        // the booking was cancelled
                        state = getResources().getString(R.string.event_guide_declined);
                        setEnabled(false);
                        break;
                    // Any other state leaves the state text empty, so the state field is hidden
                    // below.
                    default:
                        setEnabled(true);
                }
            }
        }
        stateText.setText(state);

        // if the date is not set (no booking of the traveller)
        // then hide the date field
        if (TextUtils.isEmpty(date)) {
            dateText.setVisibility(GONE);
        } else {
            dateText.setVisibility(VISIBLE);
        }

        if (TextUtils.isEmpty(state)) {
            stateText.setVisibility(GONE);
        } else {
            stateText.setVisibility(VISIBLE);
        }

        // Runs on every setData, even while a guide lookup is pending; the callback runs it again
        // once the image is known.
        updateActions();
    }

    /**
     * update the dependencies between the views
     */
    private void updateActions() {
        // By default the icon opens the profile; the NOT_DEFINED branch and the
        // owner-with-open-booking branch replace this listener.
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profileClickListener != null) {
                    profileClickListener.onProfileClick(userView);
                }
            }
        });

        // Throws if the role is null; a role with no matching case keeps the default icon listener
        // and leaves button visibility unchanged.
        switch (userView.getRole()) {
            case NOT_DEFINED:
                declineView.setVisibility(GONE);
                acceptView.setVisibility(GONE);

                // Uses the add-button image instead of a profile image; both dimensions come from
                // the same avatar size resource.
                imageLoader = new ImageLoader(getContext(), ImageLoader.ImageType.ADD_BUTTON, (int) getResources().getDimension(R.dimen.event_avatar_size), (int) getResources().getDimension(R.dimen.event_avatar_size), iconView, true);

                iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (profileClickListener != null && profileClickListener instanceof EventRowListener) {
                            ((EventRowListener)profileClickListener).onAdd(userView);
                        }
                    }
                });
                break;
            case GUEST:
                declineView.setVisibility(VISIBLE);
                acceptView.setVisibility(VISIBLE);

                acceptView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (profileClickListener != null && profileClickListener instanceof EventRowListener) {
                            ((EventRowListener)profileClickListener).onAccept(userView, EventRowView.this);
                        }
                    }
                });

                declineView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (profileClickListener != null && profileClickListener instanceof EventRowListener) {
                            ((EventRowListener)profileClickListener).onDecline(userView, EventRowView.this);
                        }
                    }
                });

                // Chosen by user type, e.g. BRAND gets CIRCULAR_SPONSOR; a type with no case keeps
                // CIRCULAR, and a null user type throws in the switch.
                ImageLoader.ImageType type = ImageLoader.ImageType.CIRCULAR;
                switch (userView.getUserType()) {
                    case BRAND:
                        type = ImageLoader.ImageType.CIRCULAR_SPONSOR;
                        break;
                    case USER:
                        type = ImageLoader.ImageType.CIRCULAR;
                        break;
                    case GUIDE:
                        type = ImageLoader.ImageType.CIRCULAR_GUIDE;
                        break;
                }
                // Without an image wrapper, nothing is loaded for guests.
                if (userView.getProfileImageView() != null) {
                    imageLoader = new ImageLoader(getContext(), type, (int) getResources().getDimension(R.dimen.event_avatar_size), (int) getResources().getDimension(R.dimen.event_avatar_size), iconView, userView.getProfileImageView(), true);

                    imageLoader.load();
                }
                break;
            case GUIDE:
                // Starts with the plain guide frame and switches to the delete image only for
                // owners of an open booking.
                ImageLoader.ImageType guideImageType = ImageLoader.ImageType.CIRCULAR_GUIDE;

                Logger.log(TAG, "userView: GUIDE" + ((profileClickListener != null) ? "YES" : "NO"));
                if (profileClickListener != null && profileClickListener instanceof EventRowListener) {

                    EventRowListener listener = (EventRowListener)profileClickListener;
                    Logger.log(TAG, "userView: isOwner" + listener.isOwner());

                    // if the profile is the owner, also allow deleting the invitation.
                    if (listener.isOwner()) {
                        // UNKNOWN is used when the booking or its state is missing, so the
                        // comparison below never sees null.
                        RequestStatus state = RequestStatus.UNKNOWN;

                        if (userView.getAssociatedBookingItem() != null
                                && userView.getAssociatedBookingItem().getState() != null) {
                            state = userView.getAssociatedBookingItem().getState();
                        }
                        Logger.log(TAG, "userView: Booking State" + state.name());
                        // Only an OPEN booking can be deleted; for example, an owner viewing a
                        // DENIED booking keeps the profile click.
                        if (state == RequestStatus.OPEN) {
                            guideImageType = ImageLoader.ImageType.CIRCULAR_DELETE;
                            iconView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (profileClickListener != null && profileClickListener instanceof EventRowListener) {
                                        ((EventRowListener) profileClickListener).onDelete(userView, EventRowView.this);
                                    }
                                }
                            });
                        }
                    }
                }

                declineView.setVisibility(GONE);
                acceptView.setVisibility(GONE);

                // Guides that lack an image load here only after the async lookup in setData fills
                // the wrapper.
                if (userView.getProfileImageView() != null) {
                    imageLoader = new ImageLoader(getContext(), guideImageType, (int) getResources().getDimension(R.dimen.event_avatar_size), (int) getResources().getDimension(R.dimen.event_avatar_size), iconView, userView.getProfileImageView(), true);

                    imageLoader.load();
                }
                break;
        }
    }

    /**
     * enable or disable the row
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Only the accept and decline buttons change clickability; the icon keeps its listener.
        super.setEnabled(enabled);
        acceptView.setClickable(enabled);
        declineView.setClickable(enabled);

        if (!enabled) {
            // MULTIPLY with light gray dims the avatar without hiding it; clearColorFilter in the
            // other branch undoes it.
            iconView.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_light), PorterDuff.Mode.MULTIPLY);
            guideText.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_light));
            stateText.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_light));
            dateText.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_light));
        } else {
            iconView.clearColorFilter();
            guideText.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
            stateText.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
            dateText.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
        }
    }

    /**
     * Extended listener; isOwner is read while the row is built, not at click time, so it must
     * give its answer before setData is called.
     */
    public interface EventRowListener extends OnProfileClickListener {
        void onAdd(UserView view);

        void onDelete(UserView userView, EventRowView rowView);

        void onAccept(UserView view, EventRowView rowView);

        void onDecline(UserView view, EventRowView rowView);

        boolean isOwner();
    }
}

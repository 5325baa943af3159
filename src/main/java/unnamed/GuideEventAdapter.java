/*
 * Fills a RecyclerView with a mixed list of guide profiles and events, and shows a single
 * placeholder row when the list is empty. getItemViewType maps each position to a type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Clicks go to the
 * two listeners given at construction. Sport activities are read once from the start screen
 * manager into a lookup keyed by id, which is passed to event rows on each bind. The list is kept
 * by reference, so the caller's changes appear only after the adapter is notified.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.GuideProfile;
import com.galvalin.guidefinder.android.models.SportActivity;
import com.galvalin.guidefinder.android.models.interfaces.ObjectWithLocation;

import java.util.List;

public class GuideEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Any element that is not a GuideProfile is cast to Event when bound.
     */
    private List<ObjectWithLocation> items;
    private SparseArray<SportActivity> sportActivities;
    private Context context;
    private int imageSize;
    private StartScreenManager dataManager;

    private CalendarSelectionListener calendarListener;
    private ItemSelectionListener itemListener;

    public GuideEventAdapter(Context context, List<ObjectWithLocation> items, ItemSelectionListener itemListener, CalendarSelectionListener calendarListener) {
        this.context = context;
        this.items = items;
        this.itemListener = itemListener;
        this.calendarListener = calendarListener;

        // Reads getData().getActivities() with no null check, so the start info has to be loaded
        // before this adapter is built.
        dataManager = StartScreenManager.getInstance(context.getApplicationContext());
        List<SportActivity> activities = dataManager.getStartInfoLoader().getData().getActivities();
        sportActivities = new SparseArray<>(activities.size());
        for (SportActivity activity : activities) {
            // The id is narrowed to int for the SparseArray key; ids beyond the int range would
            // wrap and could collide.
            sportActivities.put((int) activity.getId(), activity);
        }

        // Row height in pixels, used as both width and height of the square image request.
        imageSize = (int) context.getResources().getDimension(R.dimen.list_item_height);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;

        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_guide_item, parent, false);
            vh = new GuideViewHolder(v);
        } else if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_event_item, parent, false);
            vh = new EventViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_empty_list, parent, false);
            vh = new EmptyViewHolder(v);
        }

        return vh;
    }

    // 0 = guide, 1 = event, 2 = placeholder for an empty list
    @Override
    public int getItemViewType(int position) {
        // Any non-GuideProfile element gets 1, so it must be an Event or the cast in
        // onBindViewHolder fails.
        return items.size() == 0 ? 2 : items.get(position) instanceof GuideProfile ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The placeholder holder matches neither branch and stays as inflated.
        if (holder instanceof GuideViewHolder) {
            final GuideViewHolder guideItem = (GuideViewHolder) holder;
            final GuideProfile profile = (GuideProfile) items.get(position);

            new ImageLoader(context, ImageLoader.ImageType.CIRCULAR_GUIDE, imageSize, imageSize, guideItem.profileImage, profile.getProfileImagelink(), true).load();

            guideItem.nameText.setText(profile.getName());
            guideItem.baselineText.setText(profile.getBaselineText());
            guideItem.cityText.setText(profile.getHomeTown());
            // Listeners are replaced on every bind, so a recycled row reports the profile it now
            // shows, not its previous one.
            guideItem.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemSelected(profile);
                }
            });

            guideItem.calendarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarListener.onCalendarSelected(profile.getId());
                }
            });

            // There is no default branch: a value not listed here leaves the styling the recycled
            // row last had.
            switch (profile.getAvailability()) {
                case Available:
                    guideItem.calendarButton.setBackgroundResource(R.drawable.button_background_list_available);
                    guideItem.availabilityMark.setBackgroundColor(ContextCompat.getColor(context, R.color.available));
                    break;
                case NotAvailable:
                    guideItem.calendarButton.setBackgroundResource(R.drawable.button_background_list_not_available);
                    guideItem.availabilityMark.setBackgroundColor(ContextCompat.getColor(context, R.color.not_available));
                    break;
                case Unknown:
                    guideItem.calendarButton.setBackgroundResource(R.drawable.button_background_list_unknown);
                    guideItem.availabilityMark.setBackgroundColor(ContextCompat.getColor(context, R.color.unknown));
                    break;
            }

        } else if (holder instanceof EventViewHolder) {
            final EventViewHolder eventItem = (EventViewHolder) holder;
            final Event event = (Event) items.get(position);
            // Event rows delegate filling to EventViewHolder.bind, which gets the activity lookup
            // and the image size.
            eventItem.bind(context, event, sportActivities, imageSize);

            eventItem.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemSelected(event);
                }
            });
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Clearing the image keeps a reused row from showing the previous picture before the new
        // load finishes.
        if (holder instanceof GuideViewHolder) {
            ((GuideViewHolder) holder).profileImage.setImageDrawable(null);
        } else if (holder instanceof EventViewHolder) {
            ((EventViewHolder) holder).eventImageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // One row is reported for an empty list so the placeholder type 2 is shown.
        return items.size() == 0 ? 1 : items.size();
    }

    public interface ItemSelectionListener {
        void onItemSelected(ObjectWithLocation object);
    }

    public interface CalendarSelectionListener {
        /**
         * Receives the guide's id when the calendar button of a guide row is tapped.
         */
        void onCalendarSelected(String id);
    }

    /**
     * Performs the same lookups as GuideInfoViews, kept as an inner holder for the adapter.
     */
    class GuideViewHolder extends RecyclerView.ViewHolder {
        View availabilityMark;
        ImageView profileImage;
        TextView nameText;
        TextView baselineText;
        TextView cityText;
        ImageButton calendarButton;

        public GuideViewHolder(View view) {
            super(view);

            availabilityMark = view.findViewById(R.id.availabilityMark);
            profileImage = (ImageView) view.findViewById(R.id.ivProfileImage);
            nameText = (TextView) view.findViewById(R.id.tvName);
            baselineText = (TextView) view.findViewById(R.id.tvBaseline);
            cityText = (TextView) view.findViewById(R.id.tvCity);
            calendarButton = (ImageButton) view.findViewById(R.id.ibtnCalendar);
        }
    }

    /**
     * Holds the placeholder layout; nothing is bound to it.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}

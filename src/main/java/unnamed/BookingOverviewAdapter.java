/*
 * Feeds a ListView with booking requests. Positions listed in separatorPositions render as section
 * headers showing the request's separator title, and every other position renders as a booking
 * row. Headers are entries of the same requests list, so getCount includes them. Item rows show
 * the activities, the period and the group size, while the name and picture depend on viewerRole.
 * A guide sees the requesting user or, failing that, the event; any other role sees the requested
 * guide. Each row's view holder is stored in its tag, and the two view types keep recycled rows of
 * one kind from being reused for the other.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.BookingRequest;

import java.util.List;
import java.util.Set;

public class BookingOverviewAdapter extends BaseAdapter {

    private static final String TAG = BookingOverviewAdapter.class.getSimpleName();

    private Context context;

    private List<BookingRequest> requests;
    /**
     * Indices into requests; an index present here turns that entry into a separator row.
     * updateData replaces both fields together so they stay in step.
     */
    private Set<Integer> separatorPositions;
    private LayoutInflater inflater;
    private ViewerRole viewerRole;

    public BookingOverviewAdapter(Context context, List<BookingRequest> requests, Set<Integer> separatorPositions, ViewerRole role) {
        this.context = context;
        this.requests = requests;
        this.separatorPositions = separatorPositions;
        inflater = LayoutInflater.from(context);
        viewerRole = role;
    }

    /**
     * Stores the given references without copying, then notifyDataSetChanged makes the ListView
     * query the count and rows again.
     */
    public void updateData(List<BookingRequest> requests, Set<Integer> separatorPositions) {
        this.requests = requests;
        this.separatorPositions = separatorPositions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a separator and type 0 is an item. With separatorPositions {0, 4}, rows 0 and
        // 4 are headers and rows 1 to 3 are bookings.
        return separatorPositions.contains(position) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values that getItemViewType returns. Otherwise the
        // ListView could pass a recycled row of the other kind, and the holder cast from its tag
        // would throw.
        return 2;
    }

    @Override
    public int getCount() {
        return requests.size();
    }

    @Override
    public Object getItem(int position) {
        return requests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow a request across updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched for both row kinds; a separator row uses only its title.
        BookingRequest request = requests.get(position);

        if (getItemViewType(position) == 0) {
            ItemViewHolder itemHolder;
            if (convertView == null) {
                itemHolder = new ItemViewHolder();
                convertView = inflater.inflate(R.layout.adapter_booking_overview_item, parent, false);

                itemHolder.profileImage = (ImageView) convertView.findViewById(R.id.ivItemProfileImage);
                itemHolder.activities = (TextView) convertView.findViewById(R.id.tvItemActivities);
                itemHolder.name = (TextView) convertView.findViewById(R.id.tvItemName);
                itemHolder.period = (TextView) convertView.findViewById(R.id.tvItemPeriod);
                itemHolder.personCount = (TextView) convertView.findViewById(R.id.tvItemPersonCount);

                convertView.setTag(itemHolder);
            } else {
                // The view type keeps recycled rows apart, so this tag is an ItemViewHolder.
                itemHolder = (ItemViewHolder) convertView.getTag();
            }

            itemHolder.activities.setText(request.getActivitiesFormatted());
            // The email is the fallback name; the role branches below overwrite it when they find
            // a user, event or guide.
            itemHolder.name.setText(request.getEmail());
            itemHolder.period.setText(request.getPeriodFormatted(context));
            itemHolder.personCount.setText(request.getGroupSize() + " " + context.getString(R.string.booking_label_participants));
            // a recycled row keeps the last row's picture where this request has none
            itemHolder.profileImage.setImageDrawable(null);

            // For a guide, the user view takes precedence over the event view. If both are null,
            // the email stays as the name and the picture stays blank.
            if(viewerRole == ViewerRole.Guide){
                if(request.getUserView() != null){
                    itemHolder.name.setText(request.getUserView().getLabel());
                    // Asks for a square image whose side is the list_item_height dimension,
                    // truncated to whole pixels.
                    new ImageLoader(context,
                                    ImageLoader.ImageType.CIRCULAR,
                                    (int) context.getResources().getDimension(R.dimen.list_item_height),
                                    (int) context.getResources().getDimension(R.dimen.list_item_height),
                                    itemHolder.profileImage,
                                    request.getUserView().getProfileImageView(),
                                    false).load();
                }else if(request.getEventView() != null){
                    itemHolder.name.setText(request.getEventView().getName());
                    // Only the first title image is shown; a null or empty list leaves the picture
                    // cleared.
                    if(request.getEventView().getTitleImagesView() != null && request.getEventView().getTitleImagesView().size() > 0) {
                        new ImageLoader(context,
                                        ImageLoader.ImageType.EVENT_BACKGROUND,
                                        (int) context.getResources().getDimension(R.dimen.list_item_height),
                                        (int) context.getResources().getDimension(R.dimen.list_item_height),
                                        itemHolder.profileImage,
                                        request.getEventView().getTitleImagesView().get(0),
                                        false).load();
                    }
                }
            }else {
                // Covers every role except Guide. A null requested guide leaves the email as the
                // name and the picture blank.
                if(request.getRequestedGuide() != null){
                    itemHolder.name.setText(request.getRequestedGuide().getName());
                    new ImageLoader(context,
                            ImageLoader.ImageType.CIRCULAR_GUIDE,
                            (int) context.getResources().getDimension(R.dimen.list_item_height),
                            (int) context.getResources().getDimension(R.dimen.list_item_height),
                            itemHolder.profileImage,
                            request.getRequestedGuide().getProfileImagelink(),
                            false).load();
                }
            }
        } else {
            SeparatorViewHolder separatorHolder;
            if (convertView == null) {
                separatorHolder = new SeparatorViewHolder();
                convertView = inflater.inflate(R.layout.adapter_booking_overview_separator, parent, false);

                separatorHolder.title = (TextView) convertView.findViewById(R.id.tvSeparator);

                convertView.setTag(separatorHolder);
            } else {
                separatorHolder = (SeparatorViewHolder) convertView.getTag();
            }

            // The header text comes from the request held at the separator position itself.
            separatorHolder.title.setText(request.getSeparatorTitle());
        }

        return convertView;
    }

    /**
     * The private constructors still let the enclosing adapter create holders, because it is the
     * outer class.
     */
    static class SeparatorViewHolder {
        TextView title;

        private SeparatorViewHolder() {}
    }

    static class ItemViewHolder {
        ImageView profileImage;
        TextView activities;
        TextView name;
        TextView period;
        TextView personCount;

        private ItemViewHolder() {}
    }
}

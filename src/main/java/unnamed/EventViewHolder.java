/*
 * Holds one event row's views and fills them from an Event in bind. bind starts an image load for
 * the title image, writes the date range and free places, and sets the skill icon. It also writes
 * the name and location, hiding the location block when empty, and joins the event's activity
 * names. Names are resolved through the adapter's id map. Every field is set or cleared on each
 * call so that a recycled row shows nothing from its previous event.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.ImageViewWrapper;
import com.galvalin.guidefinder.android.models.SportActivity;

public class EventViewHolder extends RecyclerView.ViewHolder {
	public View eventMarkView;
	public ImageView eventImageView;
	public TextView dateText;
	public TextView placesText;
	public ImageView skillLevelImage;
	public TextView nameText;
	public TextView cityText;
	public TextView activitiesText;
	public LinearLayout cityContainer;

	public EventViewHolder(View view) {
		super(view);
		eventMarkView = view.findViewById(R.id.eventMark);
		eventImageView = (ImageView) view.findViewById(R.id.ivEventImage);
		dateText = (TextView) view.findViewById(R.id.tvDate);
		placesText = (TextView) view.findViewById(R.id.tvPlaces);
		skillLevelImage = (ImageView) view.findViewById(R.id.ivSkillLevel);
		nameText = (TextView) view.findViewById(R.id.tvName);
		cityText = (TextView) view.findViewById(R.id.tvCity);
		activitiesText = (TextView) view.findViewById(R.id.tvActivities);
		cityContainer = (LinearLayout) view.findViewById(R.id.cityContainer);
	}

	public void bind(Context context, Event event,
			SparseArray<SportActivity> activityById, int itemHeight) {

		{
			// Uses the first title image. When the list is null or empty, the loader gets null
			// instead.
			ImageViewWrapper eventImage = null;
			if (event.getTitleImagesView() != null
					&& event.getTitleImagesView().size() > 0) {
				eventImage = event.getTitleImagesView().get(0);
			}
			// Requests the image at itemHeight for both width and height, so a row of 72 px asks
			// for a 72 by 72 px image.
			final ImageLoader imageLoader = new ImageLoader(context,
					ImageLoader.ImageType.EVENT_BACKGROUND, itemHeight,
					itemHeight, eventImageView, eventImage, true);
			imageLoader.load();
		}
		{
			String dateFrom = DateConverter.reformatDate(event.getDateFrom());
			String dateTo = DateConverter.reformatDate(event.getDateTo());
			dateText.setText(dateFrom + " "
					+ context.getString(R.string.event_label_separator) + " "
					+ dateTo);
		}

		// A proposal shows the on-request text. Otherwise the text is the free slot count, a
		// space, and the free-slots string.
		if (event.getProposal()) {
			placesText.setText(R.string.event_places_on_request);
		} else {
			placesText.setText(event.getGuestSlotsFree()
					+ " "
					+ context.getResources().getString(
							R.string.event_label_free_slots));
		}
		{
			if (event.getSkillLevel() != null) {
				skillLevelImage.setImageResource(event.getSkillLevel()
						.getIconImageResourceId(
								SportActivity.SkillLevelType.IconType.FILLED));
			} else {
				// Clearing the drawable stops a recycled row from keeping the previous event's
				// skill icon.
				skillLevelImage.setImageDrawable(null);
			}
		}
		{
			nameText.setText(event.getName());
		}

		// hide location info view if not available
		if (TextUtils.isEmpty(event.getLocation())) {
			cityContainer.setVisibility(View.GONE);
		} else {
			cityContainer.setVisibility(View.VISIBLE);
		}

		// The text is set even when the block is hidden, so a hidden row holds the empty location,
		// not the previous row's city.
		cityText.setText(event.getLocation());

		{
			// Joins the names of the activities found in activityById and skips unknown ids. A
			// comma goes before a name only when the buffer already holds text. For example, ids
			// 1, 9 and 2 with 9 unknown give "A, B", where A and B are the names of activities 1
			// and 2, with no stray comma. If no id is found, the text is empty.
			StringBuffer sb = new StringBuffer();
			for (SportActivity act : event.getActivities()) {
				if ((sb.length() < 1)) {
					SportActivity cachedAct = activityById.get((int) act
							.getId());
					if (cachedAct != null) {
						sb.append(cachedAct.getName());
					}
				} else {
					SportActivity cachedAct = activityById.get((int) act
							.getId());
					if (cachedAct != null) {
						sb.append(", ");
						sb.append(cachedAct.getName());
					}
				}
			}
			activitiesText.setText(sb);
		}
	}
}

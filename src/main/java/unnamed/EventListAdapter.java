/*
 * Feeds a RecyclerView with a flat list of events, some of whose positions render as separator
 * rows. The caller passes the list and the set of separator positions, and setEvents can swap both
 * later. getItemViewType picks the row type from the set. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it. Event rows delegate drawing to EventViewHolder, passing
 * an activity lookup map and a row height that the constructor built once. Taps are reported to
 * the listener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.SportActivity;

import java.util.List;
import java.util.Set;

public class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	static class SeparatorViewHolder extends RecyclerView.ViewHolder {
		TextView titleText;

		public SeparatorViewHolder(View view) {
			super(view);
			titleText = (TextView) view.findViewById(R.id.tvSeparator);
		}
	}

	private Context context;
	private List<Event> events;
	/**
	 * Positions here index the same events list, so each separator row still needs an Event at its
	 * position, and that Event supplies the separator title.
	 */
	private Set<Integer> separatorPositions;
	StartScreenManager dataManager;
	private OnEventClickListener clickListener;

	/**
	 * Maps activity id, narrowed to int, to the activity loaded at start. EventViewHolder uses it
	 * to turn an event's activity ids into names.
	 */
	private SparseArray<SportActivity> activityById;
	private int itemHeight;

	public EventListAdapter(Context ctx, List<Event> events,
			Set<Integer> separatorPositions, OnEventClickListener listener) {
		context = ctx;
		this.events = events;
		this.separatorPositions = separatorPositions;
		dataManager = StartScreenManager.getInstance(ctx
				.getApplicationContext());
		clickListener = listener;

		// Reads the start info activities once, at construction, so they must be loaded by then.
		// setEvents does not rebuild this map. If two activities share an id, put keeps the last
		// one.
		List<SportActivity> activities = dataManager
				.getStartInfoLoader().getData().getActivities();
		activityById = new SparseArray<SportActivity>(activities.size());
		for (SportActivity act : activities) {
			activityById.put((int) act.getId(), act);
		}

		// getDimension returns pixels as a float, and the cast drops the fraction, so 72.6 px
		// becomes 72.
		itemHeight = (int) ctx.getResources().getDimension(
				R.dimen.list_item_height);
	}

	public void setEvents(List<Event> events, Set<Integer> separatorPositions) {
		this.events = events;
		this.separatorPositions = separatorPositions;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 for separator rows and 0 for event rows. onCreateViewHolder tests these same
		// numbers, so the two methods must change together.
		return separatorPositions.contains(position) ? 1 : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		if (viewType == 1) {
			View v = LayoutInflater
					.from(viewGroup.getContext())
					.inflate(R.layout.adapter_booking_overview_separator,
							viewGroup, false);
			viewHolder = new SeparatorViewHolder(v);
		} else {
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.adapter_event_item, viewGroup, false);

			viewHolder = new EventViewHolder(v);
		}
		return viewHolder;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes whenever items before it are
		// added or removed.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		if (viewHolder instanceof SeparatorViewHolder) {
			final Event event = events.get(position);
			SeparatorViewHolder vh = (SeparatorViewHolder) viewHolder;

			vh.titleText.setText(event.getSeparatorTitle());
		} else if (viewHolder instanceof EventViewHolder) {
			final EventViewHolder vh = (EventViewHolder) viewHolder;
			final Event event = events.get(position);
			vh.bind(context, event, activityById, itemHeight);
			// The listener captures the position at bind time. notifyDataSetChanged in setEvents
			// rebinds the rows so that the captured value matches the new list.
			vh.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventListAdapter.this.clickListener.onEventClick(event,
							position);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return events.size();
	}

	public interface OnEventClickListener {
		public void onEventClick(Event event, int position);

	}
}

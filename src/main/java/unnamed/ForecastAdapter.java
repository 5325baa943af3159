/*
 * Binds a list of forecast items into RecyclerView rows, one inflated layout per row, with the
 * snow amount driving both the look and the text of each row. During binding, the cumulative snow
 * is rounded up to whole centimetres, and that number picks the row background from ColorScale. It
 * also picks between grey text with a pre-tinted icon and white text with the plain icon. The
 * adapter reads the caller's list directly, so count and content follow whatever that list holds
 * at bind time. A tap on a row's container goes through its view holder to the ItemClickListener
 * as a position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.ForecastResponse.ForecastItem;

import java.util.List;

public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ForecastViewHolder> {

    private List<ForecastItem> items;
    private ItemClickListener listener;
    private ColorScale snowColors;

    private Drawable snowIcon;
    /**
     * Wrapping and then mutating gives this drawable its own state, so the grey tint set below
     * stays on this copy and does not change other drawables loaded from the same resource, such
     * as the untinted icon used for snowy rows.
     */
    private Drawable tintedSnowIcon;
    private int textColor;

    public ForecastAdapter(Context context, List<ForecastItem> itemList, ItemClickListener clickListener) {
        items = itemList;
        listener = clickListener;
        snowColors = new ColorScale();
        textColor = ContextCompat.getColor(context, R.color.grey_30);

        snowIcon = ContextCompat.getDrawable(context, R.drawable.icon_snow_small);
        tintedSnowIcon = DrawableCompat.wrap(snowIcon);
        tintedSnowIcon = tintedSnowIcon.mutate();
        DrawableCompat.setTint(tintedSnowIcon, textColor);
    }

    @Override
    public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_snowfinder_item, parent, false);

        return new ForecastViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ForecastViewHolder holder, int position) {
        ForecastItem item = items.get(position);
        // Math.ceil rounds any fraction up, so 0.2 cm becomes 1 and counts as snow, while 0 stays
        // 0; a null cumulative value would throw here.
        int snowCm = (int)Math.ceil(item.getSnowComulative().floatValue());
        holder.nameView.setText(item.getRegion());
        holder.container.setBackgroundColor(snowColors.getDefaultColor(snowCm));
        holder.regionView.setText(item.getName());
        holder.depthView.setText(snowCm + " cm");
        holder.altitudeView.setText("in " + item.getAltitude() + " m");

        // snowCm is an int, so this branch runs only for 0 or less. Both branches set every text
        // colour and the icon because holders are reused, and a row bound in one state would
        // otherwise keep that look when rebound in the other.
        if (snowCm <= 0.5f) {
            holder.nameView.setTextColor(textColor);
            holder.regionView.setTextColor(textColor);
            holder.depthView.setTextColor(textColor);
            holder.altitudeView.setTextColor(textColor);
            holder.dividerView.setTextColor(textColor);
            holder.iconView.setImageDrawable(tintedSnowIcon);
        } else {
            holder.nameView.setTextColor(Color.WHITE);
            holder.regionView.setTextColor(Color.WHITE);
            holder.depthView.setTextColor(Color.WHITE);
            holder.altitudeView.setTextColor(Color.WHITE);
            holder.dividerView.setTextColor(Color.WHITE);
            holder.iconView.setImageResource(R.drawable.icon_snow_small);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(int index);
    }

    /**
     * Looks up the row's child views once per inflated row, so binding only sets values, and
     * forwards taps on the container to the adapter's listener.
     */
    public class ForecastViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ForecastViewHolder(View view) {
            super(view);
            container = (LinearLayout)view.findViewById(R.id.container);
            container.setOnClickListener(this);
            nameView = (TextView)view.findViewById(R.id.tvName);
            regionView = (TextView)view.findViewById(R.id.tvRegion);
            altitudeView = (TextView)view.findViewById(R.id.tvAltitude);
            depthView = (TextView)view.findViewById(R.id.tvDepth);
            dividerView = (TextView)view.findViewById(R.id.tvDivider);
            iconView = (ImageView)view.findViewById(R.id.ivSnowIcon);
        }

        LinearLayout container;
        TextView nameView;
        TextView regionView;
        TextView altitudeView;
        TextView depthView;
        TextView dividerView;
        ImageView iconView;

        @Override
            public void onClick(View view) {
                // The index comes from the holder at click time, not from the position it was
                // bound with.
                listener.onItemClick(getPosition());
            }
    }
}

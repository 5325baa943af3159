/*
 * Shows hashtags, sorted once at construction, each as a title over a center-cropped background
 * image loaded with Picasso. The adapter overrides forward to public helpers that inflate and fill
 * a row. The holder remembers the bound tag id and, on a click, asks the owning HashTagActivity to
 * search events for it.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.HashTag;
import com.galvalin.guidefinder.android.screens.hashtag.HashTagActivity;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class HashTagAdapter extends RecyclerView.Adapter {
    private static final String LOG_TAG = HashTagAdapter.class.getSimpleName();

    private HashTagActivity activity;
    private List<HashTag> hashTags;
    /**
     * Target width in pixels for the resize; the height comes from the hashtag_item_height
     * dimension.
     */
    private int imageWidth;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHashTagViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHashTagViewHolder is the only factory this adapter uses.
        bindHashTag((HashTagViewHolder) holder, position);
    }

    public HashTagAdapter(HashTagActivity activity, int imageWidth, List<HashTag> hashTags) {
        this.activity = activity;
        this.hashTags = hashTags;
        this.imageWidth = imageWidth;
        // Sorts the caller's list in place by HashTag's natural ordering, so the caller sees the
        // new order too.
        Collections.sort(hashTags);
    }

    @Override
    public int getItemCount() {
        return hashTags.size();
    }

    public HashTagViewHolder createHashTagViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_hashtag, parent, false);
        return new HashTagViewHolder(view);
    }

    public void bindHashTag(HashTagViewHolder holder, int position) {
        HashTag hashTag = hashTags.get(position);
        // Storing the id lets the click handler, set once at creation, act on whichever item the
        // row currently shows.
        holder.hashTagId = hashTag.getId();
        holder.titleText.setText(hashTag.getId());
        // Picasso loads into the same ImageView again on rebind, which replaces any earlier
        // pending request for that view.
        Picasso.with(activity)
                .load(hashTag.getImageUrl())
                .resize(imageWidth, (int) activity.getResources().getDimension(R.dimen.hashtag_item_height))
                .centerCrop()
                .into(holder.backgroundImage);
    }

    public class HashTagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView backgroundImage;
        TextView titleText;
        String hashTagId;

        public HashTagViewHolder(View itemView) {
            super(itemView);
            backgroundImage = (ImageView) itemView.findViewById(R.id.ivBackground);
            titleText = (TextView) itemView.findViewById(R.id.tvHashTag);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            activity.searchEvents(hashTagId);
        }
    }
}

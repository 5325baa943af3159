/*
 * Binds the hashtag screen's toolbar, progress bar and list to fields by id. The activity's
 * content view must be set first, or the lookups return null.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.hashtag.HashTagActivity;

public class HashTagViews {
	public Toolbar toolbar;
	public ProgressBar progressBar;
	public RecyclerView recyclerView;

	public HashTagViews(HashTagActivity act) {
		// The toolbar is only looked up here and is not installed as the action bar.
		toolbar = (Toolbar) act.findViewById(R.id.toolbar);
		progressBar = (ProgressBar) act.findViewById(R.id.progressBar);
		recyclerView = (RecyclerView) act.findViewById(R.id.rvHashTags);
	}
}

/*
 * Caches the list screen's recycler view, toolbar and search drawer from the ListActivity, so it
 * must be built after the activity's layout is set. The toolbar is package-private, while the
 * other two fields are public.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.SlidingDrawer;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.list.ListActivity;

public class ListViewHolder {
    public RecyclerView recyclerView;
    public SlidingDrawer searchDrawer;
    Toolbar toolbar;

    public ListViewHolder(ListActivity activity) {
        recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerView);

        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        searchDrawer = (SlidingDrawer) activity.findViewById(R.id.searchDrawer);
    }
}

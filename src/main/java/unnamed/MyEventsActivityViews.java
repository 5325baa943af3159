/*
 * Binds the my events screen's views to fields by id: the toolbar, progress bar, list, create
 * button and empty-state text. The content view must be set before construction, since a missing
 * id leaves its field null.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.event.MyEventsActivity;

public class MyEventsActivityViews {
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public Button createEventButton;
    public TextView emptyText;

    public MyEventsActivityViews(MyEventsActivity act) {
        toolbar = (Toolbar) act.findViewById(R.id.toolbar);
        progressBar = (ProgressBar) act.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) act.findViewById(R.id.recyclerView);
        createEventButton = (Button) act.findViewById(R.id.btnCreateEvent);
        // The empty text is a separate view from the list, so code that shows or hides it must
        // also handle the list's visibility.
        emptyText = (TextView) act.findViewById(R.id.txtEmpty);
    }
}

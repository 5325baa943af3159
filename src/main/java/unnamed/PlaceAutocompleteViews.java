/*
 * Looks up the place autocomplete screen's toolbar, progress bar, input field and search button
 * once and keeps them as fields for the activity. It must be built after the activity's content
 * view is set, since before that the lookups find nothing.
 */
package unnamed;

import android.support.v7.widget.Toolbar;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.placeautocomplete.PlaceAutocompleteActivity;

public class PlaceAutocompleteViews {
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public AutoCompleteTextView placeInput;

    ImageButton searchButton;

    public PlaceAutocompleteViews(PlaceAutocompleteActivity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        placeInput = (AutoCompleteTextView) activity.findViewById(R.id.etPlace);
        searchButton = (ImageButton) activity.findViewById(R.id.ibtnSearchLocation);
    }
}

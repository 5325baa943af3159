/*
 * Looks up the subviews of a guide info layout once and exposes them as public fields. This lets
 * the guide layout be filled outside an adapter, as MapViews does for the map's guide panel.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;

public class GuideInfoViews {
    public View availabilityMark;
    public ImageView profileImage;
    public TextView nameText;
    public TextView baselineText;
    public TextView cityText;
    public ImageButton calendarButton;

    public GuideInfoViews(View view) {
        availabilityMark = view.findViewById(R.id.availabilityMark);
        profileImage = (ImageView) view.findViewById(R.id.ivProfileImage);
        nameText = (TextView) view.findViewById(R.id.tvName);
        baselineText = (TextView) view.findViewById(R.id.tvBaseline);
        cityText = (TextView) view.findViewById(R.id.tvCity);
        calendarButton = (ImageButton) view.findViewById(R.id.ibtnCalendar);
    }
}

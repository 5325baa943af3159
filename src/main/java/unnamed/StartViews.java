/*
 * Looks up the start screen's views once and keeps them as fields. These are the background, the
 * guides area with its loading indicator and container, and the feature buttons. They also include
 * the login and register buttons and the layouts that hold them. The activity's content view must
 * be set first. The custom button classes must be the exact widgets under these ids, or the casts
 * fail.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.start.StartActivity;
import com.galvalin.guidefinder.android.views.StartButton;
import com.galvalin.guidefinder.android.views.StartIconButton;

public class StartViews {
    public ImageView backgroundImage;

    /**
     * The label and the layout containers below are package-private, unlike the public buttons and
     * guides container.
     */
    TextView ourGuidesLabel;

    RelativeLayout guidesLayout;
    LinearLayout secondRowContainer;

    public LinearLayout guidesContainer;
    LinearLayout loginButtonContainer;

    public ProgressBar loadingIndicator;

    public StartIconButton guideMapButton;
    public StartIconButton snowFinderButton;
    public StartIconButton eventMapButton;
    public StartIconButton tourSpecialsButton;
    /**
     * This entry is a plain LinearLayout rather than a StartIconButton, so only LinearLayout
     * methods apply to it.
     */
    public LinearLayout bigButton;
    public StartIconButton findGuideAndToursButton;

    public StartButton loginButton;
    public StartButton registerButton;

    public StartViews(StartActivity activity) {
        backgroundImage = (ImageView) activity.findViewById(R.id.nivBackground);

        ourGuidesLabel = (TextView) activity.findViewById(R.id.tvOurGuides);

        guidesLayout = (RelativeLayout) activity.findViewById(R.id.rlGuides);
        secondRowContainer = (LinearLayout) activity.findViewById(R.id.secondRowContainer);

        guidesContainer = (LinearLayout) activity.findViewById(R.id.rvGuidesContainer);
        loginButtonContainer = (LinearLayout) activity.findViewById(R.id.llLoginButtonContainer);

        loadingIndicator = (ProgressBar) activity.findViewById(R.id.loadingIndicatorGuide);

        guideMapButton = (StartIconButton) activity.findViewById(R.id.gfBtnFindGuide);
        snowFinderButton = (StartIconButton) activity.findViewById(R.id.gfBtnSnowFinder);
        eventMapButton = (StartIconButton) activity.findViewById(R.id.gfBtnFindGroupEvents);
        tourSpecialsButton = (StartIconButton) activity.findViewById(R.id.gfBtnTourSpecials);
        bigButton = (LinearLayout) activity.findViewById(R.id.gfBtnAddTour);
        findGuideAndToursButton = (StartIconButton) activity.findViewById(R.id.gfBtnFindGuideAndTours);

        loginButton = (StartButton) activity.findViewById(R.id.gfBtnLogin);
        registerButton = (StartButton) activity.findViewById(R.id.gfBtnRegister);
    }
}

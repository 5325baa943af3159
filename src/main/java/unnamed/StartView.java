/*
 * Callbacks through which StartScreenManager delivers the background, campaign buttons, snow
 * finder state and load completion to a screen.
 */
package unnamed;

import com.galvalin.guidefinder.android.models.CampaignButtons;

public interface StartView {
    public void showBackgroundRes(int imageRes);
    public void showBackgroundPath(String path);
    public void showCampaignButtons(CampaignButtons campaignButtons);
    public void onDataReady();
    public void onDataFinished();
    public void setSnowActive(boolean isSnowActive);
}

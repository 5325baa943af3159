/*
 * Holds the Button lists kept under bigButton1 and smallButton3; the class creates neither list,
 * so both can be null.
 */
package com.galvalin.guidefinder.android.models;

import com.galvalin.guidefinder.android.models.button.Button;

import java.util.List;

public class CampaignButtons {

    private List<Button> bigButton1;
    private List<Button> smallButton3;

    public List<Button> getBigButton1() {
        return bigButton1;
    }

    public List<Button> getSmallButton3() {
        return smallButton3;
    }
}

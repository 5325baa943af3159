/*
 * Gson-mapped configuration of one button, holding its active flag, name, icon and action, each
 * read from the JSON key of the same name.
 */
package com.galvalin.guidefinder.android.models.button;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Configuration {
    /**
     * The active flag is kept as the raw JSON string; nothing here parses it into a boolean.
     */
    @Expose
    @SerializedName("active")
    private String active;

    @Expose
    @SerializedName("buttonName")
    private String buttonName;

    @Expose
    @SerializedName("buttonIcon")
    private Icon buttonIcon;

    @Expose
    @SerializedName("buttonAction")
    private Action buttonAction;

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public Icon getButtonIcon() {
        return buttonIcon;
    }

    public void setButtonIcon(Icon buttonIcon) {
        this.buttonIcon = buttonIcon;
    }

    public Action getButtonAction() {
        return buttonAction;
    }

    public void setButtonAction(Action buttonAction) {
        this.buttonAction = buttonAction;
    }
}

package com.galvalin.guidefinder.android.models.button;

import unnamed.art;
import unnamed.arv;

public class Configuration {
    @art
    @arv(a = "active")
    private String active;

    @art
    @arv(a = "buttonName")
    private String buttonName;

    @art
    @arv(a = "buttonIcon")
    private Icon buttonIcon;

    @art
    @arv(a = "buttonAction")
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

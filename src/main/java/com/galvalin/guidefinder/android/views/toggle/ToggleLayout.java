/*
 * A LinearLayout that receives child toggles as the parent listener of its buttons; buttons reach
 * it only after it is passed to their setOnParentToggleListener. Its direct children are either
 * AvailabilityToggleButtons or view groups whose ActivityToggleButton children are checked. While
 * every button counts as checked, the first toggle reduces the selection to the toggled button
 * alone, and every toggle is then forwarded to the layout listener. updateAllChecked recomputes
 * the flag from the buttons' current states.
 */
package com.galvalin.guidefinder.android.views.toggle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import unnamed.OnParentToggleListener;

public class ToggleLayout extends LinearLayout implements OnParentToggleListener {

    private static final String TAG = ToggleLayout.class.getSimpleName();

    private OnLayoutToggleListener toggleListener;

    /**
     * Starts true without looking at the children; updateAllChecked has to run to match real
     * states.
     */
    private boolean allChecked = true;

    public ToggleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateAllChecked() {
        allChecked = true;

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);

            if (v instanceof AvailabilityToggleButton) {
                if (!((AvailabilityToggleButton) getChildAt(i)).isChecked()) {
                    allChecked = false;
                }
            } else {
                // Any direct child that is not an AvailabilityToggleButton must be a ViewGroup,
                // otherwise this cast throws ClassCastException; children of that group other than
                // ActivityToggleButtons are ignored.
                ViewGroup g = (ViewGroup) v;

                for (int j = 0; j < g.getChildCount(); j++) {
                    View w = g.getChildAt(j);

                    if (w instanceof ActivityToggleButton) {
                        if (!((ActivityToggleButton) w).isChecked()) {
                            allChecked = false;
                        }
                    }
                }
            }
        }
    }

    public void setOnToggleListener(OnLayoutToggleListener listener) {
        toggleListener = listener;
    }

    @Override
    public void onChildToggled(View view, boolean checked) {
        // while everything is checked, the first toggle leaves only the toggled button checked
        if (allChecked) {
            allChecked = false;

            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);

                if (v instanceof AvailabilityToggleButton) {
                    AvailabilityToggleButton t = (AvailabilityToggleButton) getChildAt(i);

                    // setChecked does not notify, so this loop never re-enters onChildToggled; if
                    // B was unchecked by a click among three checked buttons, B is set back to
                    // checked here and the other two to unchecked.
                    t.setChecked(t == view);
                } else {
                    ViewGroup g = (ViewGroup) v;

                    for (int j = 0; j < g.getChildCount(); j++) {
                        View w = g.getChildAt(j);

                        if (w instanceof ActivityToggleButton) {
                            ((ActivityToggleButton) w).setChecked(w == view);
                        }
                    }
                }
            }
        }

        // The layout listener hears about every child toggle, including the one that reset the
        // others.
        if (toggleListener != null) {
            toggleListener.onToggled();
        }
    }

    public interface OnLayoutToggleListener {

        void onToggled();
    }
}

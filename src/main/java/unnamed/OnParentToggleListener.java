package unnamed;

import android.view.View;

/**
 * Reports the view of a toggled child together with its new checked state.
 */
public interface OnParentToggleListener {
    void onChildToggled(View view, boolean checked);
}

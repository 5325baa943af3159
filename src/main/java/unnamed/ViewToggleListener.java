/*
 * Callback interface that passes a view and a boolean show flag to its implementer.
 */
package unnamed;

import android.view.View;

public interface ViewToggleListener {
    void onToggle(View view, boolean show);
}

/*
 * Callback receiving the UserView whose profile icon was clicked; EventRowView calls it.
 */
package unnamed;

import com.galvalin.guidefinder.android.models.UserView;

public interface OnProfileClickListener {
    void onProfileClick(UserView userView);
}

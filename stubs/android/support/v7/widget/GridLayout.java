// Stand-in for gridlayout-v7's android.support.v7.widget.GridLayout (not served): hands on to the framework's
// android.widget.GridLayout, which does the work.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {
    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

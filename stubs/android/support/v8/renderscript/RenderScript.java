// Stand-in for the RenderScript support library's android.support.v8.renderscript.RenderScript (renderscript-v8 is
// not served): a context object only; the scripts run in plain Java.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Does nothing here. The real one releases the RenderScript context.
     */
    public void destroy() {
    }
}

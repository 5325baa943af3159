// Stand-in for the RenderScript support library's android.support.v8.renderscript.Element: only the 4 x 8-bit
// (ARGB pixel) element is used.
package android.support.v8.renderscript;

public class Element {
    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}

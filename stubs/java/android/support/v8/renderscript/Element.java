/*
 * Stand-in for the support RenderScript element type (see RenderScript): only U8_4, four 8-bit
 * channels, the layout of an ARGB_8888 bitmap.
 */
package android.support.v8.renderscript;

public class Element {

    /**
     * Ignores rs and returns a new empty Element each call; the library caches one per context.
     */
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}

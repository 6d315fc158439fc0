/*
 * Stand-in for the support RenderScript context, which no registry here serves and whose native
 * runtime can't run under Robolectric. With Element, Allocation and ScriptIntrinsicBlur beside it,
 * it blurs in plain Java.
 */
package android.support.v8.renderscript;

import android.content.Context;

/**
 * Unlike the support library, create here opens no native context and ignores its argument, and
 * destroy releases nothing.
 */
public class RenderScript {

    public static RenderScript create(Context ctx) {
        return new RenderScript();
    }

    public void destroy() {
    }
}

/*
 * Stand-in for the support RenderScript blur (see RenderScript): a box blur of the given radius,
 * one horizontal and one vertical pass, over each of the four channels.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * Any radius is kept here, while the library's setRadius throws for one outside 0 < radius <=
     * 25.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * This is a box average, not the library's Gaussian, so edges and soft areas come out
     * differently than on a device.
     */
    public void forEach(Allocation output) {
        int w = input.width, h = input.height;
        int[] rows = new int[w * h];
        blur(input.pixels, rows, w, h, 1, w);
        blur(rows, output.pixels, h, w, w, 1);
    }

    // Averages each pixel with its neighbours within the radius along one direction; step is the
    // distance between neighbours, lineStep the distance between lines.
    private void blur(int[] src, int[] dst, int length, int lines, int step, int lineStep) {
        int r = Math.round(radius);
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - r), to = Math.min(length - 1, i + r);
                long a = 0, red = 0, green = 0, blue = 0;
                for (int j = from; j <= to; j++) {
                    int p = src[base + j * step];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                }
                int n = to - from + 1;
                dst[base + i * step] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (green / n) << 8
                        | (int) (blue / n);
            }
        }
    }
}

/*
 * Holds per-side state in three-slot arrays whose slot 0 is never touched, so side must be 1 or 2.
 * Every setter and clear increments version, so a consumer can compare it with a saved value to
 * notice a change. clear drops both bitmaps and the colour flags but leaves the colour values,
 * which hasColor then reports as absent.
 */
package app.reader;

import android.graphics.Bitmap;

/**
 * Stand-in for the texture holder of a GL curl page: keeps, for side 1 (front) and side 2 (back),
 * the bitmap and the colour PageProvider.drawPage hands in. A colour set over a bitmap tints it.
 */
public class PageCanvas {
    private final Bitmap[] textures = new Bitmap[3];
    private final int[] colors = new int[3];
    private final boolean[] colored = new boolean[3];
    int version;

    public void clear() {
        for (int side = 1; side <= 2; side++) {
            textures[side] = null;
            colored[side] = false;
        }
        version++;
    }

    public void setTexture(Bitmap bitmap, int side) {
        textures[side] = bitmap;
        version++;
    }

    public void setColor(int color, int side) {
        colors[side] = color;
        colored[side] = true;
        version++;
    }

    Bitmap getTexture(int side) {
        Bitmap bitmap = textures[side];
        // A bitmap that was recycled after being set is reported as null, the same as no bitmap.
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    boolean hasColor(int side) {
        return colored[side];
    }

    int getColor(int side) {
        return colors[side];
    }
}

/*
 * Paints nothing until setOwner is called. After that, each onDraw reads the owner's bitmap and
 * colour again, so a change there shows on the next invalidate.
 */
package app.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * The bottom layer of the reader: the owner's background bitmap stretched over the view, or its
 * background colour.
 */
public class BaseLayerView extends View {
    BookView owner;

    public BaseLayerView(Context context) {
        super(context);
    }

    public void setOwner(BookView owner) {
        this.owner = owner;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (owner == null) {
            return;
        }
        if (owner.backgroundBitmap != null && !owner.backgroundBitmap.isRecycled()) {
            // A null source rect draws the whole bitmap scaled to the view. A recycled bitmap is
            // skipped because drawing it throws.
            canvas.drawBitmap(owner.backgroundBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        } else {
            canvas.drawColor(owner.backgroundColor);
        }
    }
}

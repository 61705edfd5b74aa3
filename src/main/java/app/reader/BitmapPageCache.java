/*
 * Declares what a page bitmap store offers: page lists by index, adding, updating, removing and
 * recycling content pages, rendering a page between source and destination rectangles, and drawing
 * pages or frames onto a canvas.
 */
package app.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public interface BitmapPageCache {
    PageList getPage(int index);

    Bitmap getBitmap(int width, int height);

    void addPage(ContentPage contentPage);

    void renderPage(ContentPage contentPage, int width, int height, Rect srcRect, Rect dstRect);

    void drawPageFrame(Canvas canvas, PageFrame pageFrame);

    void drawPageTo(Canvas canvas, ContentPage contentPage, Rect rect);

    Rect getPageBounds(int width, int height);

    void removePage(ContentPage contentPage);

    void recyclePage(ContentPage contentPage);

    void updatePage(ContentPage contentPage);
}

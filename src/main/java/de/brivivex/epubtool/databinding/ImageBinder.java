/*
 * Loads a cover into an ImageView by passing the path and the view to a new CoverLoader built on
 * the view's context.
 */
package de.brivivex.epubtool.databinding;

import android.content.Context;
import android.widget.ImageView;

import de.brivivex.epubtool.util.CoverLoader;

public class ImageBinder {

    public static void showCover(ImageView view, String path) {
        Context context = view.getContext();
        CoverLoader loader = new CoverLoader(context);
        loader.load(path, view);
    }

}

/*
 * Stand-in for the data-binding library's RatingBar binding adapter.
 */
package android.databinding.adapters;

import android.databinding.InverseBindingListener;
import android.widget.RatingBar;

public class RatingBarBindingAdapter {
    /**
     * Sets the rating only when it differs from the shown one.
     */
    public static void setRating(RatingBar view, float rating) {
        if (view.getRating() != rating) {
            view.setRating(rating);
        }
    }

    /**
     * Listens to the bar's rating: the listener, if any, is told first, then changed.
     */
    public static void setListeners(RatingBar view, final RatingBar.OnRatingBarChangeListener listener, final InverseBindingListener changed) {
        // A null changed throws here on the first change; the library then sets listener directly.
        view.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (listener != null) {
                    listener.onRatingChanged(ratingBar, rating, fromUser);
                }
                changed.onChange();
            }
        });
    }
}

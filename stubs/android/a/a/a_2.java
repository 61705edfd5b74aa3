/*
 * Stand-in for the data-binding library's RatingBar binding adapter.
 */
package android.a.a;

import android.a.f;
import android.widget.RatingBar;

public class a_2 {
    /**
     * Sets the rating only when it differs from the shown one.
     */
    public static void a(RatingBar view, float rating) {
        if (view.getRating() != rating) {
            view.setRating(rating);
        }
    }

    /**
     * Listens to the bar's rating: the listener, if any, is told first, then changed.
     */
    public static void a(RatingBar view, final RatingBar.OnRatingBarChangeListener listener, final f changed) {
        view.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (listener != null) {
                    listener.onRatingChanged(ratingBar, rating, fromUser);
                }
                changed.a();
            }
        });
    }
}

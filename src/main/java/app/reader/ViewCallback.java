/*
 * Callbacks for a view being reset and for a view being attached.
 */
package app.reader;

import android.view.View;

public interface ViewCallback {
	void onReset();

	void onViewAttached(View view);
}

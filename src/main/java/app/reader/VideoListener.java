/*
 * Callback pair: one method receives the view to show full screen, the other takes none.
 */
package app.reader;

import android.view.View;

/**
 * Shown and hidden full-screen video from a chapter (ChromeClient).
 */
public interface VideoListener {
    void onShowCustomView(View view);

    void onHideCustomView();
}

/*
 * Callbacks an overlay player uses to load its items, report when an item starts and ends, and get
 * the starting page.
 */
package app.reader;

import java.util.ArrayList;

interface OverlayController {
	void onItemStart(ParallelPage item);

	void onItemsLoaded(ArrayList items);

	void onItemEnd(ParallelPage item);

	int getPageIndexForMediaOverlay();

	void onPlaybackEnd();
}

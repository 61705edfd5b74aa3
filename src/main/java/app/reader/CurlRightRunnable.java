/*
 * Releases at x = 0 at a third of contentLayer's height, so a height of 900 gives (0, 300). The
 * flags are restored before goNextPage, so the turn runs with the curl view unlocked.
 */
package app.reader;

// EN: Second half of a tap-driven curl to the next page: the synthetic drag that started near the
// EN: right edge is released at the left edge, then the page is turned.
class CurlRightRunnable implements Runnable {
    final BookView owner;

    CurlRightRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.sendTouchUp(0, owner.contentLayer.getHeight() / 3);
        // The caller turned the curl view's turn callbacks off and locked it, so the turn is made
        // here and both are given back.
        owner.curlView.noTurnCallback = false;
        owner.curlView.setLocked(false);
        owner.inReadingPlayMode = false;
        owner.goNextPage();
    }
}

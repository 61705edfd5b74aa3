/*
 * Releases at the right edge at half height, mirroring CurlRightRunnable, which releases at the
 * left edge. It uses contentLayer's width but the owner's own height.
 */
package app.reader;

// EN: Second half of a tap-driven curl to the previous page: the synthetic drag that started at
// EN: the left quarter is released at the right edge, then the page is turned.
class CurlLeftRunnable implements Runnable {
    final BookView owner;

    CurlLeftRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.sendTouchUp(owner.contentLayer.getWidth(), owner.getHeight() / 2);
        // The caller turned the curl view's turn callbacks off and locked it, so the turn is made
        // here and both are given back.
        owner.curlView.noTurnCallback = false;
        owner.curlView.setLocked(false);
        owner.inReadingPlayMode = false;
        owner.goPreviousPage();
    }
}

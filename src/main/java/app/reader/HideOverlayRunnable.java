/*
 * Clears overlayShown before invalidating, so the redraw it requests already sees the overlay as
 * gone.
 */
package app.reader;

// EN: Task that ends the overlay shown by showOverlay once the content layer has its new bounds.
class HideOverlayRunnable implements Runnable {
    final BookView owner;

    HideOverlayRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.overlayShown = false;
        owner.contentLayer.invalidate();
    }
}

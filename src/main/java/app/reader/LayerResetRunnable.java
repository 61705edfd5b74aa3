/*
 * A Runnable that, when run, calls reloadPages on the BookView it was built with.
 */
package app.reader;

// EN: Rest of resetLayers: the pages are reloaded once the layers are cleared.
class LayerResetRunnable implements Runnable {
    final BookView owner;

    LayerResetRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.reloadPages();
    }
}

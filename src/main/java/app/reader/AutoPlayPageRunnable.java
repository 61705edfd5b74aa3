package app.reader;

/**
 * One auto-play step: PageFlipTask sets autoPlayPage and posts this to show that page.
 */
class AutoPlayPageRunnable implements Runnable {
    final BookView owner;

    AutoPlayPageRunnable(BookView bv) {
        owner = bv;
    }

    @Override
    public void run() {
        owner.gotoPage(owner.autoPlayPage);
    }
}

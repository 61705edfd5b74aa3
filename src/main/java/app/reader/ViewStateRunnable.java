/*
 * Runnable that captures a ViewState when it is built and later delivers it to the owner's
 * stateListener, which must be set by then.
 */
package app.reader;

// EN: Task that passes a new view state to the state listener.
class ViewStateRunnable implements Runnable {
    final BookView owner;
    private final ViewState state;

    ViewStateRunnable(BookView bv, ViewState s) {
        owner = bv;
        state = s;
    }

    @Override
    public void run() {
        owner.stateListener.onStateChanged(state);
    }
}

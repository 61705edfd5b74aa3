/*
 * Runnable that holds one PageWebView and asks its BookView to display that view when the task
 * runs.
 */
package app.reader;

// EN: Task that shows a web view once the synthetic tap of prepareWebView has been given to it.
class WebViewRunnable implements Runnable {
    final BookView owner;
    private final PageWebView view;

    WebViewRunnable(BookView bv, PageWebView wv) {
        owner = bv;
        view = wv;
    }

    @Override
    public void run() {
        owner.displayWebView(view);
    }
}

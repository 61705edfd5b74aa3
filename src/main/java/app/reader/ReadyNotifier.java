/*
 * A Runnable that reads the parser's title and spineItems count when it runs, not when it is
 * built, and logs both through EpubUtil.
 */
package app.reader;

/**
 * Posted by EpubParser once a book is loaded; logs that the book is ready.
 */
class ReadyNotifier implements Runnable {
    final EpubParser parser;

    ReadyNotifier(EpubParser parser) {
        this.parser = parser;
    }

    @Override
    public void run() {
        EpubUtil.log("book ready: " + parser.title + ", " + parser.spineItems.size() + " chapters");
    }
}

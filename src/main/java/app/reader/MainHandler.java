/*
 * Adds nothing to PlainHandler; it only passes the BookView to its constructor.
 */
package app.reader;

// EN: Handler of the engine's main thread; messages get the default handling of PlainHandler.
class MainHandler extends PlainHandler {
    MainHandler(BookView bv) {
        super(bv);
    }
}

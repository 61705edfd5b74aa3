/*
 * PlainHandler subclass that only passes its BookView to the parent constructor.
 */
package app.reader;

// EN: Handler of the UI thread handed to the content server; messages get the default handling of
// EN: PlainHandler.
class UiHandler extends PlainHandler {
    UiHandler(BookView bv) {
        super(bv);
    }
}

/*
 * A PlainHandler subclass that adds nothing beyond passing its BookView to the parent constructor.
 */
package app.reader;

// EN: Handler for script work on the UI thread; messages get the default handling of
// EN: PlainHandler.
class ScriptHandler extends PlainHandler {
    ScriptHandler(BookView bv) {
        super(bv);
    }
}

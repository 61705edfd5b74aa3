package app.reader;

// EN: Handler for script work on the UI thread; messages get the default handling of
// EN: MessageHandler2.
class ScriptHandler extends MessageHandler2 {
    ScriptHandler(BookView bv) {
        super(bv);
    }
}

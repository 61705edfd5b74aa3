package app.reader;

// EN: Handler of the UI thread handed to the content server; messages get the default handling of
// EN: MessageHandler2.
class UiHandler extends MessageHandler2 {
    UiHandler(BookView bv) {
        super(bv);
    }
}

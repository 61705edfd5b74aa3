package app.reader;

// EN: Handler of the engine's main thread; messages get the default handling of MessageHandler2.
class MainHandler extends MessageHandler2 {
    MainHandler(BookView bv) {
        super(bv);
    }
}

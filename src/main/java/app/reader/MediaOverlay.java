package app.reader;

// EN: The book view's media overlay slot; the playing itself is OverlayPlayer's.
class MediaOverlay {
}

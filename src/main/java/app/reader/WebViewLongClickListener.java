package app.reader;
// SHELL
public interface WebViewLongClickListener {
}

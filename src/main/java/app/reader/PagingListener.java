package app.reader;
// SHELL
public interface PagingListener {
}

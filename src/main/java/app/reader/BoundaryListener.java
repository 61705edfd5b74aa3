package app.reader;
// SHELL
public interface BoundaryListener {
}

/*
 * A checked exception that carries only a message string, handed to Exception's constructor.
 */
package app.reader;

/**
 * Raised when a book cannot be opened (no file name or base directory).
 */
public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }
}

package app.reader;

/**
 * Supplies two separate strings for each index, read by position.
 */
public interface TextProvider {
    String getFirstText(int index);

    String getSecondText(int index);
}

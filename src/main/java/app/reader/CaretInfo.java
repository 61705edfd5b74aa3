/*
 * A mutable holder with public fields and no behaviour. Callers fill it and read it directly, and
 * every field starts at zero or null.
 */
package app.reader;

import android.graphics.Rect;

/**
 * The caret or link under a point, as the page script's getCaret reports it: its box in view
 * coordinates, the character, the element index and offset of that character.
 */
public class CaretInfo {
    public int left;
    public int width;
    public int height;
    public int centerY;
    public Rect rect;
    public String text;
    public int index;
    public int offset;
    public int totalLength;
    public int coc;
}

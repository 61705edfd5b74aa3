package app.reader;

// EN: The caret handed to the highlight listener for drawing (drawPageFrame): the same record as
// EN: CaretInfo.
public class PageFrame extends CaretInfo {
}

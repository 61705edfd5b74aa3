package de.brivivex.epubtool.skyReader;

import android.app.Activity;

/**
 * Shows the book of the library with the int extra BOOKCODE in the reader engine.
 */
public class BookViewActivity extends Activity
{
}

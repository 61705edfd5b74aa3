/*
 * Plain holder for one mutable text value.
 */
package app.reader;

public class TextHolder 
{
	public String text;
}

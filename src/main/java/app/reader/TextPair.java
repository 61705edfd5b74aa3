/*
 * A mutable pair of strings exposed as public key and value fields.
 */
package app.reader;

public class TextPair
{
	public String key;
	public String value;
};

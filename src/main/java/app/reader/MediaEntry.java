/*
 * Plain holder that pairs a media id and path with a TextPair.
 */
package app.reader;

public class MediaEntry 
{
	public String id;
	public String path;
	public TextPair media;
}

package de.brivivex.epubtool.skyReader;

/**
 * One reader library, by its index. The base directory is the folder the reader keeps its files
 * in, shared by all libraries.
 */
public class Library
{
	/**
	 * Static, so every Library and every caller sees the same directory; it stays null until
	 * setBaseDirectory is called.
	 */
	private static String baseDirectory;
	public final int index;

	public Library(int index)
	{
		this.index = index;
	}

	public static String getBaseDirectory()
	{
		return baseDirectory;
	}

	public static void setBaseDirectory(String directory)
	{
		baseDirectory = directory;
	}
}

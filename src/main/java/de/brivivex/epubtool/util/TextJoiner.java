/*
 * String joining helpers; the varargs form calls the list form with a space as the separator.
 */
package de.brivivex.epubtool.util;

import java.util.Arrays;
import java.util.List;

public class TextJoiner
{
	/**
	 * Joins the parts with the separator between them; an empty list gives "".
	 */
	public static String join(List<String> parts, String separator)
	{
		StringBuilder result = new StringBuilder();
		for(String part : parts)
		{
			// The separator is added only after something has been appended, so leading empty
			// parts add none: ["", "a"] with "/" gives "a", while ["a", "", "b"] gives "a//b".
			if(result.length() > 0)
			{
				result.append(separator);
			}
			result.append(part);
		}
		return result.toString();
	}

	/**
	 * Joins the given texts with a space; a single text comes back as it is.
	 */
	public static String join(String... parts)
	{
		return join(Arrays.asList(parts), " ");
	}
}

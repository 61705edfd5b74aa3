/*
 * A case-insensitive String comparator for sorting names; a null name throws NullPointerException.
 */
package de.brivivex.epubtool.util;

import java.util.Comparator;

/**
 * Orders file and folder names alphabetically, ignoring case.
 */
public class NameComparator implements Comparator<String>
{
	@Override
	public int compare(String name1, String name2)
	{
		return name1.compareToIgnoreCase(name2);
	}
}

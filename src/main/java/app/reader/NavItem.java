/*
 * Navigation item with a title, child items and a resource list.
 */
package app.reader;

import java.util.ArrayList;

public class NavItem 
{
	public String title;
	public ArrayList items = new ArrayList();
	public ArrayList resources = new ArrayList();
}

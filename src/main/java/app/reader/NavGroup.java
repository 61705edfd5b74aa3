/*
 * Named group that holds an untyped list of navigation entries.
 */
package app.reader;

import java.util.ArrayList;

class NavGroup 
{
	public NavGroup(){}
	ArrayList items = new ArrayList();
	public String name;
}

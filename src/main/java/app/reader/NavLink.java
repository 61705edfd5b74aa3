/*
 * Navigation link that holds an href and its title.
 */
package app.reader;

class NavLink 
{
	public NavLink(){}
	public String href;
	public String title;
}

/*
 * Holds a tree of ReadyCheck nodes in which groups always report ready, and flattenLeaves walks it
 * depth first to collect the non-ready nodes as ParallelPage leaves.
 */
package app.reader;

import java.util.ArrayList;

class NodeGroup extends ReadyCheck {
	ArrayList children;
	String title;
	String href;
	String id;
		
	NodeGroup()
	{
		children = new ArrayList();
		title = new String();
		href = new String();
		id = new String();
	}
	public ReadyCheck getChild(int i) { return (ReadyCheck)children.get(i); }
	public void addChild(ReadyCheck rc) { children.add((ReadyCheck)rc); }	
	@Override
	public boolean isReady() { return true; }
	public int childCount() { return children.size(); }
	
	public ArrayList flattenLeaves()
    {
		ArrayList ret = new ArrayList();
		for(int i=0; i < childCount(); i++)
		{
			ReadyCheck rc = (ReadyCheck)getChild(i);
			
			// A non-ready child is taken as a ParallelPage leaf; a ready child is expected to be a
			// NodeGroup and is flattened recursively, so leaves keep their tree order.
			if(!rc.isReady())
				ret.add((ParallelPage)rc);
			else
			{
				ArrayList newNodes = ((NodeGroup)getChild(i)).flattenLeaves();
				for(int j=0; j < newNodes.size(); j++)
				{
					ret.add((ParallelPage) newNodes.get(j));
				}
			}
		}
		return ret;				
    }
};

/*
 * Responds to page size changes by switching the curl view between view mode 2 and view mode 1 and
 * resetting its page bounds to zero.
 */
package app.reader;

class ViewportChangeHandler implements PageSizeListener
{
	final BookView reader;
    ViewportChangeHandler(BookView reader)
    {
        this.reader = reader;
    }
    
    @Override
    public void onSizeChanged(int width, int height)
    {
        // Mode 2 is chosen only when the page is wider than it is tall and page turning is
        // allowed; a square size falls to mode 1, and every call is skipped when curlView is null.
        if(width > height && reader.isPageTurnAllowed())
        {
            if(reader.curlView != null)
                reader.curlView.setViewMode(2);
            if(reader.curlView != null)
                reader.curlView.setPageBounds(0,0,0,0);
        }
        else
        {
            if(reader.curlView != null)
                reader.curlView.setViewMode(1);
            if(reader.curlView != null)
                reader.curlView.setPageBounds(0,0,0,0);
        }
    }
}

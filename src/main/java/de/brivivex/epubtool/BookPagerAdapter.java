package de.brivivex.epubtool;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import de.brivivex.epubtool.editor.MetadataEditorFragment;
import de.brivivex.epubtool.files.FileListManager;
import de.brivivex.epubtool.ui.FragmentPagerAdapterBase;

import java.io.File;
import java.util.List;

/**
 * A pager adapter that returns a separate metadata fragment for each file
 * listed for the book path passed to the constructor.
 */
class BookPagerAdapter extends FragmentPagerAdapterBase
{
	List<File> files;

	public BookPagerAdapter(FragmentManager fm, String bookPath)
	{
		super(fm);
		// Page positions follow the order of this list.
		files = FileListManager.getInstance().getEpubFiles(bookPath);
	}

	/**
	 * Returns 0 both when the path is not listed and when the list is empty, so an unknown path
	 * opens the first page.
	 */
	public int indexOfPath(String bookPath)
	{
		for(int i = 0; i < files.size(); i++)
		{
			if(files.get(i).getAbsolutePath().equals(bookPath))
			{
				return i;
			}
		}

		return 0;
	}

	@Override
	public Fragment getItem(int position)
	{
		return MetadataEditorFragment.newInstance(files.get(position).getAbsolutePath());
	}

	@Override
	public int getCount()
	{
		return files.size();
	}
}

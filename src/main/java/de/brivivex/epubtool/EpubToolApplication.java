/*
 * Application-wide state shared by the activities: the current Library, a CoverLoader, the font
 * list and the ReaderManager. onCreate configures PreferenceHelper, creates the cover loader and
 * the ReaderManager, and only then loads library 0. It has to go in that order because loadLibrary
 * and saveLibrary both go through readerManager, which stays null until then. saveCurrentLibrary
 * writes back whichever library was loaded last.
 */
package de.brivivex.epubtool;

import android.app.Application;
import android.content.Context;

import de.brivivex.epubtool.preferences.PreferenceHelper;
import de.brivivex.epubtool.skyReader.FontResource;
import de.brivivex.epubtool.skyReader.Library;
import de.brivivex.epubtool.skyReader.ReaderManager;
import de.brivivex.epubtool.util.CoverLoader;

import java.util.ArrayList;

public class EpubToolApplication extends Application
{
    private static Context appContext;
    public Library library;
    public CoverLoader coverLoader;
    /**
     * The list starts empty. MainActivity fills it with defaults only while it is still empty, so
     * recreating the activity adds no duplicates.
     */
    public ArrayList<FontResource> fonts = new ArrayList();
    public ReaderManager readerManager = null;
    public int fontSize = 3;

    public void saveCurrentLibrary()
    {
    	saveLibrary(this.library);
    }

    public void loadLibrary(int index)
    {
        this.library = readerManager.fetchLibrary(index);
    }

    public void saveLibrary(Library library)
    {
        readerManager.updateLibrary(library);
    }

    public void addFont(String fontName, String href)
    {
    	this.fonts.add(new FontResource(fontName, href));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        appContext = getApplicationContext();
        
	    new PreferenceHelper.Builder()
		    .setContext(this)
		    .setMode(0)
		    .setName(getPackageName())
		    .setUseDefault(true)
		    .build();
	
	    coverLoader = new CoverLoader(getApplicationContext());
        readerManager = new ReaderManager(this);
        loadLibrary(0);
    }
}

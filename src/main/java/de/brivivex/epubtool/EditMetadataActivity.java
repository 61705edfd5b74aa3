/*
 * Activity that shows the metadata editor fragment for one EPUB. It makes the toolbar the action
 * bar, titles it with the file name from the intent, and places the editor, built from the file
 * path extra, into the fragment container.
 */
package de.brivivex.epubtool;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import de.brivivex.epubtool.editor.MetadataEditorFragment;

/**
 * The metadata editor for one book (extras EPUB_FILEPATH and EPUB_FILENAME), the same editor page
 * that EpubDetailsPagerActivity shows for each book of a folder.
 */
public class EditMetadataActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_metadata);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle(getIntent().getStringExtra("EPUB_FILENAME"));

		// On recreation the fragment manager restores the existing editor, so adding it again
		// would stack a second one.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, MetadataEditorFragment.newInstance(getIntent().getStringExtra("EPUB_FILEPATH")))
				.commit();
		}
	}
}

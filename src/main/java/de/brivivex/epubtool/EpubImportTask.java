/*
 * Imports a list of files on a background thread while a progress dialog names the file being
 * worked on, then reports how many succeeded to an optional callback. onPreExecute sets up and
 * shows the dialog. doInBackground runs importFiles, which publishes each file name and counts the
 * files for which ReaderLauncher.importBook returns non-null. onProgressUpdate and onPostExecute
 * pass on to updateProgress and finishImport. Cancelling the dialog clears the running flag and
 * cancels the task, and AsyncTask then calls onCancelled instead of onPostExecute, so the listener
 * is told either way.
 */
package de.brivivex.epubtool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.brivivex.epubtool.util.ReaderLauncher;

import java.io.File;
import java.util.List;

public class EpubImportTask extends AsyncTask
{
	public interface ImportCallback
	{
		public void onResult(String result);
	}

	private int importedCount = 0;
	private final Activity activity;
	private final List<File> files;
	private ProgressDialog progressDialog;
	/**
	 * Volatile because the dialog's cancel listener writes it on the UI thread while the import
	 * loop reads it on the background thread.
	 */
	private volatile boolean running = true;
    public ImportCallback listener = null;

	public EpubImportTask(Activity activity, List<File> files, ImportCallback listener)
	{
        this.listener = listener;
		this.activity = activity;
		progressDialog = new ProgressDialog(activity);
		this.files = files;
	}

	private void notifyListener()
	{
		if(listener != null)
		{
			// The message template takes the success count and the total, for example 3 and 5 when
			// three of five files imported.
			String result = String.format(activity.getString(R.string.import_result_message),
					importedCount,
					files.size());
			listener.onResult(result);
		}
	}

	protected String importFiles(Void... params)
	{
		for(File file : files)
		{
			// Checked before each file, so a cancel stops at the next file boundary and never
			// mid-import.
			if(!running)
			{
				break;
			}
			// a String[] so that onProgressUpdate can cast the values back
			publishProgress(new String[]{file.getName()});

			if(ReaderLauncher.importBook(activity, file.getAbsolutePath()) != null)
			{
				importedCount++;
			}
		}
		return String.valueOf(importedCount);
	}

	protected void finishImport(String result)
	{
		if(progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		notifyListener();
	}

	protected void updateProgress(String... values)
	{
		// Fills the progress template with the current file name, the count imported so far and
		// the total, for example "b.epub", 1, 4.
		String progressMessage = String.format(activity.getString(R.string.import_progress_message),
				values[0],
				importedCount,
				files.size());
		progressDialog.setMessage(progressMessage);
	}


	@Override
	protected Object doInBackground(Object[] params)
	{
		return importFiles();
	}

	@Override
	protected void onCancelled()
	{
		running = false;
		notifyListener();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		finishImport((String)result);
	}

	@Override
	protected void onPreExecute()
	{
		progressDialog.setIcon(R.drawable.ic_import_contacts_black_24dp);
		progressDialog.setTitle("Import");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setIndeterminate(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialogInterface)
			{
				// Cancelling the dialog stops the loop and cancels the task, interrupting its thread.
				running = false;
				cancel(true);
			}
		});
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Object[] values)
	{
		updateProgress((String[])values);
	}

}

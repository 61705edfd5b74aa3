/*
 * Main screen with a navigation drawer that switches between a folder browser fragment and a book
 * shelf fragment, and a toolbar that shows clickable breadcrumbs for the current folder. The
 * fields rootPath and currentPath are shared state. The folder fragment reports moves through
 * onPathChanged, breadcrumbs call openPath, the back key calls goUp, and onResume and
 * onActivityResult jump to a new root when the "epubDir" preference changes. onCreate first
 * handles the storage permission and the first-run settings screen, then prepares storage and
 * fonts, builds the toolbar and drawer, and restores or creates the active fragment. The path and
 * the active fragment survive recreation through onSaveInstanceState.
 */
package de.brivivex.epubtool;

import app.reader.EpubUtil;
import app.reader.core.ReaderInfo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.brivivex.epubtool.editor.FolderLibraryFragment;
import de.brivivex.epubtool.editor.LayoutFragment;
import de.brivivex.epubtool.editor.LibraryFragment;
import de.brivivex.epubtool.editor.MessageDialogFragment;
import de.brivivex.epubtool.preferences.PreferenceHelper;
import de.brivivex.epubtool.preferences.Preferences;
import de.brivivex.epubtool.skyReader.Library;
import de.brivivex.epubtool.skyReader.StorageSetup;
import de.brivivex.epubtool.util.VersionCheck;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ActivityCompat.OnRequestPermissionsResultCallback, FolderLibraryFragment.FolderLibraryListener
{
	public EpubToolApplication app;
	public static final String TAG = MainActivity.class.getSimpleName();
	private DrawerLayout drawerLayout;
	private Toolbar toolbar;
	private SwipeRefreshLayout swipeRefresh;

	private boolean permissionCheckEnabled;
	private boolean firstRun;
	/**
	 * This is "epubDir" normalized by File.getPath, which drops a trailing separator, so
	 * "/sdcard/" is stored as "/sdcard".
	 */
	private String rootPath;
	/**
	 * This is the folder the folder view shows. It is kept while the shelf is visible, so
	 * switching back reopens the same folder.
	 */
	private String currentPath;
	private LayoutFragment activeFragment;
	/**
	 * It stays true for 2000 ms after the first back press at an exit point, and a second press in
	 * that window leaves the activity.
	 */
	private boolean backPressedOnce = false;
	private Toast exitToast = null;
	private TextView breadcrumbTitle;
	private LinearLayout breadcrumbLayout;
	private CharSequence title = "";
	private NavigationView navigationView;

	/**
	 * A fragment saved in the bundle is reused as it is. Otherwise the "start_with_shelf"
	 * preference picks the shelf or the folder view at currentPath, and only in that new-fragment
	 * case are the drawer item checked and the breadcrumbs drawn. Either way the fragment is put
	 * in the container with replace, so at most one fragment is active.
	 */
	private void restoreFragment(final Bundle savedInstanceState)
	{
		int selectedMenuItem = R.id.nav_folder_library;
		if (savedInstanceState != null)
		{
			activeFragment = (LayoutFragment) getSupportFragmentManager().getFragment(savedInstanceState, "active_fragment");
		}

		if (activeFragment == null)
		{
			if (PreferenceHelper.getBoolean("start_with_shelf", false))
			{
				activeFragment = LibraryFragment.newInstance();
				selectedMenuItem = R.id.nav_books_library;
			}
			else
			{
				activeFragment = FolderLibraryFragment.newInstance(currentPath, this);
			}

			navigationView.setCheckedItem(selectedMenuItem);
			showBreadcrumbs(currentPath);
		}

		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, activeFragment)
			.commit();
	}

	/**
	 * It ignores null or empty paths and does nothing unless the folder view is active.
	 * currentPath is updated before the fragment opens the folder, so the breadcrumbs drawn
	 * afterwards match the new folder.
	 */
	private void openPath(String path)
	{
		if (path == null || path.isEmpty())
		{
			return;
		}
		if (path != currentPath && activeFragment != null && activeFragment instanceof FolderLibraryFragment)
		{
			currentPath = path;
			((FolderLibraryFragment) activeFragment).openFolder(currentPath);
			showBreadcrumbs(currentPath);
		}
	}

	/**
	 * Request code 77 links this request to onRequestPermissionsResult.
	 */
	private void requestStoragePermission()
	{
		// Test if the user has previously denied access
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			// Permission not granted by user
			// Explain why it is needed and offer to grant it
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.grant_text);

			builder.setPositiveButton(R.string.grant, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// Ask for permission
					ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 77);
				}
			});

			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					finish();
				}
			});

			AlertDialog dialog = builder.create();
			// Back and outside taps cannot dismiss the dialog, so the user must pick grant, which
			// requests the permission again, or cancel, which closes the activity.
			dialog.setCancelable(false);
			dialog.show();
		}
		else
		{
			// Ask for permission
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 77);
		}
	}

	private boolean hasStoragePermission()
	{
		return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	private void setupToolbar()
	{
		toolbar = (Toolbar) findViewById(R.id.main_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	private void setupDrawer()
	{
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.syncState();

		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
	}

	/**
	 * This is the FolderLibraryListener callback that receives the pull-to-refresh layout. A null
	 * layout is ignored and leaves any earlier layout in place.
	 */
	@Override
	public void attachRefreshLayout(SwipeRefreshLayout refreshLayout)
	{
		if (refreshLayout == null)
		{
			return;
		}

		swipeRefresh = refreshLayout;
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				if (activeFragment instanceof FolderLibraryFragment)
				{
					((FolderLibraryFragment) activeFragment).loadFolder();
				}

				// The spinner is stopped right after the reload call on every refresh, including
				// when the shelf is active and nothing reloads, so it never stays spinning.
				swipeRefresh.setRefreshing(false);
			}
		});

		swipeRefresh.setEnabled(true);
		// SwipeRefreshLayout takes this pull distance in pixels.
		swipeRefresh.setDistanceToTriggerSync(390);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
			android.R.color.holo_green_light,
			android.R.color.holo_orange_light,
			android.R.color.holo_red_light);
	}

	/**
	 * The first child of breadcrumbLayout is kept and every later crumb is removed and rebuilt on
	 * each call. The shelf shows only its title, while the folder view also gets one crumb per
	 * folder below the root.
	 */
	public void showBreadcrumbs(String path)
	{
		if (path == null)
		{
			return;
		}

		if (breadcrumbLayout.getChildCount() > 1)
		{
			breadcrumbLayout.removeViews(1, breadcrumbLayout.getChildCount() - 1);
		}

		// Check current fragment
		if (activeFragment != null && activeFragment instanceof LibraryFragment)
		{
			title = getString(R.string.toolbar_title_books);
			breadcrumbTitle.setText(title);
		}
		else
		{
			title = getString(R.string.tollbar_title_folders);
			breadcrumbTitle.setText(title);

			// With root /sdcard and path /sdcard/Books/SciFi the parts are "", "Books", "SciFi".
			// The loop starts at 1 to skip the empty leading part. The root "/" is taken as "", so
			// its paths keep that part too.
			final String root = rootPath.endsWith(File.separator) ? rootPath.substring(0, rootPath.length() - 1) : rootPath;
			final List<String> pathParts = Arrays.asList(path.replace(root, "").split(File.separator));
			final HorizontalScrollView breadcrumbScroll = (HorizontalScrollView) findViewById(R.id.breadcrumb_scroll);

			Integer i;
			// Crumb i links to the root plus parts 1 through i. For root /sdcard and path
			// /sdcard/Books/SciFi, "Books" links to /sdcard/Books. "SciFi" is the last crumb, so
			// it gets no listener and its background is removed to mark the current folder.
			for (i = 1; i < pathParts.size(); i++)
			{
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout breadcrumbItem =
					(LinearLayout) layoutInflater.inflate(R.layout.bread_crumb_item, breadcrumbLayout, false);
				breadcrumbLayout.addView(breadcrumbItem);

				TextView textView = (TextView) breadcrumbItem.findViewById(R.id.title);
				String folderUri = root;
				Integer k;
				for (k = 1; k <= i; k++)
				{
					folderUri += File.separator + pathParts.get(k);
				}

				// The last crumb keeps this empty tag, and the other crumbs get their folder path
				// in the branch below.
				textView.setTag("");
				textView.setText(pathParts.get(i));

				if (i + 1 != pathParts.size())
				{
					textView.setTag(folderUri);
					textView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							String path = (String) view.getTag();
							openPath(path);
						}
					});
				}
				else
				{
					textView.setBackground(null);
				}
			}

			// Posting the scroll lets it run after the new crumbs are laid out, so fullScroll can
			// reach the right end and show the deepest folder.
			breadcrumbScroll.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Scroll to right
					breadcrumbScroll.fullScroll(View.FOCUS_RIGHT);
				}
			}, 200L);
		}
	}

	/**
	 * Settings and about return early and leave the fragment and the checked item unchanged. The
	 * folder and shelf entries replace the container fragment, check the item and redraw the
	 * breadcrumbs. The folder view is created at currentPath, so returning to it keeps the last
	 * folder.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		boolean returnValue = true;

		drawerLayout.closeDrawers();

		final int id = item.getItemId();
		if (id == R.id.nav_folder_library)
		{
			activeFragment = FolderLibraryFragment.newInstance(currentPath, this);
		}
		else if (id == R.id.nav_books_library)
		{
			activeFragment = LibraryFragment.newInstance();
		}
		else if (id == R.id.nav_settings)
		{
			openPreferences();
			return returnValue;
		}
		else if (id == R.id.nav_about)
		{
			String aboutTitle = this.getString(R.string.about_title);
			// about_body is filled with VersionCheck's version name and ReaderInfo's version, in
			// that order.
			String aboutMessage = this.getString(R.string.about_body, VersionCheck.getVersionName(this), new ReaderInfo(this).getVersion());

			MessageDialogFragment messageDialogFragment =
				MessageDialogFragment.newInstance(R.drawable.ic_info_grey600_24dp, aboutTitle, aboutMessage);
			// The dialog goes through the platform fragment manager, unlike the container
			// transactions, which use the support manager.
			messageDialogFragment.show(getFragmentManager(), MessageDialogFragment.tag);
			return returnValue;
		}

		if (activeFragment != null)
		{
			item.setChecked(true);

			getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, activeFragment)
				.commit();
			drawerLayout.closeDrawer(Gravity.START);
			showBreadcrumbs(currentPath);
		}
		else
		{
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * The folder fragment calls this when it moves to another folder. It keeps currentPath in step
	 * so that the back key, the breadcrumbs and the saved state all use the new folder.
	 */
	@Override
	public void onPathChanged(String path)
	{
		currentPath = path;
		showBreadcrumbs(path);
	}

	/**
	 * Adds four entries with empty hrefs to the application's shared list. onCreate calls it only
	 * when that list is empty.
	 */
	public void addDefaultFonts()
	{
		app.addFont("Book Fonts", "");
		app.addFont("Sans Serif", "");
		app.addFont("Serif", "");
		app.addFont("Monospace", "");
	}

	public void openPreferences()
	{
		Intent intent = new Intent(this, Preferences.class);
		// Request code 1 is the code onActivityResult checks.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
	{
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			resultIntent.getData().toString();
		}

		// Whatever the result, the root is read again. If the current folder no longer contains it
		// as a substring, the view jumps to the root; for example, a new root /storage/x with
		// currentPath /sdcard/Books opens /storage/x. The field rootPath is left unchanged here,
		// and onResume, which runs after this, updates it.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String rootPath = new File(prefs.getString("epubDir", "/sdcard/")).getPath();
		if (!currentPath.contains(rootPath))
		{
			openPath(rootPath);
		}

		super.onActivityResult(requestCode, resultCode, resultIntent);
	}

	@Override
	public void onBackPressed()
	{
		// Order matters. The drawer closes first. Nothing else happens while the folder fragment's
		// actionMode.destroyActionModeIfCan() is true. Otherwise the app goes up a folder, and it
		// exits only at the root or outside the folder view.
		if (drawerLayout.isDrawerOpen(Gravity.START))
		{
			drawerLayout.closeDrawer(Gravity.START);
		}
		else if (!(activeFragment instanceof FolderLibraryFragment) || !((FolderLibraryFragment) activeFragment).actionMode.destroyActionModeIfCan())
		{
			// This exit branch is taken at the root or whenever the shelf is shown. Anywhere else
			// in the folder view, back goes up one folder instead.
			if (currentPath.equals(rootPath) || (activeFragment == null || !(activeFragment instanceof FolderLibraryFragment)))
			{
				if (backPressedOnce)
				{
					super.onBackPressed();
				}
				else
				{
					backPressedOnce = true;

					Toast toast = Toast.makeText(getApplicationContext(), R.string.press_again, Toast.LENGTH_SHORT);
					View view = toast.getView();
					view.setBackgroundColor(getResources().getColor(R.color.primary));
					toast.setView(view);
					toast.show();

					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							backPressedOnce = false;
						}
					}, 2000);
				}
			}
			else
			{
				((FolderLibraryFragment) activeFragment).goUp();
			}
		}
	}

	/**
	 * Permission and first-run checks run before setContentView, so the settings screen may start
	 * while this activity is still building its views. The toolbar, breadcrumb views and rootPath
	 * are all set before restoreFragment and showBreadcrumbs, which depend on them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		app = (EpubToolApplication) getApplication();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		firstRun = prefs.getBoolean("first_run", true);

		permissionCheckEnabled = true;

		// Check if the app has the right to write on the storage
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheckEnabled)
		{
			if (!hasStoragePermission())
			{
				requestStoragePermission();
			}
			else if (firstRun)
			{
				openPreferences();
			}
		}
		else if (firstRun)
		{
			openPreferences();
		}

		// The base directory is set to the app's external files directory only when none is set
		// yet.
		if (Library.getBaseDirectory() == null)
		{
			Library.setBaseDirectory(getExternalFilesDir(null).getAbsolutePath());
		}

		StorageSetup storageSetup = new StorageSetup(this);
		storageSetup.init();

		// The font list lives in the Application, so it outlasts this activity and is filled only
		// once.
		if (app.fonts.size() == 0)
		{
			addDefaultFonts();
		}

		EpubUtil.postTask();

		setContentView(R.layout.activity_main);

		title = getTitle();

		setupToolbar();
		setupDrawer();

		breadcrumbLayout = (LinearLayout) toolbar.findViewById(R.id.breadcrumb_layout);

		PreferenceHelper.getBoolean("first_run", true);
		PreferenceHelper.getString("epubDir", "/");
		// The default /sdcard/ is the one onResume, onActivityResult and the settings fall back to.
		rootPath = new File(prefs.getString("epubDir", "/sdcard/")).getPath();
		currentPath = rootPath;
		breadcrumbTitle = (TextView) breadcrumbLayout.findViewById(R.id.breadcrumb_start);
		// The root crumb's tag holds the root path, so clicking it opens the root. onResume
		// updates this tag when the root changes.
		breadcrumbTitle.setTag(rootPath);
		breadcrumbTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String path = (String) view.getTag();
				openPath(path);
			}
		});

		// A saved path takes over from the root, so the restored fragment and breadcrumbs continue
		// at the folder shown before recreation.
		if (savedInstanceState != null)
		{
			this.currentPath = savedInstanceState.getString("path");
			if (currentPath != null && !currentPath.isEmpty())
			{
				showBreadcrumbs(currentPath);
			}
		}

		restoreFragment(savedInstanceState);
		// Called again because restoreFragment draws breadcrumbs only for a newly made fragment. A
		// restored fragment also needs its matching title.
		showBreadcrumbs(currentPath);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue = false;
		int id = item.getItemId();

		// The home button opens the drawer directly.
		if (id == android.R.id.home)
		{
			drawerLayout.openDrawer(Gravity.START);
			returnValue = true;
		}
		else
		{
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// When request is cancelled, the results array are empty
		if (requestCode == 77)
		{
			// Permission was granted
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// Once the permission is granted, the first-run settings screen that onCreate
				// skipped opens now.
				if (firstRun)
				{
					openPreferences();
				}
			}
			else
			{
				// Any result other than a single grant, including an empty one, counts as denial.
				// It asks again only while the system still shows a rationale, so a refusal with
				// "don't ask again" is not asked for in a loop.
				Toast.makeText(this, R.string.grant_failed, Toast.LENGTH_SHORT).show();
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					requestStoragePermission();
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Picks up a changed "epubDir", for example after returning from settings, by updating the
	 * root, the root crumb's tag and the shown folder. currentPath is set after openPath because
	 * openPath changes it only while the folder view is active, and this way the shelf also moves
	 * to the new root.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String rootPath = new File(prefs.getString("epubDir", "/sdcard/")).getPath();
		if (!rootPath.equals(this.rootPath))
		{
			this.rootPath = rootPath;
			breadcrumbTitle.setTag(rootPath);
			openPath(rootPath);
			currentPath = this.rootPath;
		}

		showBreadcrumbs(currentPath);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// These keys, "path" and "active_fragment", are the ones onCreate and restoreFragment read
		// back.
		outState.putString("path", currentPath);
		Log.v(TAG, "onSaveInstanceState!");

		getSupportFragmentManager().putFragment(outState, "active_fragment", activeFragment);
		super.onSaveInstanceState(outState);
	}
}

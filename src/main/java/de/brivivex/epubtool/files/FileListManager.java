/*
 * Turns one directory into a flat list of list items: folders first, then epub files, with each
 * group linked to its own header. Each header's subtitle shows how many items are in its group. A
 * single instance is created lazily and kept for the life of the process. refresh clears and
 * rebuilds the list, and getItems hands out copies of it. getEpubFiles reuses the same filter and
 * sort but leaves the stored items untouched.
 */
package de.brivivex.epubtool.files;

import de.brivivex.epubtool.R;
import de.brivivex.epubtool.items.EpubItem;
import de.brivivex.epubtool.items.FolderItem;
import de.brivivex.epubtool.items.HeaderItem;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class FileListManager {
    private static FileListManager instance;

    /**
     * Accepts only readable, non-hidden directories.
     */
    private FilenameFilter dirFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            File testFile = new File(dir, name);
            return testFile.isDirectory() && testFile.canRead() && !testFile.isHidden();
        }
    };

    private FilenameFilter epubFilter = new FilenameFilter() {
        @Override
        public boolean accept(File file, String name) {
            File testFile = new File(file, name);
            // The suffix test is case-sensitive and has no dot, so "book.epub" and "notepub" pass
            // while "BOOK.EPUB" does not.
            return (!testFile.isDirectory() && testFile.isFile() && testFile.canRead() && !testFile.isHidden() && testFile.getName().endsWith("epub"));
        }
    };

    // Items related data
    private List<AbstractFlexibleItem> items = new ArrayList<>();

    /**
     * Static Factory implementation.
     *
     * @return the {@link FileListManager} instance
     */
    public static FileListManager getInstance() {
        if (instance == null) {
            instance = new FileListManager();
        }
        return instance;
    }

    private FileListManager() {
        // Empty constructor
    }

    private HeaderItem createHeader(int headerId, int size) {
        HeaderItem header = new HeaderItem(headerId);
        // A group of 3 files gets the subtitle "(3)".
        header.subtitle = "(" + String.valueOf(size) + ")";
        return header;
    }

    private class PathComparator implements Comparator {
        public int compareByPath(File file1, File file2) {
            // Compares lower-cased absolute paths, so "/books/Alpha" sorts before "/books/beta"
            // regardless of letter case.
            return file1.getAbsolutePath().toLowerCase().compareTo(file2.getAbsolutePath().toLowerCase());
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareByPath((File) obj1, (File) obj2);
        }
    }

    private List<File> listSortedFiles(String path, FilenameFilter filter) {
        List<File> result;
        // Both a null path and a null from listFiles (not a directory, or unreadable) give an
        // empty list, so the group still gets a header showing "(0)".
        if (path == null) {
            result = new ArrayList<>();
        } else {
            File[] fileArray = new File(path).listFiles(filter);
            if (fileArray == null) {
                result = new ArrayList<>();
            } else {
                Arrays.sort(fileArray, new PathComparator());
                // Copied into a LinkedList because the Arrays.asList view cannot grow or shrink.
                result = new LinkedList<>(Arrays.asList(fileArray));
            }
        }
        return result;
    }

    private void addEpubs(String path) {
        List<File> epubFiles = listSortedFiles(path, epubFilter);
        // One header object is shared by every item of the group, and it is created even when the
        // group is empty.
        HeaderItem headerItem = createHeader(R.string.header_epub, epubFiles.size());
        for (File epubFile : epubFiles) {
            items.add(new EpubItem(headerItem, epubFile));
        }
    }

    private void addFolders(String path) {
        List<File> folders = listSortedFiles(path, dirFilter);
        HeaderItem headerItem = createHeader(R.string.header_folder, folders.size());
        for (File folder : folders) {
            items.add(new FolderItem(headerItem, folder));
        }
    }

    public void refresh(String path) {
        // Clearing first keeps repeated refreshes from piling up rows, and the call order puts
        // folders above epubs.
        items.clear();
        addFolders(path);
        addEpubs(path);
    }

    public List<AbstractFlexibleItem> getItems() {
        // Returns a copy, so callers can change their list without touching the manager's.
        return new ArrayList<>(items);
    }
    public List<File> getEpubFiles(String path) {
        return listSortedFiles(path, epubFilter);
    }
}

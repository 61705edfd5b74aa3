/*
 * Rewrites a zip archive with some of its entries replaced. rewriteZip writes a temporary copy
 * next to the file, keeping every entry whose name isn't being replaced. It then appends each new
 * entry from its stream, and only then swaps the copy into the original's place, keeping the old
 * file as .bak on request. copyStream moves the bytes for both the copied and the new entries.
 */
package de.brivivex.epubtool.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * entryNames and entryStreams pair by index, so entryStreams needs at least as many items as
     * entryNames. A null entryNames copies the archive unchanged.
     */
    public static void rewriteZip(File file, String[] entryNames, InputStream [] entryStreams, boolean createBackup) throws IOException {
        final String filePath = file.getAbsolutePath();
        final File tmpFile = new File(filePath + ".tmp");

        try(ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(tmpFile))) {

            try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file))) {
                ZipEntry entry;
                while ((entry = zipInputStream.getNextEntry()) != null) {
                    String entryName = entry.getName();
                    Log.i("Book.java", "*** " + entryName);
                    boolean keepEntry = true;
                    // Name matching ignores case, and a dropped entry comes back under the given
                    // spelling. For example, replacing 'oebps/content.opf' in an archive holding
                    // OEBPS/content.opf drops the old entry and appends one named
                    // 'oebps/content.opf'.
                    if (entryNames != null) {
                        for (String name : entryNames) {
                            if (entryName.equalsIgnoreCase(name)) keepEntry = false;
                        }
                    }
                    if (keepEntry) {
                        // A stored entry, like the mimetype, stays stored with its size and CRC.
                        zipStream.putNextEntry(entry.getMethod() == ZipEntry.STORED ? new ZipEntry(entry) : new ZipEntry(entryName));
                        copyStream(zipInputStream, zipStream);
                    }
                }
            }
            if (entryNames != null) {
                for (int i = 0; i < entryNames.length; i++) {
                    String entryName = entryNames[i];
                    Log.i("Book.java", "*** " + entryName);
                    // write entry
                    try (InputStream entryStream = entryStreams[i]) {
                        zipStream.putNextEntry(new ZipEntry(entryName));
                        copyStream(entryStream, zipStream);
                        zipStream.closeEntry();
                    }
                }
            }
            zipStream.close();
        }

        // Reached only after the whole archive has been written. An exception earlier leaves the
        // original file untouched and the .tmp file behind.
        if(createBackup) {
            File backup = new File(file.getAbsolutePath() + ".bak");
            file.renameTo(backup);
        } else {
            file.delete();
        }
        tmpFile.renameTo(file);
    }

    /**
     * Copies until the input reports end of stream and closes neither stream; the caller owns
     * both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // A 64 KiB buffer for each call, so archives copied on different threads never share it
        // and a rewrite doesn't allocate 4 MiB for every entry it copies.
        byte[] buffer = new byte[64*1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

}

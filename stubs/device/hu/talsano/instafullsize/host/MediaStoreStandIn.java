/*
 * Stand-in for the device's media store (authority "media"), which the Robolectric host lacks. It
 * serves the image files under the external Pictures folder, subfolders included, as
 * MediaStore.Images rows, newest first, and takes new images through insert, openFile and update.
 */
package hu.talsano.instafullsize.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {

    private static final String[] ALL_COLUMNS = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.TITLE,
            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_TAKEN};

    private final Map<String, Long> idsByPath = new HashMap<String, Long>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return picturesFolder().mkdirs() || picturesFolder().isDirectory();
    }

    private static File picturesFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? ALL_COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        Long wantedId = idOf(uri);
        // Of the selection only an exact "_id=?" with one argument is honoured, and sortOrder is
        // ignored, unlike the platform's media store, which applies both as SQL.
        if (wantedId == null && "_id=?".equals(selection) && selectionArgs != null && selectionArgs.length == 1) {
            wantedId = Long.valueOf(selectionArgs[0]);
        }
        for (File file : scan()) {
            long id = idsByPath.get(file.getPath());
            if (wantedId != null && wantedId != id) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = valueOf(columns[i], file, id);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object valueOf(String column, File file, long id) {
        if (MediaStore.Images.ImageColumns._ID.equals(column)) return id;
        if (MediaStore.Images.ImageColumns.TITLE.equals(column)) return file.getName().replaceFirst("\\.[^.]*$", "");
        if (MediaStore.Images.ImageColumns.DATA.equals(column)) return file.getPath();
        if (MediaStore.Images.ImageColumns.MIME_TYPE.equals(column)) return mimeTypeOf(file);
        if (MediaStore.Images.ImageColumns.SIZE.equals(column)) return file.length();
        if (MediaStore.Images.ImageColumns.DATE_TAKEN.equals(column)) return file.lastModified();
        // A projected column this stub does not know yields null here, where the platform's media
        // store fails the query.
        return null;
    }

    /**
     * All image files below Pictures, newest first; each gets an id the first time it is seen.
     */
    private List<File> scan() {
        List<File> files = new ArrayList<File>();
        collect(picturesFolder(), files);
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            if (!idsByPath.containsKey(file.getPath())) {
                idsByPath.put(file.getPath(), nextId++);
            }
        }
        return files;
    }

    private static void collect(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else if (mimeTypeOf(child) != null && child.length() > 0) {
                files.add(child);
            }
        }
    }

    private static String mimeTypeOf(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        return null;
    }

    private static Long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
    }

    private File fileOf(Uri uri) {
        Long id = idOf(uri);
        for (Map.Entry<String, Long> entry : idsByPath.entrySet()) {
            if (entry.getValue().equals(id)) {
                return new File(entry.getKey());
            }
        }
        return null;
    }

    /**
     * Reserves a new JPEG file in Pictures named after the display name; its content comes through
     * openFile.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (name == null) {
            name = values.getAsString(MediaStore.MediaColumns.TITLE);
        }
        // The file always gets a .jpg extension in Pictures, and MIME_TYPE or a relative path in
        // the values is ignored, unlike the platform's media store, which places and types the
        // file by them.
        File file = new File(picturesFolder(), (name == null ? "Image" : name) + ".jpg");
        for (int copy = 1; file.exists(); copy++) {
            file = new File(picturesFolder(), name + "_" + copy + ".jpg");
        }
        try {
            if (!file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        long id = nextId++;
        idsByPath.put(file.getPath(), id);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileOf(uri);
        if (file == null) {
            throw new FileNotFoundException("No image " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Rows carry nothing beyond their file, so an update only confirms that the row is there.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return fileOf(uri) == null ? 0 : 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = fileOf(uri);
        return file != null && file.delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        File file = fileOf(uri);
        return file == null ? null : mimeTypeOf(file);
    }
}

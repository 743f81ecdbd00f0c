// Stand-in for the device's media store, which the host (Robolectric) lacks: a ContentProvider,
// registered under the authority "media", that answers MediaStore.Files queries from the .ppt and
// .pptx files under one folder.
package com.evtatro.pptreader.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    /** The folder that stands for the device's storage. */
    public static File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Object[]> rows = new ArrayList<>();
        // Unlike the real media store, which reads its database for the given URI, this stub
        // ignores the URI and lists the files under folder again on every query.
        if (folder != null) collect(folder, rows);
        // The selection is a disjunction of "mime_type=?" terms: a row passes when its type is one
        // of the arguments.
        if (selection != null && selection.contains(FileColumns.MIME_TYPE)) {
            List<String> types = selectionArgs == null ? Collections.<String>emptyList() : Arrays.asList(selectionArgs);
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (!types.contains((String) rows.get(i)[4])) rows.remove(i);
            }
        }
        sort(rows, sortOrder);
        String[] columns = projection != null ? projection : COLUMNS;
        int[] indexes = new int[columns.length];
        for (int c = 0; c < columns.length; c++) indexes[c] = Arrays.asList(COLUMNS).indexOf(columns[c]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) values[c] = indexes[c] < 0 ? null : row[indexes[c]];
            cursor.addRow(values);
        }
        return cursor;
    }

    private static final String[] COLUMNS = {FileColumns.TITLE, FileColumns.DATA, FileColumns.SIZE,
            FileColumns.DATE_MODIFIED, FileColumns.MIME_TYPE, FileColumns.DISPLAY_NAME};

    private static void collect(File dir, List<Object[]> rows) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, rows);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
            String type = ext.equals("ppt") ? "application/vnd.ms-powerpoint"
                    : ext.equals("pptx") ? "application/vnd.openxmlformats-officedocument.presentationml.presentation" : null;
            if (type != null) {
                rows.add(new Object[]{name.substring(0, dot), file.getPath(), file.length(),
                        file.lastModified() / 1000, type, name});
            }
        }
    }

    /** Sorts by "column [ASC|DESC]"; names compare without case. */
    private static void sort(List<Object[]> rows, String sortOrder) {
        if (sortOrder == null) return;
        String[] parts = sortOrder.trim().split("\\s+");
        // Only one column name and an optional ASC or DESC are read, where the real provider takes
        // an SQL ORDER BY clause; an unknown column leaves the order unchanged.
        final int index = Arrays.asList(COLUMNS).indexOf(parts[0]);
        if (index < 0) return;
        final boolean descending = parts.length > 1 && parts[1].equalsIgnoreCase("DESC");
        Collections.sort(rows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                int result = a[index] instanceof String
                        ? ((String) a[index]).compareToIgnoreCase((String) b[index])
                        : Long.compare((Long) a[index], (Long) b[index]);
                return descending ? -result : result;
            }
        });
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored here: the real media store inserts a row and returns its URI, while
        // this stub always returns null.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

package com.dordavia.sling.model;

import android.database.Cursor;

/**
 * One file to download: its transfer id, its name and its type (0 bot zip package, 1 script JSON).
 * Equal by name and type, the key downloaded_bot_package rows are matched on, so a file keeps its
 * retry count when a new transfer gives it a new id.
 */
public class DownloadFile {

    private int id;
    private String name;
    private int type;

    public DownloadFile(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /**
     * Reads a downloaded_bot_package row.
     */
    public DownloadFile(Cursor cursor) {
        // The cursor must already sit on a row. getColumnIndex gives -1 for a missing column.
        this(cursor.getInt(cursor.getColumnIndex("downloadID")),
                cursor.getString(cursor.getColumnIndex("packageName")),
                cursor.getInt(cursor.getColumnIndex("fileType")));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadFile)) {
            return false;
        }
        DownloadFile other = (DownloadFile) o;
        // The id is left out, so the same name and type match across transfers.
        return type == other.type && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // Uses only name and type, as equals does. The same name with types 0 and 1 hashes 1
        // apart.
        return 31 * (name == null ? 0 : name.hashCode()) + type;
    }
}

/*
 * Stores chapter rows per product and reads them back ordered by sortKey. clearChapters empties
 * the whole table. Reads go through readChapter, whose column names match the ones insertChapter
 * writes.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.catalogue.Chapter;

import java.util.ArrayList;

public class ChapterDao extends DbAccess {
    /**
     * Unlike the catalogue and category inserts, chapterId is always written, including zero.
     * Returns whatever database.replace returns.
     */
    public long insertChapter(Chapter chapter) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("chapterId", chapter.getChapterId());
        contentValues.put("productId", chapter.getProductId());
        contentValues.put("chapterName", chapter.getChapterName());
        contentValues.put("sortKey", chapter.getSortKey());
        return database.replace("chapter", null, contentValues);
    }

    /**
     * Returns an empty list, not null, when the cursor is null or no chapter has this productId.
     */
    public ArrayList<Chapter> getChapters(int productId) {
        ArrayList<Chapter> chapters = new ArrayList<>();

        Cursor cursor = database.query(true, "chapter", null, "? = productId", new String[]{
                productId + ""}, null, null, "sortKey", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                do {
                    Chapter chapter = readChapter(cursor);
                    chapters.add(chapter);
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
            }
        }

        return chapters;
    }

    /**
     * Deletes every chapter row, since no where clause is given. Reports true unless delete
     * returns -1.
     */
    public boolean clearChapters() {
     long rows = database.delete("chapter",null,null);
     return rows != -1;
    }

    private Chapter readChapter(Cursor cursor) {
        Chapter chapter = new Chapter(cursor.getInt(cursor.getColumnIndex("chapterId")),
                cursor.getInt(cursor.getColumnIndex("productId")),
                cursor.getString(cursor.getColumnIndex("chapterName")),
                cursor.getInt(cursor.getColumnIndex("sortKey"))
        );
        return chapter;
    }

}

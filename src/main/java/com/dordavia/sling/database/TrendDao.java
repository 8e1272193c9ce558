/*
 * Stores and reads Trend rows in the topic table, each tied to a chapterId, through the db handle
 * inherited from DbAccess. Inserts use plain insert, one call per trend. Reads map rows with
 * trendFromCursor. Product and catalogue lookups join topic to chapter, and on to product and
 * category, by their id columns. isExpertEnabled is written as 1 or 0 and read back as true only
 * for 1.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.Trend;

import java.util.ArrayList;
import java.util.List;

public class TrendDao extends DbAccess {
    public static final String TAG = TrendDao.class.getSimpleName();

    public long insertTrend(long chapterId, Trend trend) {
        ContentValues values = new ContentValues();
        // trendId is left out when it is not positive, so the table supplies the column's value.
        if (trend.getTrendId() > 0) {
            values.put("trendId", trend.getTrendId());
        }

        values.put("botFileName", trend.getBotFileName());
        values.put("isLockedTrend", trend.isLocked());
        values.put("isLearnBot", trend.getIsLearnBot());
        values.put("isTestBot", trend.getIsTestBot());
        values.put("isSeparator", trend.getIsSeparator());
        values.put("topic", trend.getTrendTopic());
        values.put("chapterId", chapterId);
        values.put("sortKey", trend.getSortKey());
        values.put("isExpertEnabled", trend.isExpertEnabled() ? 1 : 0);

        // Returns the new row id, or -1 when the insert fails.
        return db.insert("topic", null, values);
    }

    /**
     * Uses the same column mapping as insertTrend, with one insert per trend whose result is
     * ignored. insert reports failure as -1 instead of throwing, so one failed row does not stop
     * the rest.
     */
    public void insertTrends(long chapterId, List<Trend> trends) {
        for (Trend trend : trends) {
            ContentValues values = new ContentValues();
            if (trend.getTrendId() > 0) {
                values.put("trendId", trend.getTrendId());
            }

            values.put("botFileName", trend.getBotFileName());
            values.put("isLockedTrend", trend.isLocked());
            values.put("isLearnBot", trend.getIsLearnBot());
            values.put("isTestBot", trend.getIsTestBot());
            values.put("isSeparator", trend.getIsSeparator());
            values.put("topic", trend.getTrendTopic());
            values.put("chapterId", chapterId);
            values.put("sortKey", trend.getSortKey());
            values.put("isExpertEnabled", trend.isExpertEnabled() ? 1 : 0);

            db.insert("topic", null, values);
        }
    }

    public ArrayList<Trend> queryTrendsByChapter(long chapterId) {
        ArrayList<Trend> list = new ArrayList<>();

        String args[] = {chapterId + ""};
        // Returns distinct topic rows for one chapter, ordered by sortKey. The result is an empty
        // list, never null, when the chapter has none.
        Cursor cursor = db.query(
                true, //distinct
                "topic", //table
                null, // projection
                "? = " + "chapterId", //selection
                args, //args
                null, //groupby,
                null, //having
                "sortKey", //orderby
                null //limit
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(trendFromCursor(cursor));
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();

            }
        }

        return list;
    }

    public ArrayList<Trend> queryTrendsByProduct(long productId) {
        ArrayList<Trend> list = new ArrayList<>();

        // The implicit join returns a topic when its chapterId matches a chapter whose productId
        // equals the argument. With no ORDER BY, rows come in whatever order SQLite yields.
        String query = "SELECT topic.* ";
        query += " FROM topic, chapter";
        query += " WHERE topic.chapterId";
        query += " = chapter.chapterId";
        query += " AND chapter.productId";
        query += " = " + productId;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(trendFromCursor(cursor));
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();

            }
        }

        return list;
    }

    public int countTrendsByProduct(int productId) {
        int count = 0;

        // COUNT skips null trendIds and always yields one row. For example, a product whose two
        // chapters hold 3 and 4 topics gives 7.
        String query = "SELECT COUNT(trendId)";
        query += " FROM topic";
        query += " WHERE chapterId in(SELECT chapterId";
        query += " FROM chapter WHERE productId = " + productId + ")";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            // Without a row the count stays at its starting 0.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        return count;
    }


    private Trend trendFromCursor(Cursor cursor) {
        // isExpertEnabled is true only for a stored 1; any other number reads as false.
        Trend trend = new Trend(cursor.getInt(cursor.getColumnIndex("trendId")),
                cursor.getString(cursor.getColumnIndex("topic")),
                cursor.getInt(cursor.getColumnIndex("isLockedTrend")),
                cursor.getInt(cursor.getColumnIndex("isLearnBot")),
                cursor.getInt(cursor.getColumnIndex("isTestBot")),
                cursor.getInt(cursor.getColumnIndex("isSeparator")),
                cursor.getString(cursor.getColumnIndex("botFileName")),
                cursor.getLong(cursor.getColumnIndex("chapterId")),
                cursor.getInt(cursor.getColumnIndex("sortKey")),
                cursor.getInt(cursor.getColumnIndex("isExpertEnabled")) == 1);

        return trend;
    }

    /**
     * Returns the first topic row with that trendId, or null when there is none.
     */
    public Trend queryTrend(int trendId) {
        Trend trend = null;
        String args[] = {"" + trendId};
        Cursor cursor = db.query(
                true, //distinct
                "topic", //table
                null, // projection
                "? = " + "trendId", //selection
                args, //selection args
                null, //groupby,
                null, //having
                null, //orderby
                null //limit
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                trend = trendFromCursor(cursor);
            }
            cursor.close();

        }

        return trend;
    }

    /**
     * Removes every row from topic. delete returns the row count, so this is true for a count of
     * zero as well.
     */
    public boolean deleteAllTrends() {
        return db.delete("topic", null, null) != -1;
    }

    /**
     * Follows topic to chapter, chapter to product and product to category, then counts topics
     * with isLockedTrend equal to 0 in categories of the given catalogue. For example, 5 topics of
     * which 2 are locked gives 3, and no rows at all leaves count at 0.
     */
    public int countUnlockedTrendsByCatalogue(long catalogueId) {
        int count = 0;

        String query = "SELECT count(trendId) ";
        query += " FROM topic, chapter, product, category";
        query += " WHERE topic.chapterId";
        query += " = chapter.chapterId";
        query += " AND chapter.productId";
        query += " = product.productId";
        query += " AND category.categoryId";
        query += " = product.categoryId";
        query += " AND topic.isLockedTrend = 0 ";
        query += " AND category.catalogueId = " + catalogueId;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        return count;
    }

}

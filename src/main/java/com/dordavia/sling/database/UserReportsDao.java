/*
 * Stores report rows in user_reports and builds a map of the signed-in user's topic reports for
 * the current product. Saving turns a UserReports into columns and writes them with replace;
 * reading joins reports to topic and chapter to filter by product, then keys each result by topic
 * id.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.UserReports;
import com.dordavia.sling.util.Preferences;

import java.util.HashMap;

public class UserReportsDao extends DbAccess {

    private static ContentValues toContentValues(UserReports report){
        ContentValues values = new ContentValues();
        values.put("userName", report.getUserName());
        values.put("sessionId", report.getSessionId());
        values.put("sessionType", report.getSessionType());
        values.put("reportTS", report.getReportTS());
        values.put("topicId", report.getTopicId());
        values.put("rightCount", report.getRightCount());
        values.put("wrongCount", report.getWrongCount());
        values.put("rightCountNormalized", report.getRightCountNormalized());
        return values;
    }

    private static UserReports fromCursor(Cursor cursor){
        return new UserReports(cursor.getString(cursor.getColumnIndex("userName")),
                cursor.getInt(cursor.getColumnIndex("topicId")),
                cursor.getLong(cursor.getColumnIndex("sessionId")),
                cursor.getInt(cursor.getColumnIndex("sessionType")),
                cursor.getInt(cursor.getColumnIndex("rightCount")),
                cursor.getInt(cursor.getColumnIndex("wrongCount")),
                cursor.getFloat(cursor.getColumnIndex("rightCountNormalized")),
                cursor.getLong(cursor.getColumnIndex("reportTS")));
    }

    public HashMap<Integer, UserReports> getTopicReports(){

        HashMap<Integer, UserReports> reports = new HashMap<>();

        // Falls back to -1 when no current product is set.
        int currentProductId = Preferences.getInstance().getInt("CURRENT_PRODUCT_ID",-1);

        // Reports join to topics on topicId = trendId and topics to chapters on chapterId; the
        // unqualified productId must name a column in exactly one of the three tables, or SQLite
        // rejects it as ambiguous. Rows with session type 2 are left out.
        String query = "SELECT user_reports.* FROM user_reports, topic, chapter WHERE user_reports.userName = ? "
                +" AND user_reports.topicId = topic.trendId AND topic.chapterId = chapter.chapterId "
                +"AND productId = "+currentProductId
                +" AND sessionType != 2";
        Cursor cursor = db.rawQuery(query, new String[]{UtterUserStore.getInstance().getSelfUserName()});

        if(cursor!=null){
            if(cursor.moveToFirst()) {
                reports = new HashMap<>();
                do{
                    UserReports report = fromCursor(cursor);
                    // Reports whose normalized right count is -1 are not put in the map.
                    if(report.getRightCountNormalized()!=-1){
                        // With several reports for one topic, each put overwrites the last, so the
                        // final row the cursor returns wins; with no ORDER BY, which row that is
                        // depends on the database.
                        reports.put(report.getTopicId(), report);
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Never null: an empty map comes back when nothing matches.
        return reports;
    }

    public boolean saveReports(UserReports report){

        // True unless replace reports failure with -1.
        return (db.replace("user_reports", null, UserReportsDao.toContentValues(report)) != -1);
    }

}

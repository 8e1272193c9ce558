/*
 * Persists one score row per chat session in the bot_script_scores table and reads it back. Saving
 * writes every score and test field keyed by the given session id, while loading first turns a
 * script into its session id through BotScriptStore, so both sides must arrive at the same id for
 * a saved row to be found.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.BotScriptScores;
import com.dordavia.sling.model.UserBotScript;

public class BotScriptScoresDao extends DbAccess {

    public void saveScores(long sessionId, BotScriptScores scores){

        String whereClause = "sessionId=?";
        String[] whereArgs = new String[]{String.valueOf(sessionId)};

        ContentValues values = new ContentValues();
        values.put("sessionId", sessionId);
        values.put("score", scores.getScore());
        values.put("correctAnswersCount", scores.getCorrectAnswersCount());
        values.put("wrongAnswersCount", scores.getWrongAnswersCount());
        values.put("testSpecificScore", scores.getTestSpecificScore());
        // Booleans are stored as 1 or 0 integers.
        values.put("isTestOngoing", scores.isTestOnGoing() ? 1 : 0);
        values.put("isTestSpecificScoringOn", scores.isTestSpecificScoring() ? 1 : 0);
        values.put("maxTestCount", scores.getMaxTestCount());
        values.put("testCount", scores.getTestCount());
        values.put("scoreBasedNextBubblesId", scores.getScoreBasedNextBubblesId());

        // update returns the number of rows changed, so 0 means this session has no row yet and
        // one is inserted; otherwise the existing row is overwritten and repeated saves add no
        // rows.
        if(db.update("bot_script_scores", values, whereClause, whereArgs) == 0){
            db.insert("bot_script_scores", null, values);
        }

    }

    public BotScriptScores getScores(UserBotScript script){
        long sessionId = BotScriptStore.getInstance().getSessionId(script);

        Cursor cursor = db.query(true, "bot_script_scores", null, "sessionId=?", new String[]{String.valueOf(sessionId)}
                , null, null, null, null);

        // Stays null when no row matches the session or no cursor comes back; only the first
        // matching row is read.
        BotScriptScores scores = null;
        if(cursor!=null) {
            if(cursor.moveToFirst()) {
                scores = new BotScriptScores(cursor);
            }
            cursor.close();
        }

        return scores;
    }

}

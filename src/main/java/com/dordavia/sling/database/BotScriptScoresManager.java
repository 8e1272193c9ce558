/*
 * Process-wide singleton that hands score saves and loads to the one BotScriptScoresDao it
 * creates, so callers never handle the DAO themselves.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.BotScriptScores;
import com.dordavia.sling.model.UserBotScript;

public class BotScriptScoresManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final BotScriptScoresManager instance = new BotScriptScoresManager();

    private BotScriptScoresDao scoresDao = new BotScriptScoresDao();

    private BotScriptScoresManager(){

    }

    public static BotScriptScoresManager getInstance(){
        return instance;
    }

    public void saveScores(long sessionId, BotScriptScores scores){
        scoresDao.saveScores(sessionId, scores);
    }

    public BotScriptScores getScores(UserBotScript script){
        return scoresDao.getScores(script);
    }
}

/*
 * Holds one process-wide store that passes every bot-script operation to a single
 * UserBotScriptData object, created when the class loads. Each public method is a one-line
 * pass-through, so its results and its null or failure handling are whatever that object gives
 * back.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.UserBotScript;

public class BotScriptStore {
    /**
     * The store is created eagerly when the class loads, so getInstance never returns null and all
     * callers share one botScriptDao.
     */
    private static final BotScriptStore instance = new BotScriptStore();
    private UserBotScriptData botScriptDao;

    private BotScriptStore() {
        botScriptDao = new UserBotScriptData();
    }

    public static BotScriptStore getInstance() {
        return instance;
    }

    public void saveBotScript(UserBotScript botScript) {
        botScriptDao.save(botScript);
    }

    public long getSessionId(UserBotScript botScript) {
        return botScriptDao.getSessionId(botScript);
    }

    public UserBotScript getBotScript(String filename, String userId) {
        return botScriptDao.getBotScript(filename, userId);
    }

    public void markBotScriptStarted(UserBotScript botScript) {
        botScriptDao.markStarted(botScript);
    }

    public void markBotScriptCompleted(UserBotScript botScript) {
        botScriptDao.markCompleted(botScript);
    }

    public void removeBotScript(UserBotScript botScript) {
        botScriptDao.delete(botScript);
    }

    /**
     * The answer comes from hasOtherTopics with the same key and id, returned unchanged.
     */
    public boolean hasBotScriptOption(String key, int id) {
        return botScriptDao.hasOtherTopics(key, id);
    }

    /**
     * The number comes from countStartedTopics for this key and id.
     */
    public int getBotScriptValue(String key, int id) {
        return botScriptDao.countStartedTopics(key, id);
    }

    /**
     * The number comes from countCompletedTopics for this key and id.
     */
    public int getBotScriptCount(String key, int id) {
        return botScriptDao.countCompletedTopics(key, id);
    }
}

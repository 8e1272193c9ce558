/*
 * Looks up a translated bubble for a script and language, keeping each parsed translation file in
 * memory. findTranslation tries the cache first. On a miss it reads the file from disk, parses it
 * with Gson, caches it, then searches its bubbles. evictScripts drops a cached entry so the next
 * lookup reads the file again.
 */
package com.dordavia.sling.config;

import android.util.Log;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.model.BubbleTranslation;
import com.dordavia.sling.model.TranslatedBotScripts;
import com.dordavia.sling.util.BotPaths;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;
import com.common.framework.logging.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

public class BotTranslationController {

    private static String logTag = "BotTranslationController";
    private static BotTranslationController instance = new BotTranslationController();

    public static BotTranslationController getInstance() {
        return instance;
    }

    /**
     * Entries stay until evictScripts removes them; nothing else limits the size of the cache.
     */
    private HashMap<String, TranslatedBotScripts> translationCache = new HashMap<>();

    public BubbleTranslation findTranslation(long bubbleId, String lang, String languageName, String scriptName) {
        // Cached under the script and language joined, the same key evictScripts is given.
        TranslatedBotScripts translatedContent = translationCache.get(BotPaths.joinWithDelimiter(scriptName, languageName));
        if (translatedContent != null) {
            return matchBubble(translatedContent, bubbleId, lang, languageName);
        } else {
            // try loading from device
            String path = BotPaths.getScriptFilePath(scriptName, languageName);
            File file = new File(path);

            // A missing or unparsable file gives null, and the file is read again on the next
            // call.
            if (file.exists()) {
                try {
                    Gson gson = new Gson();
                    TranslatedBotScripts script = gson.fromJson(BotController.readScriptFile(path), TranslatedBotScripts.class);
                    String key = BotPaths.joinWithDelimiter(scriptName, languageName);
                    translationCache.put(key, script);
                    return matchBubble(script, bubbleId, lang, languageName);
                } catch (Exception e) {
                    Logger.log(Log.ERROR, logTag, "File parsing Error for file" + scriptName + " : " + e.getMessage());
                }
            }
            return null;
        }
    }

    /**
     * Takes the first bubble with the given id whose text equals lang, ignoring case, and the
     * search stops there. Null comes back if that text is empty or no bubble matches. A match gets
     * a description built from lbl_translated_to with the fixed language Burmese, whatever
     * languageName is.
     */
    private static BubbleTranslation matchBubble(TranslatedBotScripts translatedContent, long bubbleId, String lang, String languageName) {
        BubbleTranslation translation = null;
        for (BubbleTranslation t : translatedContent.getBubbles()) {
            if (t.getBubbleId() == bubbleId && t.getText().equalsIgnoreCase(lang)) {
                if (!StringUtils.isNullOrEmpty(t.getText())) {
                    t.setTranslationDescription(String.format(UtterApp.appContext.getString(R.string.lbl_translated_to), "Burmese"));
                    translation = t;
                }
                break;
            }
        }
        return translation;
    }

    /**
     * Only that one script-and-language entry is dropped; other languages of the same script stay
     * cached.
     */
    public void evictScripts(String script) {
        if (translationCache != null)
            translationCache.remove(script);
    }

}

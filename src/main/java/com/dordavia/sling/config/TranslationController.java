/*
 * Runs the word lookup pipeline and fills one shared APIDictionary with the translation and a
 * cleaned dictionary page for a word. searchWord checks that the word is long enough and present
 * in the local words table, announces the lookup, starts listening on EventBus channel 11 and
 * starts the translation request. The reply reaches eventNotify as message 50 or 51. That stores
 * the translated text and starts WikiLookupTask, which loads the page on a background thread,
 * strips it with stripUnwantedHtml and reports back through eventNotify as message 52 or 53. Both
 * of those end in ChatEventDispatcher message 54 carrying the filled dictionary.
 */
package com.dordavia.sling.config;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.common.framework.logging.Logger;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.database2.MasterDatabase;
import com.dordavia.sling.model.translate.APIDictionary;
import com.dordavia.sling.model.translate.APIWordTranslation;
import com.dordavia.sling.model.translate.Translations;
import com.dordavia.sling.network.ApiEndpoints;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.util.WikiHtmlParser;
import com.dordavia.utter.mm.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class TranslationController implements EventListener {

    private static final TranslationController instance = new TranslationController();
    /**
     * These strings are read from resources during class initialization, so UtterApp.appContext
     * must already be set when this class is first used. Otherwise class loading fails.
     */
    public static final String notAvailableMsg = UtterApp.appContext.getString(R.string.msg_not_available);
    public static final String somethingWentWrongMsg = UtterApp.appContext.getString(R.string.msg_something_went_wrong);
    public static final String availableMsg = UtterApp.appContext.getString(R.string.msg_available);

    /**
     * This is the single result object for the current lookup. Every search overwrites its fields,
     * and WikiLookupTask writes to it from a background thread.
     */
    private APIDictionary dictionary;

    private final String entryListKey = "entry_list";
    private final String entryKey = "entry";
    private final String soundKey = "sound";
    private final String wavKey = "wav";
    private final String defKey = "def";
    private final String dtKey = "dt";
    private final String contentKey = "content";
    private final String suggestionKey = "suggestion";

    public static TranslationController getInstance() {
        return instance;
    }

    private TranslationController() {
        this.dictionary = new APIDictionary();
    }

    /**
     * Starts a lookup only for a word that passes both checks. Otherwise it reports failure at
     * once and stops listening, so no stale reply is handled for a rejected word.
     */
    public void searchWord(String word) {

        // The && short-circuits, so a word of two characters or fewer never reaches the database
        // query in isValidWord.
        if (isWordLongEnough(word) && isValidWord(word)) {
            dictionary.setWordToFind(word);
            // The word is stored and message 56 is dispatched before any network work, so
            // receivers of 56 already see the new word in the dictionary.
            ChatEventDispatcher.dispatchEvent(11, 56, this.dictionary);
            // Registration comes before the request is started, so the reply event, which comes
            // back through eventNotify as 50 or 51, has a listener waiting for it.
            registerListener();

            HashMap<String, Object> params = new HashMap<>();
            params.put("key", "YOUR_GOOGLE_TRANSLATE_API_KEY");
            params.put("source", "en");
            params.put("target", UserPrefsController.getInstance().getTranslationLanguageCode());
            try {
                // If UTF-8 encoding throws, the stack trace is printed and the unencoded word is
                // sent as the q parameter.
                word = URLEncoder.encode(word, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The target language comes from UserPrefsController, which falls back to "hi" when no
            // code is stored.
            params.put("q", word);

            AppConfig.getInstance().fetchGoogleTranslateUrl(params);

        } else {
            Logger.log(Log.INFO, "TranslationController", "WORD_TO_FIND : Word not found");
            // Message 55 carries the dictionary as it was left by the previous lookup, because
            // wordToFind is not updated on this path.
            ChatEventDispatcher.dispatchEvent(11, 55, this.dictionary);
            unregisterListener();
        }
    }

    /**
     * Uses the translatedText of the first Translations entry in the response. With a null
     * response or a null translation object, the dictionary gets notAvailableMsg instead, so
     * setTranslateWord is called on every path.
     */
    protected void onTranslationReceived(APIWordTranslation apiWordTranslation) {

        String translation = notAvailableMsg;
        if (apiWordTranslation != null &&
                apiWordTranslation.getTranslation() != null) {
            translation = ((Translations) apiWordTranslation.getTranslation().getTranslation().get(0)).getTranslatedText();
        }

        dictionary.setTranslateWord(translation);
    }

    /**
     * Called from eventNotify after the translation step, whether it succeeded or failed, so the
     * page lookup always follows the translation.
     */
    public void fetchWikiDictionary(String word) {

        String wikiURL = ApiEndpoints.Endpoint.GET_WIKIDICTIONARY_API_URL.getUrl();
        wikiURL += word;
        registerListener();
        WikiLookupTask wikiLookupTask = new WikiLookupTask();
        // The url field must be set before execute(), because doInBackground reads it on the
        // worker thread.
        wikiLookupTask.url = wikiURL;
        wikiLookupTask.execute();
    }

    /**
     * Edits the document currently held by the WikiHtmlParser singleton in place, so it must run
     * after loadPage has succeeded. It reads every selector, class and id from string resources,
     * which means the removal rules can be changed in resources without touching this method.
     */
    protected void stripUnwantedHtml() {

        WikiHtmlParser.getInstance().removeByClass(UtterApp.appContext.getString(R.string.html_attr_value_for_header));
        WikiHtmlParser.getInstance().removeByAttribute("id", UtterApp.appContext.getString(R.string.html_attr_value_for_editor_icon));
        WikiHtmlParser.getInstance().removeByAttribute("class", UtterApp.appContext.getString(R.string.html_attr_value_for_heading));
        WikiHtmlParser.getInstance().removeByAttribute("class", UtterApp.appContext.getString(R.string.html_attr_value_for_wiki_box));
        WikiHtmlParser.getInstance().removeBySelector(UtterApp.appContext.getString(R.string.html_attr_value_for_wiki_name));
        WikiHtmlParser.getInstance().removeBySelector(UtterApp.appContext.getString(R.string.html_attr_value_for_last_modified_on_top));

        //removing all non-english headings
        org.jsoup.select.Elements englishHeader = WikiHtmlParser.getInstance()
                .selectElement(UtterApp.appContext.getString(R.string.html_attr_value_for_body)).select("h2")
                .select(UtterApp.appContext.getString(R.string.html_attr_value_for_english_title));

        // For each h2 that matches the title selector but has no descendant matching the English
        // selector, the header and the node right after it are removed. Headers that do contain
        // the English marker are left in place.
        if (!englishHeader.isEmpty()) {
            for (Iterator iterator = englishHeader.iterator(); iterator.hasNext(); ) {
                org.jsoup.nodes.Element header = (org.jsoup.nodes.Element) iterator.next();
                if (header.selectFirst(UtterApp.appContext.getString(R.string.html_attr_value_for_english)) == null) {
                    org.jsoup.nodes.Node e = header.nextSibling();

                    // The parent checks are needed because jsoup's Node.remove() fails on a node
                    // that has no parent, such as a sibling that is already detached.
                    if (e != null && e.parent() != null) {
                        e.remove();
                    }
                    if (header.parent() != null) {
                        header.remove();
                    }
                }
            }

            // This removes the node after the first matched header. If that header was removed in
            // the loop, jsoup gives it no sibling, this returns null, and nothing more is removed.
            org.jsoup.nodes.Node e = englishHeader.first().nextSibling();
            if (e != null && e.parent() != null) {
                e.remove();
            }
        }

        // These removals run on the document after the heading pass, so they only touch what that
        // pass left. The final removeTag("hr") clears every horizontal rule that is still present.
        WikiHtmlParser.getInstance().removeBySelector(UtterApp.appContext.getString(R.string.html_attr_value_for_wotd));
        WikiHtmlParser.getInstance().removeBySelector(UtterApp.appContext.getString(R.string.html_attr_value_for_encyclopedia_box));
        WikiHtmlParser.getInstance().removeById(UtterApp.appContext.getString(R.string.html_attr_value_for_translation_box));
        WikiHtmlParser.getInstance().removeById(UtterApp.appContext.getString(R.string.html_attr_value_for_footer));
        WikiHtmlParser.getInstance().removeBlockByAttribute("class", UtterApp.appContext.getString(R.string.html_attr_value_for_see_also));
        WikiHtmlParser.getInstance().removeSectionByAttribute("id", UtterApp.appContext.getString(R.string.html_attr_value_for_see_more1));
        WikiHtmlParser.getInstance().removeSectionByAttribute("id", UtterApp.appContext.getString(R.string.html_attr_value_for_etymology));
        WikiHtmlParser.getInstance().removeSectionByAttribute("id", UtterApp.appContext.getString(R.string.html_attr_value_for_pronunciation));
        WikiHtmlParser.getInstance().removeSectionByAttribute("id", UtterApp.appContext.getString(R.string.html_attr_value_for_alternative_forms));
        WikiHtmlParser.getInstance().removeSectionByAttribute("id", UtterApp.appContext.getString(R.string.html_attr_value_for_related_terms));
        WikiHtmlParser.getInstance().removeSectionByAttribute("id", UtterApp.appContext.getString(R.string.html_attr_value_for_derived_terms));
        WikiHtmlParser.getInstance().removeByClass(UtterApp.appContext.getString(R.string.html_attr_value_for_nav_frame_box));
        WikiHtmlParser.getInstance().removeBlockByAttribute("id", UtterApp.appContext.getString(R.string.html_attr_value_for_translations_id));
        WikiHtmlParser.getInstance().removeBlockByAttribute("id", UtterApp.appContext.getString(R.string.html_attr_value_for_declension));
        WikiHtmlParser.getInstance().removeByClass(UtterApp.appContext.getString(R.string.html_attr_value_for_checktrans));
        WikiHtmlParser.getInstance().removeSectionByAttribute("id", UtterApp.appContext.getString(R.string.html_attr_value_for_usage_notes));
        WikiHtmlParser.getInstance().removeSectionByAttribute("id", UtterApp.appContext.getString(R.string.html_attr_value_for_quotations));
        WikiHtmlParser.getInstance().removeParentByAttribute("class", UtterApp.appContext.getString(R.string.html_attr_value_for_external_box));
        WikiHtmlParser.getInstance().removeSectionByAttribute("id", UtterApp.appContext.getString(R.string.html_attr_value_for_references));
        WikiHtmlParser.getInstance().removeSectionByAttribute("id", UtterApp.appContext.getString(R.string.html_attr_value_for_external_links));
        WikiHtmlParser.getInstance().removeTextByAttribute("class", UtterApp.appContext.getString(R.string.html_attr_value_for_external_text));
        WikiHtmlParser.getInstance().removeSectionByAttribute("id", UtterApp.appContext.getString(R.string.html_attr_value_for_statistics));
        WikiHtmlParser.getInstance().removeSectionByAttribute("id", UtterApp.appContext.getString(R.string.html_attr_value_for_anagrams));
        WikiHtmlParser.getInstance().removeTag("hr");
    }

    /**
     * Returns true only when the words table has a row matching the word case-insensitively. A
     * null cursor, an empty result, or any exception (which is logged) gives false.
     */
    protected boolean isValidWord(String word) {

        boolean validWord = false;
        try {
            String where = "where word = ? ";
            // The word is passed as a bound ? argument, not joined into the SQL. "collate nocase"
            // makes, for example, "Apple" match a stored "apple".
            String selectQuery = "select * from words " + where + "collate nocase" + ";";

            Cursor wordCursor = MasterDatabase.getInstance().rawQuery(selectQuery, new String[]{word});

            if (wordCursor != null) {
                if (wordCursor.moveToFirst()) {
                    String wordFromQuery = wordCursor.getString(wordCursor.getColumnIndex("word"));

                    // The first row's word column is checked again with equalsIgnoreCase. A null
                    // column value counts as not found.
                    if (wordFromQuery != null && word.equalsIgnoreCase(wordFromQuery)) {
                        validWord = true;
                    } else {
                        validWord = false;
                    }
                } else {
                    validWord = false;
                }
                wordCursor.close();
            }
        } catch (Exception e) {
            validWord = false;

            Logger.log(Log.ERROR, "TranslationController", "Exception in isValidWord : " + e.getMessage());
        }

        return validWord;
    }

    /**
     * Rejects words of length 2 or less. For example, "an" (length 2) gives false and "cat"
     * (length 3) gives true.
     */
    public boolean isWordLongEnough(String word) {
        return !(word.length() <= 2);
    }

    /**
     * Returns 1 for the four message ids handled here (50 to 53) and 3 for any other id.
     */
    @Override
    public int eventNotify(int messageId, Object param) {

        int result = 3;
        switch (messageId) {
            // Both 50 (success) and 51 (failure) take the same path. onTranslationReceived
            // supplies notAvailableMsg when there is no usable translation, and the page lookup is
            // started either way.
            case 50: {
                Logger.log(Log.INFO, "TranslationController", "Text Translated Success");
                APIWordTranslation wordTranslation = (APIWordTranslation) param;
                onTranslationReceived(wordTranslation);
                fetchWikiDictionary(dictionary.getWordToFind());
            }
            result = 1;
            break;
            case 51:
                Logger.log(Log.INFO, "TranslationController", "Text Translated Failure");
                APIWordTranslation wordTranslation = (APIWordTranslation) param;
                onTranslationReceived(wordTranslation);
                fetchWikiDictionary(dictionary.getWordToFind());
                result = 1;
                break;
            case 52:
                // Messages 52 and 53 both end the lookup with message 54. Only the wordMeaning set
                // earlier tells a good page apart from an error or not-available result.
                ChatEventDispatcher.dispatchEvent(11, 54, dictionary);
                result = 1;
                break;
            case 53:
                ChatEventDispatcher.dispatchEvent(11, 54, dictionary);
                result = 1;
                break;
        }
        return result;
    }

    private void registerListener() {
        EventBus.getInstance().getChannel(11).addListener
                (this, 1000);

    }

    private void unregisterListener() {
        EventBus.getInstance().getChannel(11).removeListener(this);
    }

    /**
     * This is a non-static inner class, so it reads and writes the outer controller's dictionary
     * and calls its stripUnwantedHtml and eventNotify directly.
     */
    class WikiLookupTask extends AsyncTask<Void, Void, Void> {

        String url;

        @Override
        protected Void doInBackground(Void... params) {

            // The boolean from loadPage is treated as whether the page could be fetched. When it
            // is false, the dictionary gets notAvailableMsg and no stripping is done.
            boolean connectionAvailable = WikiHtmlParser.getInstance().loadPage(url);
            String wordMeaning;

            if (connectionAvailable) {
                try {
                    stripUnwantedHtml();
                    // wordDescriptionUrl is set only on the successful load path. Other paths keep
                    // whatever value the previous lookup left there.
                    dictionary.setWordDescriptionUrl(url);
                    // The meaning stored is the whole stripped document serialized as HTML, not
                    // plain text.
                    wordMeaning = WikiHtmlParser.getInstance().getDocument().toString();
                    dictionary.setWordMeaning(wordMeaning);
                } catch (Exception e) {
                    e.printStackTrace();
                    dictionary.setWordMeaning(somethingWentWrongMsg);
                    // eventNotify is called directly on the worker thread, not through the
                    // EventBus. Message 54 is therefore dispatched from the background thread, and
                    // the early return stops 52 from being sent as well.
                    eventNotify(53, dictionary);
                    return null;
                }
            } else {
                // Falls through to message 52 below, so a page that cannot be loaded is reported
                // the same way as a successful lookup.
                dictionary.setWordMeaning(notAvailableMsg);
            }

            eventNotify(52, dictionary);
            return null;
        }
    }
}

/*
 * Singleton that forwards chapter writes, per-product reads and table clearing to one ChapterDao.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.catalogue.Chapter;

import java.util.ArrayList;

public class ChapterManager {
    private static final ChapterManager INSTANCE = new ChapterManager();

    private ChapterDao chapterDao = new ChapterDao();

    public static ChapterManager getInstance() {
        return INSTANCE;
    }

    private ChapterManager() {

    }

    public long saveChapter(Chapter chapter) {
        // A null chapter returns 0 without touching the database.
        if (chapter == null) return 0;
        return chapterDao.insertChapter(chapter);
    }

    public ArrayList<Chapter> getChapters(int productId) {
        return chapterDao.getChapters(productId);
    }

    public boolean clearChapters() {
        return chapterDao.clearChapters();
    }
}

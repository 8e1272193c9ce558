package com.dordavia.sling.util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;

/**
 * Holds one fetched dictionary page and prunes it in place.
 */
public class WikiHtmlParser {

    private static final WikiHtmlParser instance = new WikiHtmlParser();
    /**
     * Null until a load succeeds, and every other method needs it; a failed load keeps the
     * previous page.
     */
    private Document document;

    public static WikiHtmlParser getInstance() {
        return instance;
    }

    /**
     * Fetches and parses the page; false when it cannot be fetched. Blocks on the network.
     */
    public boolean loadPage(String url) {
        try {
            // A non-2xx response throws HttpStatusException, an IOException, so it also gives
            // false.
            document = Jsoup.connect(url).get();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public Document getDocument() {
        return document;
    }

    public Elements selectElement(String cssQuery) {
        // The returned elements are live: changing them changes the document.
        return document.select(cssQuery);
    }

    public void removeByClass(String className) {
        document.getElementsByClass(className).remove();
    }

    public void removeByAttribute(String attr, String value) {
        document.getElementsByAttributeValue(attr, value).remove();
    }

    public void removeBySelector(String cssQuery) {
        document.select(cssQuery).remove();
    }

    public void removeById(String id) {
        // Only the first element with that id.
        Element element = document.getElementById(id);
        if (element != null) {
            element.remove();
        }
    }

    public void removeTag(String tag) {
        document.getElementsByTag(tag).remove();
    }

    /**
     * Keeps the matching elements but empties them of their text and children.
     */
    public void removeTextByAttribute(String attr, String value) {
        document.getElementsByAttributeValue(attr, value).empty();
    }

    public void removeParentByAttribute(String attr, String value) {
        for (Element element : document.getElementsByAttributeValue(attr, value)) {
            Element parent = element.parent();
            // A match whose parent has no parent, the document itself or a subtree removed earlier
            // in this loop, is skipped.
            if (parent != null && parent.parent() != null) {
                parent.remove();
            }
        }
    }

    /**
     * Removes the heading that holds the matching element together with the block right after it.
     */
    public void removeBlockByAttribute(String attr, String value) {
        for (Element element : document.getElementsByAttributeValue(attr, value)) {
            Element heading = element.parent();
            if (heading != null && heading.parent() != null) {
                // The block is the heading's next sibling, not the match's.
                Element block = heading.nextElementSibling();
                if (block != null) {
                    block.remove();
                }
                heading.remove();
            }
        }
    }

    /**
     * Removes the heading that holds the matching element and everything after it up to the next
     * heading.
     */
    public void removeSectionByAttribute(String attr, String value) {
        for (Element element : document.getElementsByAttributeValue(attr, value)) {
            Element heading = element.parent();
            if (heading != null && heading.parent() != null) {
                Element next = heading.nextElementSibling();
                // Stops at any h1 to h6, whatever its level, so a subheading ends the section too.
                while (next != null && !next.tagName().matches("h[1-6]")) {
                    // Taken before removing, since a removed element no longer has siblings.
                    Element after = next.nextElementSibling();
                    next.remove();
                    next = after;
                }
                heading.remove();
            }
        }
    }
}

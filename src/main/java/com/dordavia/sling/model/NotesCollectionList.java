/*
 * Wraps the list of notes under the "notescollection" key.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotesCollectionList {
    @SerializedName("notescollection")
    private ArrayList<NotesCollectionItem> mNotesList = new ArrayList<>();

    public ArrayList<NotesCollectionItem> getNotesList() {
        return mNotesList;
    }

    public void setNotesList(ArrayList<NotesCollectionItem> notesList) {
        mNotesList = notesList;
    }
}

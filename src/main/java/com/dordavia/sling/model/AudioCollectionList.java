/*
 * Wraps the audiocollection JSON array as a list of AudioCollectionItem.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AudioCollectionList {

    /**
     * Starts empty rather than null; Gson replaces it only when the audiocollection key is
     * present.
     */
    @SerializedName("audiocollection")
    private ArrayList<AudioCollectionItem> mAudioList = new ArrayList<AudioCollectionItem>();

    public ArrayList<AudioCollectionItem> getAudioList() {
        return mAudioList;
    }

    public void setAudioList(ArrayList<AudioCollectionItem> audioList) {
        mAudioList = audioList;
    }
}

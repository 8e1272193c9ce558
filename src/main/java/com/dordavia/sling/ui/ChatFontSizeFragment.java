/*
 * Shows a single-choice list of chat font sizes and stores the choice in Preferences under
 * CHAT_BUBBLE_FONT_SIZE. The labels and keys string arrays are parallel: a row's position picks
 * both its label and the key that is saved. The selection is read from Preferences when the view
 * is created, and clicking another row saves its key and rebuilds every row so that only one is
 * checked.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.util.Preferences;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ChatFontSizeFragment extends DialogHostFragment implements AdapterView.OnItemClickListener {
    protected String[] labels;
    View rootView;
    protected ListView listView;
    private BaseActivity hostActivity;
    private ArrayList<HashMap<String, Object>> items;
    /**
     * Map keys bound position by position to itemViewIds. The name goes to tvItemName, and the
     * boolean state goes to the checkbox cbSelectedItem.
     */
    private String[] itemKeys = {"KEY_NAME", "KEY_STATE"};
    private String[] keys;

    private int[] itemViewIds = {R.id.tvItemName, R.id.cbSelectedItem};

    private SimpleAdapter adapter;

    protected int selectedIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_chat_font_size, container, false);
        items = new ArrayList<>();
        labels = this.getContext().getResources().getStringArray(R.array.font_size_labels);
        keys = this.getContext().getResources().getStringArray(R.array.font_size_keys);
        // Keys[0] is the fallback when nothing has been saved yet.
        String defKey = keys[0];
        String SelctedFontSize = Preferences.getInstance().getString("CHAT_BUBBLE_FONT_SIZE",defKey);
        // The position of the saved key in keys, which is also the row index, since labels and
        // keys line up.
        selectedIndex =  Arrays.asList(keys).indexOf(SelctedFontSize);
        populateItems();
        setupListView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().trackScreen(getActivity(), "FrgChatFontSize", new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_chat_font_size)).build());
    }

    @Override
    public void onPause() {
        super.onPause();

        AnalyticsManager.getInstance().stopScreen(getActivity(), "FrgChatFontSize");

    }

    protected void setupListView() {
        listView = (ListView) rootView.findViewById(R.id.lvItems);
        adapter = new SimpleAdapter(getContext(), items, R.layout.dlg_single_choice_list_item, itemKeys, itemViewIds);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    protected void populateItems() {
        items.clear();
        // This local array shadows the items field, which is why the list is reached as
        // this.items.
        String[] items = labels;
        for (int i = 0; i < items.length; i++) {
            HashMap<String, Object> listItem = new HashMap<>();
            listItem.put(itemKeys[0], items[i]);
            listItem.put(itemKeys[1], false);
            this.items.add(listItem);
        }
        // Every row is first added unchecked, then only the selected row is checked, so exactly
        // one box is on.
        this.items.get(selectedIndex).put("KEY_STATE", true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (BaseActivity) activity;
        ((NavDrawerActivity) hostActivity).setTitle(R.string.title_chat_fonts_size);
    }


    protected void refreshItems() {
        populateItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click on the already selected row does nothing, so there is no write or redraw.
        if (position != selectedIndex) {
            selectedIndex = position;
            String fontSize = keys[selectedIndex];
            Preferences.getInstance().putString("CHAT_BUBBLE_FONT_SIZE", fontSize);
            refreshItems();
        }
    }
}

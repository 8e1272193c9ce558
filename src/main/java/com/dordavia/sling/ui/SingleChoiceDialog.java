/*
 * Base dialog that lists strings with exactly one row checked. buildItems turns items into
 * SimpleAdapter row maps whose boolean state drives each checkbox. A tap on another row moves
 * selectedIndex and rebuilds the maps through refresh.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SingleChoiceDialog extends SoftInputDialog implements AdapterView.OnItemClickListener {

    /**
     * Variables for the list
     */
    protected String[] items;

    private SimpleAdapter adapter;
    private ArrayList<HashMap<String, Object>> data;
    /**
     * Row map keys, paired by position with toIds: the name goes to tvItemName and the Boolean
     * state to cbSelectedItem.
     */
    private String[] fromKeys = {
            "KEY_NAME",
            "KEY_STATE"
    };
    private int[] toIds = {
            R.id.tvItemName,
            R.id.cbSelectedItem
    };

    /**
     * Controls to be bound
     */
    protected ListView listView;
    private TextView titleView;

    protected int selectedIndex = 0;

    public SingleChoiceDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_single_choice_item);

        /**
         * Initialize the variables
         */
        items = new String[1];

        // Together with the one-element items array set above, this replaces any items or
        // selection given before the dialog was first shown; new items must be set after onCreate
        // and followed by refresh.
        selectedIndex = 0;
        data = new ArrayList<HashMap<String, Object>>();
        buildItems();

        /**
         * Initialize the views and corresponding adapters
         */
        initViews();
    }

    protected void buildItems() {
        data.clear();
        HashMap<String, Object> item = null;
        for (int i = 0; i < items.length; i++) {
            item = new HashMap<String, Object>();
            item.put(fromKeys[0], items[i]);
            item.put(fromKeys[1], false);
            data.add(item);
        }
        // Requires a non-empty items array with selectedIndex inside it, otherwise get throws;
        // e.g. items A, B, C with selectedIndex 1 give states false, true, false.
        data.get(selectedIndex).put(fromKeys[1], true);
    }

    protected void initViews() {
        listView = (ListView) findViewById(R.id.lvItems);
        adapter = new SimpleAdapter(getContext(), data, R.layout.dlg_single_choice_list_item, fromKeys, toIds);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
    }

    protected void setDialogTitle(String title) {
        titleView.setText(title);
    }

    protected void refresh() {
        buildItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Tapping the already checked row changes nothing, and the dialog stays open after a
        // selection.
        if (i != selectedIndex) {
            selectedIndex = i;
            refresh();
        }
    }
}

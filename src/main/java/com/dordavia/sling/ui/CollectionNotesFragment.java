/*
 * Runs the Notes tab of the Collections screen: lists notes from CollectionController, lets the
 * user add, view, edit and delete them, and in the host's pick mode returns a note's text as the
 * activity result. notesData holds one map per note under "KEY_DATA", and its indexes must match
 * the controller's list, because deletes and edits remove the same position from both and saves
 * insert at 0 in both. A long press enters selection mode, which shows the activity's edit and
 * delete menu and switches the list to multiple choice; the back handler, hiding the tab, deleting
 * or saving an edit leave it again. Notes reload when the tab becomes visible, on pull-to-refresh,
 * and on event type 104 with data 2 from event code 8.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.CollectionController;
import com.dordavia.sling.model.NotesCollectionItem;
import com.dordavia.sling.ui.utils.views.Button;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.FileHelper;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Class to handle Notes tab in Collections screen
 * 
 */
public class CollectionNotesFragment extends DialogHostFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		BaseActivity.BackPressHandler, EventListener {

	public final String tag = "FrgCollectionNotes";
	private View rootView;
	private ListView notesList;
	private NotesAdapter notesAdapter;
	private boolean selectionMode;
	private ImageView addButton;
	/**
	 * Taken from the ListView after each check change; it can keep positions whose value is false,
	 * so readers must test each value.
	 */
	private SparseBooleanArray checkedPositions;
	private ArrayList<HashMap<String, Object>> notesData = new ArrayList<HashMap<String, Object>>();
	private int checkedCount = 0;
	private SoftInputDialog noteDialog;
	private LinearLayout menuLayout;
	private Button editButton;
	private Button deleteButton;
	private EditText noteEditText;
	private View shadowView;
	private View separatorView;
	private ScrCollection collectionActivity;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Set before a reload is started and cleared when it finishes, so a second tab switch or pull
	 * during a reload starts nothing.
	 */
	private boolean refreshing = false;


	public static Fragment newInstance() {
		Fragment frgCollectionNotes = new CollectionNotesFragment();
		return frgCollectionNotes;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ScrCollection; its isPickMode flag and menu views are read
		// throughout.
		this.collectionActivity = (ScrCollection) activity;
	}

	public CollectionNotesFragment() {
		selectionMode = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The host's back-press handler is set to this fragment while the tab is visible. When the
		// tab is hidden during selection mode, the handler is cleared and selection is left.
		if (isVisibleToUser) {
			this.collectionActivity.setBackPressHandler(this);
			AnalyticsManager.getInstance().trackEvent(
					new TrackingEvent.Builder("Collections",
							"ACTION_TAB_SELECTED",
							getString(R.string.anl_notes_tab_selected))
							.build());
			if (!refreshing) {
				refreshing = true;
				reloadNotesAsync(false);
			}
		} else {
			if (selectionMode) {
				this.collectionActivity.setBackPressHandler(null);
				setSelectionMode(false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_collection_notes, container,
				false);
		setupViews();
		registerEventListener();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterEventListener();
	}

	/**
	 * The new thread only posts back; loadNotes, the adapter refresh and clearing refreshing all
	 * run on the UI thread, in that order.
	 */
	private synchronized void  reloadNotesAsync(final boolean refresh) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				collectionActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadNotes(refresh);
						refreshAdapter();
						refreshing = false;
					}
				});
			}
		});
		t.start();
	}

	void setupViews() {
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srlRefreshNote);
		refreshLayout.setColorSchemeResources(R.color.primary,
				R.color.custom_pop_up_bg, R.color.dark_green);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The swipe layout stays disabled until loadNotes(true) sees the spinner still
				// running and re-enables it.
				refreshLayout.setEnabled(false);
				if (!refreshing) {
					refreshing = true;
					reloadNotesAsync(true);
				}
			}
		});
		notesList = (ListView) rootView.findViewById(R.id.lvNotes);
		// The first load syncs note files synchronously so the adapter starts with data.
		loadNotes(true);
		// Only the first key is used; the custom adapter reads the three view ids by index as
		// text, timestamp and top view.
		notesAdapter = new NotesAdapter(getActivity(), notesData,
				R.layout.notes_list_item, new String[] { "KEY_DATA" },
				new int[] { R.id.tvNotesText, R.id.tvNotesTimestamp, R.id.vTop });
		notesList.setAdapter(notesAdapter);
		notesList.setOnItemClickListener(this);
		addButton = (ImageView) rootView.findViewById(R.id.ivAddNotes);

		// In pick mode there is no add button and no long press, so selection mode cannot start.
		if (collectionActivity.isPickMode) {
			setAddButtonVisible(false);

		} else {
			notesList.setOnItemLongClickListener(this);
			addButton.setOnClickListener(this);
		}
		updateEmptyView();
	}

	private void updateEmptyView() {
		if (notesData == null || notesData.size() == 0) {
            rootView.findViewById(R.id.llEmptyList).setVisibility(View.VISIBLE);
            TextView emptyTextView = (TextView) rootView.findViewById(R.id.tvNoNotes);
            ProgressBar loadingView = (ProgressBar) rootView.findViewById(R.id.ivLoadingList);
            // With no notes, a spinner shows until the IS_COLLECTION_DOCS_DOWNLOADED preference is
            // true; after that the empty message shows.
            if (!Preferences.getInstance().getBoolean("IS_COLLECTION_DOCS_DOWNLOADED", false)) {
                loadingView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
                emptyTextView.setText(R.string.msg_no_coll_note_added);
            }
        } else
			rootView.findViewById(R.id.llEmptyList).setVisibility(View.GONE);
	}

	private void loadNotes(boolean refresh) {
		// notesData is cleared and rebuilt from the controller's list, so it mirrors that list
		// index for index.
		notesData.clear();
		if (refresh)
			CollectionController.getInstance().syncNoteFiles();
		else
			CollectionController.getInstance().loadNotesCollection();
		for (NotesCollectionItem item : CollectionController.getInstance().getNotesList()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("KEY_DATA", item);
			notesData.add(map);
		}
		if (refresh) {
			// Only a pull leaves the spinner running with the layout disabled, so this stops that
			// spinner without touching other states.
			if (refreshLayout.isRefreshing() && !refreshLayout.isEnabled()) {
				refreshLayout.setRefreshing(false);
				refreshLayout.setEnabled(true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
		if (this.collectionActivity.isPickMode) {
			HashMap<String, Object> noteData= notesData.get(position);
			NotesCollectionItem item = (NotesCollectionItem) noteData.get("KEY_DATA");
			Intent data = new Intent();
			data.putExtra("EXTRA_IS_TEXT", item.getNoteText());
			collectionActivity.setResult(Activity.RESULT_OK, data);
			collectionActivity.finish();
		} else if (selectionMode) {
			// In multiple-choice mode the ListView has already toggled this row's check, so the
			// count and positions are read after the change.
			checkedCount = notesList.getCheckedItemCount();
			updateOptionButtons();
			checkedPositions = notesList.getCheckedItemPositions();
		} else {
			HashMap<String, Object> noteData= notesData.get(position);
			NotesCollectionItem item = (NotesCollectionItem) noteData.get("KEY_DATA");
			(new ConfirmationDialog(getActivity(), 0, item.getNoteText(),
					null, true, null)).show();
            // Outside selection the list is in single-choice mode; clearing keeps the tapped row
            // from staying checked.
            notesList.clearChoices();
            refreshAdapter();
        }
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!selectionMode) {
			// The menu views must be looked up before setSelectionMode, whose setMenuVisible uses
			// them.
			initMenuOptions();
			setSelectionMode(true);
			// The row is checked after setSelectionMode, which clears all choices and switches to
			// multiple choice.
			notesList.setItemChecked(position, true);
			checkedCount = notesList.getCheckedItemCount();
			updateOptionButtons();
			checkedPositions = notesList.getCheckedItemPositions();
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void onClick(View v) {
		int clickedId = v.getId();
		switch (clickedId) {
		case R.id.ivAddNotes:
			openNoteDialog(null);
			break;

		case R.id.rlOptionEdit:
 			int pos = -1;
			// Scanning from the end to the start leaves pos at the lowest checked position; e.g.
			// {2:true, 5:false} gives 2.
			for (int i = checkedPositions.size() - 1; i >= 0; i--) {
				int postion = checkedPositions.keyAt(i);
				if (checkedPositions.get(postion))
					pos = checkedPositions.keyAt(i);
			}
			HashMap<String, Object> noteData = (HashMap<String, Object>) notesAdapter.getItem(pos);
			NotesCollectionItem item = (NotesCollectionItem) noteData.get("KEY_DATA");
			String value = item.getNoteText();
			openNoteDialog(value);
			break;

		case R.id.rlOptionDelete:
			// Deleting from the highest position down keeps lower indexes valid; with rows 1 and 3
			// checked, 3 is removed first, then 1.
			for (int i = checkedPositions.size() - 1; i >= 0; i--) {
				int postion = checkedPositions.keyAt(i);
				if (checkedPositions.get(postion)) {
					HashMap<String, Object> data = notesData.get(postion);
					NotesCollectionItem itemNote = (NotesCollectionItem) data.get("KEY_DATA");
					// The note file, the notesData entry and the controller entry are removed at
					// the same index to keep both lists aligned.
					FileHelper.deleteFile(itemNote.getFilePath());
					notesData.remove(postion);
					CollectionController.getInstance().removeNoteItem(postion);
				}
			}
			setSelectionMode(false);
			notesAdapter.notifyDataSetChanged();
			updateEmptyView();
			break;

		case R.id.btnSaveNote:
			String value1 = noteEditText.getText().toString().trim();
			// Blank input is ignored and the dialog stays open.
			if (value1 != null && !value1.isEmpty()) {
				String imagePath = null;
				// In selection mode the save is an edit: the old file path is reused, the old
				// entry removed, and saveNote rewrites that path and inserts the note at the top
				// with a new timestamp.
				if (selectionMode) {
					// the note being edited is the checked one; unchecked entries stay in the array
					int position = checkedPositions.keyAt(0);
					for (int i = 0; i < checkedPositions.size(); i++) {
						if (checkedPositions.valueAt(i)) {
							position = checkedPositions.keyAt(i);
							break;
						}
					}
					HashMap<String, Object> data = notesData.get(position);
					NotesCollectionItem keyData = (NotesCollectionItem) data.get("KEY_DATA");
					imagePath = keyData.getFilePath();
					FileHelper.deleteFile(keyData.getFilePath());
					notesData.remove(position);
					CollectionController.getInstance().removeNoteItem(position);
					setSelectionMode(false);
				}
				saveNote(imagePath, value1.trim());
				notesList.clearChoices();
				noteDialog.dismiss();
			}
			break;

		case R.id.btnCancel:
			noteDialog.dismiss();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Each call builds a new dialog and replaces noteEditText, whose text the save branch of
	 * onClick reads. For an edit, the cursor is placed after the existing text.
	 */
	private void openNoteDialog(String value1) {
		noteDialog = new SoftInputDialog(getActivity());
		noteDialog.setContentView(R.layout.dlg_add_new_note);
		
		noteEditText = (EditText) noteDialog.findViewById(R.id.etNoteText);
		if (!StringUtils.isNullOrEmpty(value1)) {
			noteEditText.setText(value1);
			int pos = value1.length();
			noteEditText.setSelection(pos);
		}
		noteDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		noteDialog.findViewById(R.id.btnSaveNote).setOnClickListener(this);
		noteDialog.showAdjustResize();
	}

	void setAddButtonVisible(boolean show) {
		addButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	void setMenuVisible(boolean show) {
		shadowView.setVisibility(show ? View.VISIBLE : View.GONE);
		menuLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Edit and its separator show only for exactly one checked note; delete is disabled at zero.
	 * E.g. two checked gives no edit and delete enabled.
	 */
	void updateOptionButtons() {
		if (checkedCount == 1) {
			editButton.setVisibility(View.VISIBLE);
			separatorView.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
		}
		if (checkedCount == 0) {
			deleteButton.setEnabled(false);
		} else {
			deleteButton.setEnabled(true);
		}
	}

	/**
	 * These views belong to the host activity's layout; the listeners are bound to this fragment
	 * each time selection mode starts.
	 */
	void initMenuOptions() {
		menuLayout = (LinearLayout) collectionActivity
				.findViewById(R.id.llMenuOption);
		editButton = (Button) collectionActivity
				.findViewById(R.id.rlOptionEdit);
		editButton.setText(getString(R.string.btn_edit));
		shadowView = collectionActivity.findViewById(R.id.ivShadow);
		separatorView = collectionActivity.findViewById(R.id.ivSeparator);
		editButton.setVisibility(View.VISIBLE);
		separatorView.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(this);
		deleteButton = (Button) collectionActivity
				.findViewById(R.id.rlOptionDelete);
		deleteButton.setOnClickListener(this);
	}

	/**
	 * Choices are cleared on every switch, and the list returns to single choice when selection
	 * ends.
	 */
	void setSelectionMode(boolean state) {
		selectionMode = state;
		setMenuVisible(state);
		setAddButtonVisible(!state);
		notesList.clearChoices();
		notesList.setChoiceMode(state ? ListView.CHOICE_MODE_MULTIPLE
				: ListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * A null filePath means a new note and gets a new path in the collection folder. The text is
	 * written with the platform default charset, then inserted at index 0 in both the controller
	 * and notesData.
	 */
	private void saveNote(String filePath, String noteValue2) {
		notesAdapter.notifyDataSetInvalidated();
		if (filePath == null)
			filePath = AppStorage.buildMediaFilePath(
					AppStorage.MessageFolder.COLLECTION,
					AppStorage.MediaType.NOTE);
		FileHelper.writeBytes(filePath, noteValue2.getBytes(), false);
		NotesCollectionItem item = new NotesCollectionItem(filePath, noteValue2, DateUtils.now());
		CollectionController.getInstance().addNoteItem(0, item);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("KEY_DATA", item);
		notesData.add(0, data);
		notesList.smoothScrollToPosition(0);
		notesAdapter.notifyDataSetChanged();
		updateEmptyView();
	}

	private class NotesAdapter extends SimpleAdapter {
		private Context context;
		private int layoutRes;
		private String[] fromKeys;
		private List<? extends Map<String, ?>> items;
		private int[] toIds;

		public NotesAdapter(Context context,
				List<? extends Map<String, ?>> items, int layoutRes,
				String[] from, int[] to) {
			super(context, items, layoutRes, from, to);
			this.context = context;
			this.items = items;
			this.layoutRes = layoutRes;
			fromKeys = from;
			toIds = to;
		}

		/**
		 * Row views are recycled with a ViewHolder; the first row hides its top view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(layoutRes, parent, false);
				viewHolder.textView = (TextView) convertView
						.findViewById(toIds[0]);
				viewHolder.timestampView = (TextView) convertView
						.findViewById(toIds[1]);
				viewHolder.topView = (View) convertView.findViewById(toIds[2]);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (!items.isEmpty()) {
				if ((position == 0)) {
					viewHolder.topView.setVisibility(View.GONE);
				}
				NotesCollectionItem item = (NotesCollectionItem) items
						.get(position).get(fromKeys[0]);
				viewHolder.textView.setText(item.getNoteText());
				viewHolder.timestampView.setText(DateUtils
						.formatTimestamp(item.getTimeStamp()));
			}

			return convertView;
		}
	}

	static class ViewHolder {
		private TextView textView;
		private TextView timestampView;
		private View topView;
	}

	private void refreshAdapter() {
		notesAdapter.notifyDataSetChanged();
		updateEmptyView();
	}

	@Override
	public boolean handleBackPress() {
		boolean handled = false;
		// menuLayout is null until the first long press. Back is consumed only in selection mode;
		// otherwise false lets the activity handle it.
		if (selectionMode && menuLayout != null) {
			setSelectionMode(false);
			notesList.requestLayout();
			handled = true;
		}
		return handled;
	}

	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so events arrive only while
	 * the view exists.
	 */
	private void registerEventListener() {
		EventBus.getInstance().forCode(8)
				.register(this, 1000);
	}

	private void unregisterEventListener() {
		EventBus.getInstance().forCode(8)
				.unregister(this);
	}

	@Override
	public int eventNotify(int type, final Object data) {
		int status = 2;
		switch (type) {
		case 104:
			// data must be an Integer, or the cast throws ClassCastException. Only the value 2
			// triggers a reload, which syncs files on the UI thread.
			if (((Integer) data) == 2)
				collectionActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadNotes(true);
						refreshAdapter();
					}
				});
			break;
		default:
			// Type 104 returns 2 whether or not it reloads; every other type returns 3.
			status = 3;
			break;
		}
		return status;
	}
}

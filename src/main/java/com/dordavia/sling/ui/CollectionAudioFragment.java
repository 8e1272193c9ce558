/*
 * Shows the user's audio collection as a list where clips can be played with an in-row progress
 * bar, recorded in a panel for up to 31 seconds, named and saved or discarded, and renamed or
 * deleted in multi-select mode; in pick mode a tap sends the clip as an audio message instead.
 * Rows come from CollectionController into audioData, which the adapter renders, and every insert
 * or removal is applied to both lists at the same index so they stay aligned. Playback state lives
 * in the playing and mediaActive flags, which clicks and EventBus messages delivered to
 * eventNotify both update, while a main-thread Handler polls player progress every 500 ms. Hiding
 * the tab, back presses, onStop and onDestroy all lead through the same discard steps, so a take
 * that was never saved has its file deleted.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.Gravity;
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
import android.widget.Toast;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.CollectionController;
import com.dordavia.sling.database.SessionStore;
import com.dordavia.sling.media.MediaPlayerComponent;
import com.dordavia.sling.media.MediaUtils;
import com.dordavia.sling.model.AudioCollectionItem;
import com.dordavia.sling.model.Session;
import com.dordavia.sling.ui.utils.ChatActionFactory;
import com.dordavia.sling.ui.utils.views.Button;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.FileHelper;
import com.dordavia.sling.util.ImageUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The fragment is itself the listener for views, dialog buttons, list rows, bus events and the
 * activity's back key, so most user actions land in the single onClick switch keyed by view id.
 */
public class CollectionAudioFragment extends DialogHostFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EventListener, BaseActivity.BackPressHandler {

    /**
     * Set in onAttach by a cast, so the host activity must be a ScrCollection or attaching throws
     * ClassCastException.
     */
    private ScrCollection activity;
    private Button editOption;
    private Button deleteOption;
    private ImageView recordButton;
    private ImageView stopButton;
    private LinearLayout recordingLayout;
    /**
     * This same list instance is passed to the adapter, so it is only cleared and edited in place
     * and never reassigned; index i matches item i of CollectionController's audio list.
     */
    private ArrayList<HashMap<String, Object>> audioData = new ArrayList<HashMap<String, Object>>();
    /**
     * True while the recording panel is shown, both during capture and while a finished take is
     * being reviewed.
     */
    private boolean recordingMode = false; // recording/playing
    private ListView audioList;
    private View rootView;
    private AudioListAdapter audioAdapter;
    /**
     * True only while the recorder is capturing; recordingMode can be true while this is false.
     */
    private boolean isRecording;
    /**
     * Path that play, save, rename and discard act on: the take under review, the clip chosen for
     * playback, or the clip being renamed.
     */
    private String currentFilePath;
    private CountDownTimer recordTimer;
    /**
     * Written by RecordTimer.onTick during capture and by showRenameDialog for an existing clip;
     * createRecordingItem stores it in the new item.
     */
    private long recordedDuration;     // recorded duration, in millisec
    /**
     * Follows the play/pause toggle; in recording mode it is also set when message 5 reports
     * playback started.
     */
    private boolean playing = false;
    private EditText audioNameInput;
    /**
     * Driven by eventNotify: set on message 5 and cleared on 3 and 4; isBusy treats either flag as
     * active playback.
     */
    private boolean mediaActive = false; // media playing
    private LinearLayout menuLayout;
    private View shadowView;
    private View separatorView;
    /**
     * Non-null only while progress polling runs; startProgressUpdates checks it so that only one
     * polling loop exists.
     */
    private Handler handler;
    private SoftInputDialog renameDialog;
    private SoftInputDialog discardDialog;
    /**
     * Re-posts itself every 500 ms until stopProgressUpdates nulls the handler, which makes the
     * null check end the loop.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (handler != null) {
                handler.postDelayed(progressUpdater, 500);
            }
        }
    };
    private boolean recordingSaved = false; // true once the current recording was added to the list.
    /**
     * True while rows can be multi-checked for edit or delete; the bottom menu is shown and the
     * record button hidden.
     */
    private boolean selectionMode = false;
    private int checkedCount = 0;
    /**
     * Checked-row snapshot read by the Delete and Edit handlers; cleared by setSelectionMode and
     * read again from the list afterwards.
     */
    private SparseBooleanArray checkedPositions = null;
    /**
     * The row map that addRecordingToList inserts; built by createRecordingItem, or set to the
     * existing row by showRenameDialog.
     */
    private HashMap<String, Object> pendingItem = new HashMap<String, Object>();

    /**
     * Guards against overlapping reloads: set before reloadAudioList and cleared when its UI work
     * finishes.
     */
    private boolean loading = false;

    private SwipeRefreshLayout refreshLayout;

    public static Fragment newInstance() {
        Fragment frg = new CollectionAudioFragment();
        return frg;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for host calls such as setBackPressHandler, isPickMode, sessionId and
        // runOnUiThread.
        this.activity = (ScrCollection) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_collection_audio, container, false);

        // Views and the adapter must exist before the subscription, because events can refresh the
        // adapter.
        initViews();
        // Subscribes to bus event 8 for as long as the view lives; onDestroyView removes it.
        registerRecordingListener();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops both subscriptions so a destroyed view no longer receives bus events.
        unregisterMediaListener();
        unregisterRecordingListener();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // On show it takes over BACK, logs the tab, and reloads the list unless a reload is
        // already running; on hide it deletes any unsaved take, stops playback and leaves
        // selection mode.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            /*Provide Activity a listener for controlling BACK press. */
            activity.setBackPressHandler(this);

            AnalyticsManager.getInstance().trackEvent(
                    new TrackingEvent.Builder("Collections",
                            "ACTION_TAB_SELECTED", getString(R.string.anl_audio_tab_selected))
                            .build());

            // The flag stops repeated tab switches from queueing several reloads at once.
            if (!loading) {
                loading = true;
                reloadAudioList(false);
            }
        } else {
            // Same steps as discardIfUnsaved: an unsaved take is deleted when the tab is left.
            if (recordingMode && recordingLayout != null) {
                if (!isRecording) {
                    /* Not recording but recording layout ready with an unsaved audio to be discarded... */
                    if (playing) {
                        /* - Stop if playing */
                        setPlayPauseSelected(false);
                        stopAudio();
                    }
                    /* - Exit recording layout */
                    setRecordingMode(false);
                    // The stop button may have been disabled when the timer ran out, so it is
                    // enabled again for the next time the panel opens.
                    stopButton.setEnabled(true);

                    /* - Delete unsaved media file */
                    FileHelper.deleteFile(currentFilePath);
                    currentFilePath = null;
                    UiUtils.showToast(getString(R.string.dlg_msg_audio_recorded_discarded));
                } else {
                    /* Still recording... */
                    discardRecording();
                }
            } else {
                // Stops list playback so that audio does not keep playing on a hidden tab.
                if (isBusy()) {
                    /* stopAudio/ unregisterListener/ Release player */
                    stopAudio();
                    refreshAdapter();
                }

                /* if (selectionMode) - cancel selectionMode */
                if (selectionMode) {
                    // Hands BACK handling back to the activity when the menu is closed.
                    activity.setBackPressHandler((BaseActivity.BackPressHandler) null);
                    setSelectionMode(false);
                } /* endif */

            }
        }//endif isVisibleToUser

    }

    /**
     * Binds the views, loads the rows and builds the adapter; recording controls are wired only
     * outside pick mode.
     */
    void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srlRefreshAudio);
        refreshLayout.setColorSchemeResources(R.color.primary, R.color.custom_pop_up_bg, R.color.dark_green);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Disabling the layout marks the refresh as user-started; loadAudioList turns the
                // spinner off and re-enables it only in that state.
                refreshLayout.setEnabled(false);
                if (!loading) {
                    loading = true;
                    reloadAudioList(true);
                }
            }
        });

        recordButton = (ImageView) rootView.findViewById(R.id.ivRecordAudio);
        stopButton = (ImageView) rootView.findViewById(R.id.ivStopBtn);

        audioList = (ListView) rootView.findViewById(R.id.lvAudio);

        // refreshLayout must already be assigned, because loadAudioList reads it when sync is
        // true.
        loadAudioList(true);

        // Only the first id array entry is used as a key; getView reads the id array by fixed
        // index: 0 name, 1 timestamp, 2 play button, 3 progress bar, 4 elapsed time, 5 top
        // divider.
        audioAdapter = new AudioListAdapter(
                getActivity(),
                audioData,
                R.layout.audio_list_item,
                new String[]{"KEY_DATA"},
                new int[]{R.id.tvAudioName, R.id.tvAudioTimestamp, R.id.ivPlayBtn, R.id.pbPlayingAudio, R.id.tvAudioTimeElapsed, R.id.vTop}
        );

        audioList.setAdapter(audioAdapter);
        audioList.setOnItemClickListener(this);

        // Picking a clip to send is the only action in pick mode, so long-press selection and
        // recording are never wired.
        if (activity.isPickMode) {
            /* - Not allow to record at pick mode */
            setRecordButtonVisible(false);
        } else {
            audioList.setOnItemLongClickListener(this);
            recordButton.setOnClickListener(this);
        }
        updateEmptyState();
    }

    /**
     * Shows the empty panel when there are no rows: a spinner until the downloaded flag in
     * Preferences is set, and after that the no-clips message.
     */
    private void updateEmptyState() {
        // update empty view
        if (audioData == null || audioData.size() == 0) {
            View emptyLayout = rootView.findViewById(R.id.llEmptyList);
            emptyLayout.setVisibility(View.VISIBLE);
            TextView noAudioClips = (TextView) rootView.findViewById(R.id.tvNoAudioClips);
            ProgressBar loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.ivLoadingList);

            if (!Preferences.getInstance().getBoolean("IS_COLLECTION_AUDIOS_DOWNLOADED", false)) {
                loadingProgressBar.setVisibility(View.VISIBLE);
                noAudioClips.setVisibility(View.GONE);
            } else {
                loadingProgressBar.setVisibility(View.GONE);
                noAudioClips.setVisibility(View.VISIBLE);
                noAudioClips.setText(R.string.msg_no_coll_audio_added);
            }

        } else
            rootView.findViewById(R.id.llEmptyList).setVisibility(View.GONE);
    }

    /**
     * The menu and shadow views belong to the activity layout and must be looked up first by
     * initMenuOptions.
     */
    void setMenuShown(boolean visible) {
        shadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        menuLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * <p>
     * Called to update the menu options: Edit option only when exactly one item is selected, Delete option when any item is selected.
     * </p>
     */
    void updateMenuOptions() {
        // update Edit option
        if (checkedCount == 1) {
            editOption.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
        } else {
            editOption.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }

        // update Delete option
        if (checkedCount == 0)
            deleteOption.setEnabled(false);
        else
            deleteOption.setEnabled(true);
    }

    /**
     * <p>
     * Called to init the menu options.
     * </p>
     */
    void initMenuOptions() {
        // Looked up in the activity's layout rather than the fragment's; click listeners are bound
        // to this fragment again each time selection starts.
        menuLayout = (LinearLayout) activity.findViewById(R.id.llMenuOption);
        shadowView = activity.findViewById(R.id.ivShadow);

        editOption = (Button) activity.findViewById(R.id.rlOptionEdit);
        editOption.setText(getString(R.string.btn_edit_title));
        editOption.setVisibility(View.VISIBLE);
        editOption.setOnClickListener(this);
        separatorView = activity.findViewById(R.id.ivSeparator);
        separatorView.setVisibility(View.VISIBLE);

        deleteOption = (Button) activity.findViewById(R.id.rlOptionDelete);
        deleteOption.setOnClickListener(this);
    }

    /**
     * <p>
     * Turns the multiple selection mode on or off.
     * </p>
     */
    void setSelectionMode(boolean enable) {
        // Exiting also clears the checked snapshot and all list choices, so the next selection
        // starts empty.
        selectionMode = enable;
        setMenuShown(selectionMode);
        setRecordButtonVisible(!enable);
        checkedPositions = null;
        audioList.clearChoices();
        // Multiple choice lets long-press selection check several rows; single choice is used
        // otherwise.
        audioList.setChoiceMode(enable ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * When sync is true the controller runs syncAudioFiles, otherwise loadAudioCollection; its
     * list is then copied into audioData, one map per item under KEY_DATA.
     */
    private void loadAudioList(boolean sync) {
        // Cleared in place because the adapter holds this same list instance.
        audioData.clear();
        if (sync) {
            CollectionController.getInstance().syncAudioFiles();
        } else
            CollectionController.getInstance().loadAudioCollection();
        for (AudioCollectionItem audio : CollectionController.getInstance().getAudioList()) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("KEY_DATA", audio);
            audioData.add(item);
        }
        // Stops the spinner only for a refresh the swipe started, which onRefresh marked by
        // disabling the layout.
        if (sync && refreshLayout.isRefreshing() && !refreshLayout.isEnabled()) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
        }
    }

    /**
     * The started thread only posts the work back with runOnUiThread, so loading and adapter
     * updates run on the UI thread.
     */
    private synchronized void reloadAudioList(final boolean sync) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadAudioList(sync);
                        refreshAdapter();
                        updateEmptyState();
                        // Cleared last, so a new reload cannot start while this one is still
                        // updating the views.
                        loading = false;
                    }
                });

            }
        }).start();
    }

    void setRecordButtonVisible(boolean visible) {
        recordButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Also assigns recordingLayout, whose non-null value the discard and back handling use to know
     * the panel was ever built.
     */
    void setRecordingLayoutVisible(boolean visible) {
        ImageView recordingLayoutBackGround = (ImageView) rootView.findViewById(R.id.ivShadowRecording);
        recordingLayout = (LinearLayout) rootView.findViewById(R.id.llAudioRecording);
        recordingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        recordingLayoutBackGround.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // A newly shown panel starts with stop active and play/save disabled until a take
            // exists.
            setStopButtonActive(true);
            setSaveButtonsEnabled(false);
            stopButton.setOnClickListener(this);
        }
    }

    /**
     * Deselecting also disables the button; only enabling is left to callers, which is why several
     * paths call setEnabled(true).
     */
    void setStopButtonActive(boolean active) {
        stopButton.setSelected(active);
        if (!active)
            stopButton.setEnabled(false);
    }

    void setPlayPauseSelected(boolean selected) {
        ImageView playPauseButton = (ImageView) rootView.findViewById(R.id.ivPlayPauseBtn);
        playPauseButton.setSelected(selected);
    }

    /**
     * Listeners are attached only on enable; a disabled ImageView does not deliver clicks anyway.
     */
    void setSaveButtonsEnabled(boolean enable) {
        ImageView playPauseButton = (ImageView) rootView.findViewById(R.id.ivPlayPauseBtn);
        playPauseButton.setEnabled(enable);

        ImageView save = (ImageView) rootView.findViewById(R.id.ivAudioSaveBtn);
        save.setEnabled(enable);

        if (enable) {
            playPauseButton.setOnClickListener(this);
            save.setOnClickListener(this);
        }
    }

    /**
     * Position -1 opens the dialog for the current take; any other position preloads that row's
     * name, path, duration and map so the save handler can rebuild the item.
     */
    private void showRenameDialog(int position) {
        renameDialog = new SoftInputDialog(getActivity());
        renameDialog.setContentView(R.layout.dlg_save_audio);

        TextView title = (TextView) renameDialog.findViewById(R.id.tvSaveAudio);
        audioNameInput = (EditText) renameDialog.findViewById(R.id.etAudioName);
        Button save = (Button) renameDialog.findViewById(R.id.btnSaveAudio);

        // selectAll selects the old name so that typing replaces it.
        if (position != -1) {
            title.setText(getString(R.string.btn_edit_title));
            pendingItem = (HashMap<String, Object>) audioAdapter.getItem(position);
            AudioCollectionItem item = (AudioCollectionItem) pendingItem.get("KEY_DATA");
            String currentName = item.getFileName();
            currentFilePath = item.getFilePath();
            recordedDuration = item.getDuration();
            audioNameInput.setText(currentName);
            audioNameInput.selectAll();
        } else {
            title.setText(getString(R.string.dlg_audio_save_title));
        }

        // The save handler reads this tag to tell a new take (-1) from a rename.
        save.setTag(position);

        renameDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
        save.setOnClickListener(this);
        renameDialog.showAdjustResize();
    }

    private void showDiscardDialog() {
        // Its positive and negative buttons arrive in onClick as btnPositive (save) and
        // btnNegative (discard).
        discardDialog = new ConfirmationDialog(activity,
                0,
                getString(R.string.dlg_msg_do_you_want_to_discard_audio),
                getString(R.string.btn_save),
                getString(R.string.btn_discard),
                false, this);
        discardDialog.show();
    }

    /**
     * Disabling the list also makes PlayButtonListener ignore taps, because it checks
     * audioList.isEnabled().
     */
    private void setRecordingMode(boolean enable) {
        recordingMode = enable;
        setRecordingLayoutVisible(recordingMode);
        setRecordButtonVisible(!enable);
        audioList.setEnabled(!enable);
    }

    private void startRecordTimer() {
        // A 31-second countdown with 1-second ticks; onFinish stops the recorder if it is still
        // capturing.
        recordTimer = new RecordTimer(31000L, 1000L);
        recordTimer.start();
    }

    /**
     * Cancelling and nulling makes repeated calls harmless.
     */
    private void stopRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    // ===========================================================
    // < AdapterView Listeners>
    // ===========================================================
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // In pick mode a tap sends the clip, unless the file is larger than
        // ImageUtil.MAX_MEDIA_SIZE_BYTES.
        if (activity.isPickMode) {

            AudioCollectionItem item =
                    (AudioCollectionItem) audioData.get(position).get("KEY_DATA");

            // Check file size
            File indFile = new File(item.getFilePath());
            if (indFile.length() > ImageUtil.MAX_MEDIA_SIZE_BYTES) {
                activity.showFileTooLargeDialog();
            } else {
                /* - Send Audio Message  */
                getActivity().finish();
                Session cSession = SessionStore.getInstance().getSession(activity.sessionId);
                ChatActionFactory.getInstance().sendAudioMessage(activity.sessionId, item.getFilePath(), null, 2, ChatActionFactory.getFromId(cSession), ChatActionFactory.getToId(cSession));
                ChatEventDispatcher.dispatchEvent(8, 25, null);
            }
        } else {
            /* selectionMode - UpdateMenuOptions() */
            if (selectionMode) {
                // In selection mode the list has already toggled the row, so the count and
                // snapshot are read again and the menu updated.
                checkedCount = audioList.getCheckedItemCount();
                updateMenuOptions();
                checkedPositions = audioList.getCheckedItemPositions();
            } else {
                // Outside selection mode the tapped row is unchecked so no row stays highlighted.
                itemView.setActivated(false);
                audioList.setItemChecked(position, false);
            }
        }
    }

    /**
     * A long press enters selection mode with the pressed row checked; it returns true so the
     * press is consumed and no click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        /* if (!selectionMode) - enableSelectionMode() */
        if (!selectionMode) {

            // Playback is stopped before selecting so no row keeps showing progress while the menu
            // is open.
            if (isBusy()) {
                /* stopAudio/ unregisterListener/ Release player */
                stopAudio();
                refreshAdapter();
            }

            // Must run before setSelectionMode, which shows the menu views this method looks up.
            initMenuOptions();

            setSelectionMode(true);
            // Read after setSelectionMode, which cleared the snapshot.
            checkedPositions = audioList.getCheckedItemPositions();
            audioList.setItemChecked(position, true);
            view.setActivated(true);
            checkedCount = audioList.getCheckedItemCount();
            updateMenuOptions();
        } /* endif */
        return true;
    }
    // ===========================================================
    // </AdapterView Listeners>
    // ===========================================================

    @Override
    public void onClick(View v) {
        // Handles the record panel, the selection menu, the rename dialog and the discard dialog,
        // all keyed by view id.
        switch (v.getId()) {
            case R.id.ivRecordAudio:
                // The isRecording check prevents a second start while capture is running.
                if (!isRecording) {

                    if (isBusy()) {
                        stopAudio();
                        refreshAdapter();
                    }
                    setRecordingMode(true);
                    isRecording = true;
                    startRecordTimer();
                    // Subscribes to bus event 2 before capture starts.
                    registerRecordingListener2();
                    MediaUtils.getInstance().startRecording(false);
                }
                break;
            // The stop button toggles: while recording it ends the take; otherwise it starts a new
            // take, first saving any unsaved previous one under a generated name.
            case R.id.ivStopBtn:
                if (isRecording) {
                    /* Recording stopped manually... */
                    isRecording = false;
                    stopRecordTimer();
                    // stopRecording returns the recorded file's path, which becomes the take under
                    // review.
                    currentFilePath = MediaUtils.getInstance().stopRecording();
                    recordingSaved = false;

                } else {
                    /* Prepare recording... */
                    if (playing) {
                        stopAudio();
                        setPlayPauseSelected(false);
                    }

                    // A take that was never saved is kept, not overwritten: it is renamed to a
                    // generated name and put at the top of the list.
                    if (!recordingSaved && currentFilePath != null) {
                        /* Keep the previous recording under a default name before recording again */
                        String saveLabel = AppStorage.buildMediaFileName(AppStorage.MediaType.AUDIO);
                        currentFilePath = FileHelper.renameKeepingExtension(currentFilePath, saveLabel);
                        // When the rename returns null, the take is not added to the list.
                        if (currentFilePath != null) {
                            createRecordingItem();
                            addRecordingToList();
                            recordingSaved = true;
                        }
                    }

                    isRecording = true;
                    startRecordTimer();
                    MediaUtils.getInstance().startRecording(false);
                } //endif (isRecording)

                //==== UI Manipulating...
                setStopButtonActive(isRecording);
                setSaveButtonsEnabled(!isRecording);
                break;
            // togglePlayback flips playing, and the button follows that new value.
            case R.id.ivPlayPauseBtn:
                togglePlayback();
                setPlayPauseSelected(playing);
                break;
            case R.id.ivAudioSaveBtn:
                if (playing) {
                    stopAudio();
                    setPlayPauseSelected(false);
                }
                // -1 asks for a name for the current take rather than renaming a row.
                showRenameDialog(-1);
                break;
            case R.id.rlOptionDelete:
                /* stopAudio/ unregisterListener/ Release player */
                if (isBusy()) {
                    stopAudio();
                    refreshAdapter();
                }

                // Walks checked keys from highest to lowest so removals don't shift rows still to
                // be removed; checked {1,4} removes 4 then 1, whereas ascending order would turn 4
                // into 3 after removing 1.
                for (int i = checkedPositions.size() - 1; i >= 0; i--) {
                    int pos = checkedPositions.keyAt(i);
                    if (checkedPositions.get(pos)) {
                        FileHelper.deleteFile(((AudioCollectionItem) audioData.get(pos).get("KEY_DATA")).getFilePath());
                        audioData.remove(pos);
                        // Removes at the same index as audioData so both lists stay aligned.
                        CollectionController.getInstance().removeAudioItem(pos);
                    }
                }

                setSelectionMode(false);
                audioAdapter.notifyDataSetChanged();
                updateEmptyState();
                break;
            case R.id.rlOptionEdit:

                /* stopAudio/ unregisterListener/ Release player */
                if (isBusy()) {
                    stopAudio();
                    refreshAdapter();
                }

                int pos = -1;
                // The descending walk leaves pos at the lowest checked row; the Edit option is
                // shown only when exactly one row is checked.
                for (int i = checkedPositions.size() - 1; i >= 0; i--)
                    if (checkedPositions.get(checkedPositions.keyAt(i)))
                        pos = checkedPositions.keyAt(i);

                showRenameDialog(pos);

                break;
            case R.id.btnSaveAudio:
                // An empty or blank name falls back to a generated one; a name with any of the
                // characters * \ / " : ? | < > shows a toast and leaves the dialog open.
                String nameSaveTo = audioNameInput.getText().toString();

                if (nameSaveTo == null || nameSaveTo.trim().isEmpty()){
                    /* Nothing... use default name */
                    nameSaveTo = AppStorage.buildMediaFileName(AppStorage.MediaType.AUDIO);
                }else{
                    /* Verify illegal character... */
                    String pattern = "*\\/\":?|<>";
                    if(nameSaveTo.matches(".*["+ Pattern.quote(pattern)+"].*")) {
                        UiUtils.showToast(R.string.msg_alert_for_wrong_file_name_characters, Toast.LENGTH_SHORT, Gravity.CENTER);
                        break;
                    }
                }

                /*- Rename, keeping the file extension */
                currentFilePath = FileHelper.renameKeepingExtension(currentFilePath, nameSaveTo);

                /* - dismiss renameDialog */
                renameDialog.dismiss();

                /* - Position -1 means a new recording, otherwise an existing item is renamed */
                int rPos = (Integer) v.getTag();
                // For a rename the old row is removed from both lists; the rebuilt item is then
                // inserted at the top with the current time as its timestamp.
                if (rPos != -1){
                    //- Remove old info stored
                    audioData.remove(rPos);
                    CollectionController.getInstance().removeAudioItem(rPos);
                    setSelectionMode(false);
                }else{
                    // For a new take the panel is closed and the stop button enabled again for the
                    // next recording.
                    setRecordingMode(false);
                    stopButton.setEnabled(true);
                }

                // When the rename returns null the row is not re-added; for a rename the old row
                // is already gone.
                if (currentFilePath != null) {
                    recordingSaved = true;
                    createRecordingItem();
                    addRecordingToList();
                }

                break;
            case R.id.btnCancel:
                renameDialog.dismiss();
                break;
            // Choosing save on the discard prompt opens the naming dialog for the current take.
            case R.id.btnPositive:
                /* Save chosen on the discard dialog -> ask for a name */
                discardDialog.dismiss();
                showRenameDialog(-1);
                break;
            // Choosing discard deletes the take's file and closes the panel.
            case R.id.btnNegative:
                discardDialog.dismiss();

                //- Delete current media file
                FileHelper.deleteFile(currentFilePath);

                //- Prepare to record new audio
                currentFilePath = null;
                setRecordingMode(false);
                stopButton.setEnabled(true);
                break;
            default:
                break;
        }
    }

    // ===========================================================
    // < Event Listener>
    // ===========================================================
    @Override
    public int eventNotify(int msg, Object data) {
        // Returns 2 for the message ids handled below and 3 for any other.
        int cb = 2;
        switch (msg) {
            case 5: // media play started
                Logger.log(3, "FrgCollectionAudio: eventNotify(): MEDIA_PLAY_STARTED");
                mediaActive = true;
                // In recording mode the start of playback sets playing for the preview; in the
                // list it starts progress polling.
                if (recordingMode)
                    playing = true;
                else {
                    startProgressUpdates();
                }
                break;
            case 3: // media complete
                Logger.log(3, "FrgCollectionAudio: eventNotify(): MEDIA_COMPLETE");
                // Unsubscribes from event 2; playAudio subscribes again.
                stopTimerListener();
                mediaActive = false;
                if (recordingMode) {
                    playing = false;
                    setPlayPauseSelected(false);
                } else {
                    // With mediaActive now false, refreshAdapter stops polling and clears the
                    // selected row.
                    refreshAdapter();
                    updateProgress();
                }
                break;
            case 4: // media error
                Logger.log(3, "FrgCollectionAudio: eventNotify(): MEDIA_ERROR");
                stopTimerListener();
                mediaActive = false;
                if (recordingMode) {
                    setPlayPauseSelected(false);
                } else {
                    refreshAdapter();
                }
                break;

            case 78: // media play paused
                Logger.log(3, "FrgCollectionAudio: eventNotify(): MEDIA_PLAY_PAUSED");
                // Polling pauses with playback in the list; the selected row keeps its progress.
                if(!recordingMode)
                    stopProgressUpdates();
                break;
            case 104: // collections downloaded
                Logger.log(4, "FrgCollectionAudio", "eventNotify(): DOWNLOADED_COLLECTIONS");

                // data must be an Integer here, or the cast throws; only value 3 triggers a
                // reload.
                int downloadType = (Integer) data;
                if (downloadType == 3)
                {
                    Logger.log(4, "FrgCollectionAudio", "eventNotify(): DOWNLOADED_COLLECTIONS: COLLECTION_AUDIOS");
                    // Posted to the UI thread because the adapter and views may only be changed
                    // there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAudioList(true);
                            audioAdapter.notifyDataSetChanged();
                            updateEmptyState();
                        }
                    });
                }
                break;
            default:
                cb = 3;
                break;
        }
        return cb;
    }

    /**
     * When nothing is playing it also stops polling and clears the selected row, so no row shows
     * progress or a pause icon.
     */
    private void refreshAdapter() {
        if (!mediaActive) {
            stopProgressUpdates();
            audioAdapter.clearSelection();
        }

        audioAdapter.notifyDataSetChanged();
    }

    /**
     * Inserts at index 0 to match createRecordingItem's addAudioItem(0, ...), then scrolls there
     * so the new row is visible.
     */
    private void addRecordingToList() {
        audioAdapter.notifyDataSetInvalidated();
        audioData.add(0, pendingItem);
        audioList.smoothScrollToPosition(0);
        audioAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Builds the item from currentFilePath, its base name, the current time and recordedDuration;
     * adds it at the head of the controller list and wraps it in pendingItem.
     */
    private void createRecordingItem() {
        AudioCollectionItem newItem = new AudioCollectionItem(
                currentFilePath,
                FileHelper.getBaseName(currentFilePath, false),
                DateUtils.now(),
                recordedDuration
        );

        CollectionController.getInstance().addAudioItem(0, newItem);

        pendingItem = new HashMap<>();
        pendingItem.put("KEY_DATA", newItem);
    }

    /**
     * Only removes the event 2 subscription; it does not touch the record timer.
     */
    private void stopTimerListener() {
        unregisterRecordingListener();
    }

    // ===========================================================
    // < Media Events Listener >
    // ===========================================================
    private void registerRecordingListener2() {
        // Event 2 is subscribed when capture or playback starts and dropped in stopAudio and on
        // messages 3 and 4.
        EventBus.getInstance().forEvent(2).subscribe(this, 1000);
    }

    private void unregisterRecordingListener() {
        EventBus.getInstance().forEvent(2).unsubscribe(this);
    }
    // ===========================================================
    // </Media Events Listener>
    // ===========================================================

    private void registerRecordingListener() {
        // Event 8 stays subscribed from onCreateView until onDestroyView.
        EventBus.getInstance().forEvent(8).subscribe(this, 1000);
    }

    private void unregisterMediaListener() {
        EventBus.getInstance().forEvent(8).unsubscribe(this);
    }

    /**
     * Flips playing right after the pause or play call, without waiting for a player event.
     */
    private void togglePlayback() {
        if (playing) {
            pauseAudio();
            playing = false;
        } else {
            playAudio();
            playing = true;
        }
    }

    private boolean isBusy() {
        return mediaActive || playing;
    }

    /**
     * Subscribes to event 2 before playing currentFilePath.
     */
    public void playAudio() {
        registerRecordingListener2();
        MediaPlayerComponent.getInstance().play(currentFilePath);
    }

    public void pauseAudio() {
        MediaPlayerComponent.getInstance().pause();
    }

    /**
     * Clears both flags so isBusy becomes false.
     */
    public void stopAudio() {
        unregisterRecordingListener();
        MediaPlayerComponent.getInstance().stop();
        playing = false;
        mediaActive = false;
    }

    // ============= Progress updaters...
    private void startProgressUpdates() {
        // The null check keeps a second call from starting a second loop.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            handler.post(progressUpdater);
        }
    }

    /**
     * Updates only the selected row, and only while it is on screen, mapping adapter position to
     * child index: first visible 3 and selected 5 gives child 2.
     */
    public void updateProgress() {
        int first = audioList.getFirstVisiblePosition();
        int last = audioList.getLastVisiblePosition();

        if ((audioAdapter.selectedPosition >= first) && (audioAdapter.selectedPosition <= last)) {
            View theChild = audioList.getChildAt(audioAdapter.selectedPosition - first);
            ProgressBar progressBar = (ProgressBar) theChild.findViewById(R.id.pbPlayingAudio);
            TextView elapsedTv = (TextView) theChild.findViewById(R.id.tvAudioTimeElapsed);
            int duration = MediaPlayerComponent.getInstance().getDuration();
            // A zero duration sets the bar to full instead of dividing.
            if (duration != 0) {
                int pos = MediaPlayerComponent.getInstance().getCurrentPosition();
                // pos 15000 of duration 60000 gives 25; below 1% (pos 500 of 60000 gives 0)
                // nothing is updated.
                int percent = pos * 100 / duration;
                if (percent > 0) {
                    progressBar.setProgress(percent);
                    String timeElapsed = DateUtils.formatDuration((int) pos);
                    elapsedTv.setText(timeElapsed);
                }
            } else {
                progressBar.setProgress(100);
            }
        }
    }// updateProgress()

    private void stopProgressUpdates() {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            handler = null;
        }
    }

    /**
     * Returns true when the press was consumed: the recording panel discards or asks first, and
     * selection mode exits; otherwise the activity handles it.
     */
    @Override
    public boolean handleBackPress() {
        if (recordingMode && recordingLayout != null) {
            // A take still being captured is discarded without asking.
            if (isRecording) {
                discardRecording();
            } else {
                if (playing) {
                    setPlayPauseSelected(false);
                    stopAudio();
                    showDiscardDialog();
                } else {
                    showDiscardDialog();
                }
            }
            return true;
        }

        if (selectionMode && menuLayout != null) {
            setSelectionMode(false);
            // Asks the list to lay out again so rows redraw without their selection.
            audioList.requestLayout();
            return true;
        }

        return false;
    }

    /**
     * Also runs on destroy; after onStop has cleared the recording mode and stopped playback, this
     * call does nothing more.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        discardIfUnsaved();
    }

    @Override
    public void onStop() {
        super.onStop();
        discardIfUnsaved();
    }

    /**
     * An unsaved take is deleted when the fragment stops or is destroyed: a finished take in
     * review directly, one still capturing through discardRecording; any playback is stopped too.
     */
    private void discardIfUnsaved() {
        if (recordingMode && recordingLayout != null) {
            if (!isRecording) {
                /* Not recording but recording layout ready with an unsaved audio to be discarded... */
                if (playing) {
                    /* - Stop if playing */
                    setPlayPauseSelected(false);
                    stopAudio();
                }
                /* - Exit recording layout */
                setRecordingMode(false);
                stopButton.setEnabled(true);

                /* - Delete unsaved media file */
                FileHelper.deleteFile(currentFilePath);
                currentFilePath = null;
                UiUtils.showToast(getString(R.string.dlg_msg_audio_recorded_discarded));
            } else {
                /* Still recording... */
                discardRecording();
            }
        }

        // Stops list playback that may still be running after the recording steps.
        if (isBusy()) {
            /* stopAudio/ unregisterListener/ Release player */
            stopAudio();
            refreshAdapter();
        }
    }

    /**
     * Stops the timer and recorder, deletes the returned file and closes the panel, so nothing
     * from the take is kept.
     */
    private void discardRecording() {
        /* - Stop timer if running */
        stopRecordTimer();
        /* Stop recording */
        currentFilePath = MediaUtils.getInstance().stopRecording();
        /* - Delete unsaved media file */
        FileHelper.deleteFile(currentFilePath);
        currentFilePath = null;
        isRecording = false;
        /* - Exit recording layout */
        setRecordingMode(false);
        UiUtils.showToast(getString(R.string.dlg_msg_audio_recorded_discarded));
    }

    /**
     * Caches the row's subviews in the row's tag, so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        private TextView nameText;
        private TextView timestampText;
        private TextView elapsedText;
        private ImageView playButton;
        private ProgressBar progressBar;
        private View topView;
    }

    // ===========================================================
    // < AudioAdapter >
    // ===========================================================
    private class AudioListAdapter extends SimpleAdapter {
        /**
         * Adapter position of the row chosen for playback, or -1; getView and updateProgress draw
         * progress only for this row.
         */
        int selectedPosition = -1;
        private Context context;
        private List<? extends Map<String, ?>> items;
        private int layoutRes;
        private String[] fromKeys;
        private int[] toIds;

        /**
         * Constructor
         *
         * @param context  The context where the View associated with this SimpleAdapter is running
         * @param data     A List of Maps. Each entry in the List corresponds to one row in the list. The
         *                 Maps contain the data for each row, and should include all the entries specified in
         *                 "from"
         * @param resource Resource identifier of a view layout that defines the views for this list
         *                 item. The layout file should include at least those named views defined in "to"
         * @param from     A list of column names that will be added to the Map associated with each
         *                 item.
         * @param to       The views that should display column in the "from" parameter.
         */
        public AudioListAdapter(Context context, List<? extends Map<String, ?>> data,
                                int resource, String[] from, int[] to) {
            // The constructor arguments are kept because getView inflates and binds rows itself
            // rather than using SimpleAdapter's binding.
            super(context, data, resource, from, to);

            this.context = context;
            this.items = data;
            this.layoutRes = resource;
            this.fromKeys = from;
            this.toIds = to;
        }

        /**
         * setSelectedPosition
         */
        public void setSelectedPosition(int pos) {
            selectedPosition = pos;
        }

        // ============= getView()

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A recycled row reuses its holder from the tag; only new rows are inflated.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutRes, parent, false);

                viewHolder.nameText = (TextView) convertView.findViewById(toIds[0]);
                viewHolder.timestampText = (TextView) convertView.findViewById(toIds[1]);
                viewHolder.elapsedText = (TextView) convertView.findViewById(toIds[4]);
                viewHolder.playButton = (ImageView) convertView.findViewById(toIds[2]);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(toIds[3]);
                viewHolder.topView = convertView.findViewById(toIds[5]);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (!items.isEmpty()) {

                // The first row hides its top divider.
                if (position == 0) {
                    viewHolder.topView.setVisibility(View.GONE);
                }

                AudioCollectionItem audioItem = (AudioCollectionItem) items.get(position).get(fromKeys[0]);

                viewHolder.nameText.setText(audioItem.getFileName());
                viewHolder.timestampText.setText(DateUtils.formatTimestamp(audioItem.getTimeStamp()));
                // A new listener is made on each bind so it carries this row's position and path.
                viewHolder.playButton.setOnClickListener(new PlayButtonListener(position, audioItem.getFilePath(), playing));
                // The selected row shows the play state and live player progress, with the same 1%
                // rule as updateProgress; other rows show a reset bar and their stored duration.
                if (position == selectedPosition) {
                    viewHolder.playButton.setSelected(playing);
                    int duration = MediaPlayerComponent.getInstance().getDuration();
                    if (duration != 0) {
                        int pos = MediaPlayerComponent.getInstance().getCurrentPosition();
                        int percent = pos * 100 / duration;
                        if (percent > 0) {
                            viewHolder.progressBar.setProgress(percent);
                            String timeElapsed = DateUtils.formatDuration((int) pos);
                            viewHolder.elapsedText.setText(timeElapsed);
                        }
                    }
                } else {
                    viewHolder.playButton.setSelected(false);
                    viewHolder.progressBar.setProgress(0);
                    viewHolder.elapsedText.setText(DateUtils.formatDuration(audioItem.getDuration()));
                } //endif (position == selectedPosition)
            } // endif (!items.isEmpty())

            return convertView;
        }

        /**
         * -1 matches no row, so every row draws its idle state.
         */
        public void clearSelection() {
            selectedPosition = -1;
        }

        // ========================================================
        // PlayButtonListener
        // ========================================================
        private class PlayButtonListener implements View.OnClickListener {

            int position;
            String path;
            boolean playingAtBind;

            public PlayButtonListener(int position, String path, boolean playing) {
                this.position = position;
                this.path = path;
                this.playingAtBind = playing;
            }

            @Override
            public void onClick(View view) {

                // Taps are ignored while the list is disabled, which happens during recording
                // mode.
                if (audioList.isEnabled()) {
                    // Selecting another row resets playing, so the toggle starts the new path
                    // instead of pausing; row 2 playing then a tap on row 5 calls playAudio for
                    // row 5's file.
                    if (audioAdapter.selectedPosition != position) {
                        currentFilePath = path;
                        audioAdapter.setSelectedPosition(position);
                        /*- A newly selected item starts from the not-playing state */
                        playing = false;
                    } //endif (audioAdapter.selectedPosition != position)

                    //- Verify media exist
                    if (!FileHelper.fileExists(path)) {
                        UiUtils.showToast(getString(R.string.msg_file_does_not_exist));
                    } else {
                        // Rows rebind for the new selection before playback toggles.
                        audioAdapter.notifyDataSetChanged();
                        togglePlayback();
                    } //endif (media not exist)
                } //endif (audioList.isEnabled())
            }

        }
        // ========================================================
        //</PlayButtonListener>
        // ========================================================
    } // </AudioAdapter>
    // ===========================================================

    public class RecordTimer extends CountDownTimer {
        /**
         * Kept because CountDownTimer reports only time remaining; elapsed time is totalMillis
         * minus that.
         */
        long totalMillis;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link CountDownTimer#onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link CountDownTimer#onTick(long)} callbacks.
         */
        public RecordTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            totalMillis = millisInFuture;
        }

        @Override
        public void onFinish() {

            // Capture that runs out the full countdown is stopped here, leaving the take for
            // review with stop disabled and play and save enabled.
            if(isRecording){
                setStopButtonActive(false);
                setSaveButtonsEnabled(true);
                currentFilePath = MediaUtils.getInstance().stopRecording();
                isRecording = false;
                recordingSaved = false;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            TextView tvTimer = (TextView) rootView.findViewById(R.id.tvRecordTimer);
            String t = DateUtils.formatDuration((int) (totalMillis - millisUntilFinished));
            // Elapsed time is 31000 minus remaining, so 28000 remaining gives 3000 ms; the last
            // tick is the duration stored for the take.
            recordedDuration = totalMillis - millisUntilFinished;
            tvTimer.setText(t);
        }
    }

}

/*
 * Shows the current user's chat sessions in a list, newest start time first, and lets the user
 * open one or, for non-default user types, end an active one. refreshSessions reloads the shared
 * sessions field from SessionStore on resume, when the page becomes visible, and on bus events;
 * SessionsAdapter reads that same field on every redraw. Each row loads the other participant's
 * photo through a BitmapWorkerTask, which decodes the photo off the UI thread and caches it in an
 * LruCache keyed by user id. AsyncDrawable ties an ImageView to its pending task, so recycled rows
 * drop stale loads. Ending a session goes from popup menu to confirmation dialog to
 * ChatController, and endingSessionId carries the choice between those clicks.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.framework.events.EventListener;
import com.core.framework.events.EventBus;
import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.model.Session;
import com.dordavia.sling.model.UtterUser;
import com.dordavia.sling.database.SessionStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.ImageUtil;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Handles its own row clicks, end-icon and dialog button clicks, and EventBus notifications, so it
 * stays registered on the bus from onCreate to onDestroy.
 */
public class ChatsFragment extends DialogHostFragment implements View.OnClickListener, AdapterView.OnItemClickListener, EventListener {

    private View rootView;
    /**
     * Replaced as a whole by refreshSessions rather than edited in place; it stays null until a
     * self user name is known, and getCount then reports zero rows.
     */
    private ArrayList<Session> sessions;
    private SessionsAdapter adapter;
    /**
     * Keyed by user id, not by photo path; it is created in setupList, so no profile load may
     * start before onCreateView has run.
     */
    private LruCache<String, Bitmap> imageCache;
    private ConfirmationDialog endSessionDialog;
    /**
     * Session picked from a row's end icon, held until the confirmation dialog answers; -1 means
     * nothing is pending.
     */
    private long endingSessionId = -1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the bus listener alive while the
        // view is torn down and recreated.
        registerEvents();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_chats, container, false);

        setupList();

        return rootView;
    }

    void setupList() {
        final ListView lvMyChats = (ListView) rootView.findViewById(R.id.lvMyChats);
        // Loads the sessions before the adapter is attached, so the first getCount already sees
        // the data.
        refreshSessions();
        adapter = new SessionsAdapter();
        imageCache = UiUtils.createBitmapCache();
        lvMyChats.setAdapter(adapter);

        ((TextView) rootView.findViewById(R.id.tvEmptyListTitle)).setText(getString(R.string.msg_no_chats_text));

        View emptyView = rootView.findViewById(R.id.llEmptyChatsList);
        // ListView shows this container instead of rows whenever getCount returns 0.
        lvMyChats.setEmptyView(emptyView);

        // get the views in the empty view container
        final TextView emptyTitle = (TextView) emptyView.findViewById(R.id.tvEmptyListTitle);
        final TextView emptySubTitle = (TextView) emptyView.findViewById(R.id.tvEmptyListSubTitle);

        // Both branches hide the title, so the user type only decides which subtitle text appears.
        if (UtterApp.isDefaultUserType) {
            // if the logged in user is student, show an empty message
            emptyTitle.setVisibility(View.GONE);
            emptySubTitle.setText(R.string.msg_empty_chats_list);
        } else {
            emptyTitle.setVisibility(View.GONE);
            emptySubTitle.setText(R.string.msg_empty_chats_list_tutor);
        }

        lvMyChats.setOnItemClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads only on becoming visible, so a hidden page skips the store query; the adapter
        // must already exist when this runs.
        if (isVisibleToUser) {
            refreshSessions();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsManager.getInstance().trackScreen(getActivity(), "FrgChats", new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_live_sessions)).build());

        // refresh the sessions list
        refreshSessions();
        adapter.notifyDataSetChanged();
    }

    private void refreshSessions() {
        // Without a self user name the previous list is kept, which may still be null; the check
        // below then skips sorting.
        if (UtterUserStore.getInstance().getSelfUserName() != null) {
            sessions = SessionStore.getInstance().getSessionsByUser(ChatController.getInstance().getCurrentUserId());
        }
        if (sessions != null) {
            sortSessions(sessions);
        }
    }

    private void registerEvents() {
        // Both subscriptions pass 1000 as the bus's second argument; the event types that arrive
        // are sorted out case by case in eventNotify.
        EventBus.getInstance().getEvent(6).addListener(this, 1000);
        EventBus.getInstance().getEvent(8).addListener(this, 1000);
    }

    private void unregisterEvents() {
        EventBus.getInstance().getEvent(6).removeListener(this);
        EventBus.getInstance().getEvent(8).removeListener(this);
    }

    /**
     * Sorts in place by start time, newest first, because compareTo is called on rhs: start times
     * 100 and 250 end up ordered 250, 100.
     */
    private void sortSessions(List<Session> sessions) {
        Collections.sort(sessions, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareSessions((Session) lhs, (Session) rhs);
            }

            public int compareSessions(Session lhs, Session rhs) {
                return Long.valueOf(rhs.getSessionStartTime()).compareTo(Long.valueOf(lhs.getSessionStartTime()));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes the same sessions list the adapter drew, so that list must
        // not be replaced without also calling notifyDataSetChanged.
        Intent intent = new Intent(getActivity(), ScrChatConversation.class);
        intent.setData(Uri.parse("LAUNCHED_FROM_MY_CHATS"));

        Session session = sessions.get(position);

        Bundle extras = new Bundle();
        extras.putLong("session_id", session.getSessionId());
        extras.putBoolean("isActive", session.isActive());
        // Passes the other participant's photo path, the tutor's for default user types and the
        // student's otherwise; it stays null if that user is not in the store.
        String profilePicPath = null;
        if (UtterApp.isDefaultUserType) {
            UtterUser tutor = UtterUserStore.getInstance().getUser(session.getTutorId());
            if (tutor != null)
                profilePicPath = tutor.getProfilePhotoPath();
        } else {
            UtterUser student = UtterUserStore.getInstance().getUser(session.getStudentId());
            if (student != null)
                profilePicPath = student.getProfilePhotoPath();
        }
        extras.putString("profilePicPath", profilePicPath);
        intent.putExtras(extras);

        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivEndSession:
                // show pop up for end session
                PopupMenu popup = new PopupMenu(getContext(), v);
                popup.getMenu().add(0, R.id.chats_list_screen_end_session, 0, R.string.str_end_chat);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        endSessionDialog = new ConfirmationDialog(getActivity(), 101, getContext().getString(R.string.dlg_msg_end_chat_manually_cnf), getString(R.string.yes_cap), getString(R.string.no_cap), true, ChatsFragment.this);
                        endSessionDialog.show();
                        return true;
                    }
                });
                popup.show();
                // store the session ID to identify which session has to be ended later
                endingSessionId = (long) v.getTag();
                break;

            case R.id.btnPositive:
                endSessionDialog.dismiss();
                // Reset to -1 after every answer, so an id from an earlier popup cannot end a
                // second session.
                if (endingSessionId != -1) {
                    ChatController.getInstance().terminateSession(SessionStore.getInstance().getSession(endingSessionId), true, false);
                } else {
                    Logger.log(Log.ERROR, "FrgChats", "invalid endingSessionEnd");
                }
                endingSessionId = -1;
                break;
        }
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        switch (eventType) {
            // Posted to the UI thread because adapter changes must happen there; this case ignores
            // the event data.
            case 72:
                Logger.log(Log.DEBUG, "FrgChats", "eventNotify(): CHAT_SESSION_ENDED_SUCCESS_LOCALLY");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSessions();
                        adapter.notifyDataSetChanged();
                    }
                });
                return 2;

            // The data carries a user id; removing that cache entry makes the next getView decode
            // the photo again.
            case 103:
                Logger.log(Log.DEBUG, "FrgChats", "eventNotify(): REFRESH_USER_PROFILE_PIC");
                final String userId = (String) data;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imageCache != null)
                            imageCache.remove(userId);
                        adapter.notifyDataSetChanged();
                    }
                });
                return 2;

            default:
                // Any other event type gets 3 back instead of the 2 returned by the handled cases.
                return 3;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().stopScreen(getActivity(), "FrgChats");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterEvents();
    }

    /**
     * Stored as the row view's tag, so a recycled row reaches its child views without repeated
     * findViewById calls.
     */
    public static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView trendingTopic;
        TextView dateTime;
        ImageView endSessionIcon;
    }

    /*------ Profile image loading code ------- */

    // offLoading area to cache images
    public void cacheBitmap(final String userId, Bitmap bitmap) {
        // Keeps the first bitmap stored for an id, so a later decode for the same id is dropped.
        if (getCachedBitmap(userId) == null) {
            imageCache.put(userId, bitmap);
        }
    }

    /**
     * The argument is a user id, matching the keys that cacheBitmap puts.
     */
    public Bitmap getCachedBitmap(final String url) {
        return imageCache.get(url);
    }

    public void loadProfilePic(final int position, final String userId, final String photoPath, final ImageView ivProfilePic) {
        // Starts nothing when this view is already loading for the same position.
        if (cancelPreviousLoad(position, ivProfilePic)) {
            BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(userId, photoPath, ivProfilePic);
            // Wraps the view's current bitmap, so the old image stays visible while the task runs
            // and the view carries a link to that task; the cast expects the view to already hold
            // a BitmapDrawable.
            AsyncDrawable drawable = new AsyncDrawable(getResources(), ((BitmapDrawable) ivProfilePic.getDrawable()).getBitmap(), bitmapWorkerTask);
            ivProfilePic.setImageDrawable(drawable);
            bitmapWorkerTask.execute(position);
        }
    }

    /**
     * Helps in checking whether an ongoing task needs to be cancelled or not
     */
    public static boolean cancelPreviousLoad(final int position, final ImageView imaageView) {
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imaageView);

        if (bitmapWorkerTask != null) {
            final int prevPostion = bitmapWorkerTask.position;
            // position is set only once the background work starts, so a task still at -1 is
            // cancelled too; a view recycled from row 2 to row 7 cancels row 2's task and returns
            // true.
            if (prevPostion == -1 || prevPostion != position) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the task that is being executed in the background
     */
    private static BitmapWorkerTask getBitmapWorkerTask(final ImageView imageView) {
        // A null view, or one not showing an AsyncDrawable, yields null, which cancelPreviousLoad
        // treats as nothing to cancel.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable does not keep a task alive; once the task is collected,
         * getBitmapWorkerTask returns null.
         */
        private final WeakReference<BitmapWorkerTask> taskRef;

        public AsyncDrawable(Resources resources, Bitmap bitmap, BitmapWorkerTask task) {
            super(resources, bitmap);
            taskRef = new WeakReference<>(task);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return taskRef.get();
        }
    }

    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * Weak, so a pending task does not keep a discarded row view in memory.
         */
        private final WeakReference<ImageView> imageViewRef;
        String userId;
        String photoPath;
        /**
         * Stays -1 until loadBitmap runs on the background thread; cancelPreviousLoad reads it
         * from the UI thread.
         */
        int position = -1;

        public BitmapWorkerTask(String userId, String photoPath, ImageView imageView) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            this.userId = userId;
            this.photoPath = photoPath;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return loadBitmap(params);
        }

        protected Bitmap loadBitmap(Integer... params) {
            // A cache hit skips decoding; a miss decodes the file scaled to the list item width in
            // both directions and caches only a non-null result.
            Bitmap bitmap = getCachedBitmap(userId);
            position = params[0];
            if (bitmap == null) {
                int maxBitmapWidth = (int) UtterApp.appContext.getResources().getDimension(R.dimen.profile_image_chat_list_item_width);
                bitmap = ImageUtil.decodeSampledBitmap(photoPath, maxBitmapWidth, maxBitmapWidth);
                if (bitmap != null) {
                    cacheBitmap(userId, bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            setBitmap(bitmap);
        }

        protected void setBitmap(Bitmap bitmap) {
            // A cancelled result is replaced by null, so the default picture is shown instead.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewRef != null) {
                ImageView image = imageViewRef.get();
                BitmapWorkerTask workerTask = getBitmapWorkerTask(image);
                // Only the task still linked to the view's drawable may set the image, so a
                // recycled row never shows another row's photo; a null bitmap falls back to the
                // chats_profile drawable.
                if (this == workerTask && image != null) {
                    image.setImageBitmap(bitmap == null ? BitmapFactory.decodeResource(getResources(), R.drawable.chats_profile) : bitmap);
                }
            }
        }
    }

    /**
     * The adapter class for displaying the list of sessions in the chats
     */
    private class SessionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // return the size of sessions list or 0 if null
            return sessions != null ? sessions.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given; a newly inflated row gets its ViewHolder tag
            // exactly once.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.chats_list_item, parent, false);
                ViewHolder holder = new ViewHolder();

                holder.icon = (ImageView) view.findViewById(R.id.ivIcon);
                holder.name = (TextView) view.findViewById(R.id.tvName);
                holder.trendingTopic = (TextView) view.findViewById(R.id.tvTrendingTopic);
                holder.dateTime = (TextView) view.findViewById(R.id.tvDateTime);
                holder.endSessionIcon = (ImageView) view.findViewById(R.id.ivEndSession);

                view.setTag(holder);
            }

            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // Reads the shared sessions field directly, so position must lie within the size that
            // getCount last reported.
            Session session = sessions.get(position);

            UtterUser otherParticapant = null;
            if (UtterApp.isDefaultUserType) {
                otherParticapant = UtterUserStore.getInstance().getUser(session.getTutorId());
            } else {
                otherParticapant = UtterUserStore.getInstance().getUser(session.getStudentId());
            }

            // A row whose other participant is not in the store keeps whatever image its recycled
            // view last held.
            if (otherParticapant != null)
                loadProfilePic(position, otherParticapant.getId(), otherParticapant.getProfilePhotoPath(), viewHolder.icon);

            // The name comes from the tutor or student name stored on the session, not from the
            // user record fetched above.
            viewHolder.name.setText(UtterApp.isDefaultUserType ? UtterUserStore.getInstance().getDisplayName(session.getTutorName()) : UtterUserStore.getInstance().getDisplayName(session.getStudentName()));
            viewHolder.trendingTopic.setText(session.getTrendName());

            // Active rows swap the topic for an in-progress label and hide the date; inactive rows
            // show the topic and the formatted start time.
            if (session.isActive()) {
                viewHolder.trendingTopic.setText(R.string.lbl_session_in_progress);
                viewHolder.trendingTopic.setTextColor(getResources().getColor(R.color.primary));
                viewHolder.dateTime.setVisibility(View.GONE);
                // Only non-default user types get the end icon: it is shown and wired on active
                // rows, and hidden with its listener cleared on inactive ones, which matters
                // because rows are recycled.
                if (!UtterApp.isDefaultUserType) {
                    viewHolder.endSessionIcon.setVisibility(View.VISIBLE);
                    viewHolder.endSessionIcon.setTag(session.getSessionId());
                    viewHolder.endSessionIcon.setOnClickListener(ChatsFragment.this);
                }
            } else {
                viewHolder.trendingTopic.setText(session.getTrendName());
                viewHolder.trendingTopic.setTextColor(getResources().getColor(R.color.grey_4));
                viewHolder.dateTime.setVisibility(View.VISIBLE);
                showStartTime(viewHolder.dateTime, session);
                if (!UtterApp.isDefaultUserType) {
                    viewHolder.endSessionIcon.setVisibility(View.GONE);
                    viewHolder.endSessionIcon.setOnClickListener(null);
                }
            }

            return view;
        }

        private void showStartTime(final TextView tvDateTime, final Session session) {
            tvDateTime.setText(DateUtils.formatTimestamp(session.getSessionStartTime()));
        }
    }
}

/*
 * Shows the image files in the app's collection images folder as a grid of square cells, and lets
 * the user add photos with the camera or, in pick mode, choose one to send to a chat session.
 * setupViews reads the file list into imagePaths and builds the adapter. Each cell either shows a
 * cached bitmap or starts an ImageLoadTask, tied to the cell's ImageView through an AsyncDrawable
 * so that a recycled cell can cancel a stale load. A swipe refresh starts a controller cleanup and
 * subscribes to bus channel 13 until the refresh event arrives, while channel 8 stays subscribed
 * for the view's lifetime. The host activity must be a ScrCollection; its pick mode and session id
 * decide what a tap does.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.framework.logging.Logger;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.CollectionController;
import com.dordavia.sling.database.SessionStore;
import com.dordavia.sling.media.MediaUtils;
import com.dordavia.sling.model.Session;
import com.dordavia.sling.ui.utils.ChatActionFactory;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.FileHelper;
import com.dordavia.sling.util.ImageUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A fragment for collection images screen
 */
public class CollectionImagesFragment extends DialogHostFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, EventListener {


    /**
     * Set in onAttach, before onCreateView, which needs it for pick mode, the session id, the
     * content resolver and dialogs.
     */
    private ScrCollection host;
    /**
     * File path of the pending camera capture. It is saved in the instance state so
     * onActivityResult can still scan or delete the file after the fragment is recreated, and the
     * scan callback overwrites it with the scanned path.
     */
    private String imagePath = null;
    /**
     * Read once, from the controller singleton, in the constructor; only getBitmapFromPath uses
     * it.
     */
    private ContentResolver contentResolver;
    private View rootView;
    private ImageView addButton;
    private GridView gridView;
    /**
     * Backs the adapter and is replaced as a whole by loadImagePaths. Grid positions, the preview
     * index and load task positions all index into it, so a reload changes what a pending position
     * points to.
     */
    private ArrayList<String> imagePaths;
    /**
     * Set by the scan callback; when it is null the media store did not register the file and no
     * refresh runs.
     */
    private Uri scannedUri;
    private ImageGridAdapter gridAdapter;
    //LRU Cache for bitmaps
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * Disabled while a refresh runs; it is re-enabled by the refresh event or when the tab is
     * hidden.
     */
    private SwipeRefreshLayout refreshLayout;

    public static Fragment newInstance() {

        return new CollectionImagesFragment();
    }

    /**
     * The controller singleton must already hold a content resolver when the system recreates this
     * fragment, because the constructor reads it.
     */
    public CollectionImagesFragment() {
        contentResolver = CollectionController.getInstance().contentResolver;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getString needs the fragment attached to a context, so a visible hint that arrives
        // before attach would throw.
        if (isVisibleToUser) {
            TrackingEvent te = new TrackingEvent.Builder(
                    "Collections",
                    "ACTION_TAB_SELECTED",
                    getString(R.string.anl_images_tab_selected))
                    .build();
            AnalyticsManager.getInstance().trackEvent(te);

        } else {
            // Hiding the tab ends any pending refresh subscription, so the refresh spinner is
            // reset here instead of by the refresh event.
            unsubscribeRefreshEvents();
            // Null until onCreateView has run, since the hint can arrive before the view exists.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture path so a camera result delivered after recreation refers to the
        // right file.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("EXTRA_IMAGE_PATH");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EXTRA_IMAGE_PATH", imagePath);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the hosting activity is not a ScrCollection.
        host = (ScrCollection) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_collection_images, null);

        // Views are built before subscribing, so the event handlers find the grid and refresh
        // layout in place.
        setupViews();
        subscribeEvents();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with subscribeEvents in onCreateView; the refresh channel is dropped separately on
        // hide and detach.
        unsubscribeEvents();
    }

    /**
     * Hands AppStorage.collectFiles a new empty list for the collection images folder, and
     * whatever it returns becomes the adapter's data.
     */
    private void loadImagePaths() {
        imagePaths = new ArrayList<>();
        imagePaths = AppStorage.collectFiles(AppStorage.getAppDir() + File.separator + "sling_collection"
                + File.separator + "images", imagePaths);
    }

    /**
     * The reload comes before notifying the adapter so getCount sees the new list. The null check
     * covers calls made before setupViews has built the adapter.
     */
    private void refreshImages() {
        loadImagePaths();
        if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    void setupViews() {
        //setup refresh layout
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srlRefreshGallery);
        refreshLayout.setColorSchemeResources(R.color.primary, R.color.custom_pop_up_bg, R.color.dark_green);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //start refresh
                CollectionController.getInstance().startImageCleanup();
                //disable refresh layout until data is refreshed
                refreshLayout.setEnabled(false);
                subscribeRefreshEvents();
            }
        });
        addButton = (ImageView) rootView.findViewById(R.id.ivAddImage);
        // In pick mode the add button is hidden and never gets a click listener.
        if (host.isPickMode)
            this.setAddButtonVisible(false);
        else
            addButton.setOnClickListener(this);

        gridView = (GridView) rootView.findViewById(R.id.gvImages);
        gridView.setColumnWidth(columnWidth());
        // Paths are loaded before the adapter is attached, so the first getCount already sees the
        // files.
        loadImagePaths();

        //setup grid view
        gridAdapter = new ImageGridAdapter();
        // The cache is created before setAdapter, because getView reads it on the first layout
        // pass.
        bitmapCache = UiUtils.createBitmapCache();
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        updateEmptyState();
    }

    /**
     * Splits the screen width evenly after taking out the gaps between columns and the padding on
     * both sides. Example: a 1080 px screen, an 8 px gap, 16 px padding and 3 columns give a total
     * space of 2*8 + 2*16 = 48, so (1080 - 48) / 3 = 344. The cast truncates any fraction.
     */
    private int columnWidth() {

        int screenWidth = UiUtils.getScreenSize().x;
        float cellSpace = UtterApp.appContext.getResources().getDimension(R.dimen.collection_grid_cell_vertical_space);
        float paddingLeftRight = UtterApp.appContext.getResources().getDimension(R.dimen.collection_grid_cell_padding);
        int numOfColumns = UtterApp.appContext.getResources().getInteger(R.integer.collection_grid_number_of_columns);
        float totalSpace = (numOfColumns - 1) * cellSpace + (2 * paddingLeftRight);
        int columnWidth = (int) ((screenWidth - totalSpace) / numOfColumns);
        return columnWidth;

    }

    private void updateEmptyState() {

        // A null list and an empty list are treated alike.
        if (imagePaths == null || imagePaths.size() == 0) {
            rootView.findViewById(R.id.llEmptyList).setVisibility(View.VISIBLE);
            TextView tvNoImages = (TextView) rootView.findViewById(R.id.tvNoImages);
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.ivLoadingList);
            // While the download flag is false the spinner is shown instead of the empty message;
            // once it is true the no-images text appears.
            if (!Preferences.getInstance().getBoolean("IS_COLLECTION_IMAGES_DOWNLOADED", false)) {
                //user has not yet downloaded collection images yet. So show progress indicator
                progressBar.setVisibility(View.VISIBLE);
                tvNoImages.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                tvNoImages.setVisibility(View.VISIBLE);
                tvNoImages.setText(R.string.msg_no_coll_image_added);
            }
        } else {
            rootView.findViewById(R.id.llEmptyList).setVisibility(View.GONE);
        }
    }

    private void setAddButtonVisible(boolean enabled) {
        addButton.setVisibility(enabled ? View.VISIBLE : View.GONE);

    }

    /**
     * Only the add button is handled. It makes sure the MyCollectionImages folder exists, picks a
     * new file path, remembers it in imagePath and opens the camera screen with request code 100.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivAddImage:

                Intent cameraIntent = new Intent(getActivity(), ScrCameraPreview.class);
                String path = AppStorage.getAppDir()
                        + File.separator + "sling_collection"
                        + File.separator + "images"
                        + File.separator + "MyCollectionImages";

                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The file is named by the current time in milliseconds, with no extension.
                imagePath = path + File.separator + System.currentTimeMillis();
                cameraIntent.putExtra("EXTRA_IMAGE_PATH", imagePath);
                startActivityForResult(cameraIntent, 100);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // in pick mode open caption screen, otherwise open preview screen

        if (imagePaths != null && imagePaths.size() > 0) {
            String imagePath = imagePaths.get(position);
            // The file may have been removed since the list was loaded, so existence is checked
            // before use.
            if (!new File(imagePath).exists()) {
                UiUtils.showToast(getString(R.string.msg_file_does_not_exist), 0, 17);

            } else if (host.isPickMode) {
                // In pick mode, files larger than ImageUtil.MAX_MEDIA_SIZE_BYTES get a dialog
                // instead of the caption screen.
                if (new File(imagePath).length() > ImageUtil.MAX_MEDIA_SIZE_BYTES) {
                    host.showFileTooLargeDialog();
                } else {
                    openCaptionScreen(imagePath);
                }
            } else {
                openPreview(imagePath, position);
            }
        } else {
            UiUtils.showToast(R.string.msg_file_does_not_exist, 0, 17);
        }

    }

    /**
     * The preview receives the whole path list together with the tapped index.
     */
    private void openPreview(String imagePath, int position) {
        Intent intent = new Intent(getActivity(), ScrImagePreview.class);
        intent.putStringArrayListExtra("EXTRA_IMAGES_PATHS_LIST", imagePaths);
        intent.putExtra("EXTRA_POSITION", position);
        getActivity().startActivity(intent);
    }

    /**
     * The same path is passed as both the original and the compressed image. Request code 3 is
     * handled in onActivityResult.
     */
    private void openCaptionScreen(String filePath) {
        Intent intent = new Intent(getActivity(), ScrAddCaption.class);
        intent.putExtra("EXTRA_IMAGE_PATH", filePath);
        intent.putExtra("EXTRA_COMPRESSED_IMAGE_PATH", filePath);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than OK and CANCELED are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 100:
                    //image has been captured
                    scanNewImage();

                    break;


                case 3:

                    // Assumes the caption screen returns a non-null result intent.
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        //send image to the session
                        Session session = SessionStore.getInstance().getSession(host.sessionId);
                        // Sender and receiver ids come from the session that matches the host's
                        // sessionId; the image path and caption come from the result extras.
                        ChatActionFactory.getInstance().sendImage(host.sessionId, extras.getString("EXTRA_IMAGE_PATH"), extras.getString("EXTRA_CAPTION"), 3, ChatActionFactory.getFromId(session), ChatActionFactory.getToId(session));
                        ChatEventDispatcher.dispatchEvent(8, 25, null);
                        // After sending, the whole host activity closes, not just this tab.
                        host.finish();
                    }

                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 100:
                    //delete the image
                    new File(imagePath).delete();
                    break;
            }
        }
    }

    /**
     * Scanning adds the new file to the media store, so getBitmapFromPath can find its id and the
     * grid can reload with it.
     */
    private void scanNewImage() {

        MediaScannerConnection.scanFile(UtterApp.appContext, new String[]{imagePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        imagePath = path;
                        scannedUri = uri;
                        if (scannedUri != null) {
                            // The grid and adapter work is posted to the main looper because it
                            // touches views.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The exception is caught so a failed thumbnail lookup does
                                    // not stop the grid refresh below.
                                    try {
                                        getBitmapFromPath(imagePath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    gridAdapter.notifyDataSetInvalidated();
                                    refreshImages();
                                    // Scrolls the grid back to the first cell after the reload.
                                    gridView.smoothScrollToPosition(0);
                                }
                            });

                        }

                    }
                });


    }

    /**
     * Queries the images URI for the row whose DATA column equals the path, reads that row's _ID
     * and asks the controller for the thumbnail of that id. The cursor is closed on both branches,
     * and the method returns null when there is no cursor or no matching row.
     */
    public Bitmap getBitmapFromPath(String imagePath) {
        Bitmap bitmap = null;
        String[] projection = {MediaStore.Images.Media._ID};
        Cursor cursor = contentResolver.query(CollectionController.imagesUri, projection, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{imagePath}, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                cursor.close();
                bitmap = CollectionController.getImageThumbnail(id);

            } else {
                cursor.close();
            }
        }
        return bitmap;
    }

    //subscribe for refresh events received from collection controller
    private void subscribeRefreshEvents() {
        // Held only from a swipe until the refresh event arrives, or until the tab is hidden or
        // the fragment detaches.
        EventBus.getInstance().getChannel(13).subscribe(this, 100);
    }

    private void unsubscribeRefreshEvents() {
        EventBus.getInstance().getChannel(13).unsubscribe(this);
    }

    private void subscribeEvents() {
        EventBus.getInstance().getChannel(8).subscribe(this, 1000);
    }

    private void unsubscribeEvents() {
        EventBus.getInstance().getChannel(8).unsubscribe(this);

    }

    /**
     * On the event logged as COLLECTION_IMAGE_REFRESHED it reloads on the main looper, stops the
     * spinner, re-enables swipe and drops the refresh subscription, so each swipe handles one such
     * event. On the event logged as DOWNLOADED_COLLECTIONS with data 1 it reloads on the UI
     * thread. It returns 1, 2 or 3 depending on the branch.
     */
    @Override
    public int eventNotify(int eventId, Object eventData) {
        int result = 1;

        switch (eventId) {

            case 64:
                Logger.log(4, "FrgCollectionImages", "eventNotify(): COLLECTION_IMAGE_REFRESHED");
                // refresh the image list
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshImages();
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setEnabled(true);

                        unsubscribeRefreshEvents();
                    }
                });
                break;

            case 104:

                Logger.log(4, "FrgCollectionImages", "eventNotify(): DOWNLOADED_COLLECTIONS");
                // Unboxing the event data throws if it is null or not an Integer.
                if (((int) eventData) == 1) {

                    Logger.log(4, "FrgCollectionImages", "eventNotify(): DOWNLOADED_COLLECTIONS: COLLECTION_IMAGES");
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadImagePaths();
                            refreshImages();
                        }
                    });
                }
                result = 2;
                break;

            default:
                result = 3;
                break;
        }
        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the refresh subscription so the bus stops calling a fragment with no host.
        unsubscribeRefreshEvents();
    }

    /**
     * Returns true when a new load should start: either no task is attached to the view, or the
     * attached task is for another position or has not set its position yet (-1), in which case it
     * is cancelled. Example: a recycled cell loading position 3 that is rebound to 10 has its load
     * cancelled and gets true; rebound to 3 again, it gets false and the running load is kept.
     */
    public static boolean cancelPreviousLoad(int position, ImageView imageView) {
        ImageLoadTask task = getLoadTask(imageView);
        if (task != null) {
            int bitmapData = task.position;
            if (bitmapData == -1 || bitmapData != position) {

                task.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the view is null, when its drawable is not an AsyncDrawable, or when the
     * task has already been collected.
     */
    private static ImageLoadTask getLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable downloadedDrawable = (AsyncDrawable) drawable;
                return downloadedDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * The first bitmap stored under a key is kept. This is called from load tasks on background
     * threads; android.util.LruCache synchronizes its own methods.
     */
    public void cacheBitmap(String key, Bitmap bitmap) {
        if (getCachedBitmap(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    public Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    /**
     * An inner class, so it reads the fragment's imagePaths, host and cache directly.
     */
    class ImageLoadTask extends AsyncTask<Integer, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewRef;
        /**
         * The strong reference is what the grey fallback in showBitmap paints on.
         */
        ImageView imageView;
        /**
         * Stays -1 until loadBitmap runs on the background thread, which cancelPreviousLoad treats
         * as a different position.
         */
        int position = -1;

        public ImageLoadTask(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewRef = new WeakReference<>(imageView);
            this.imageView = imageView;

        }

        @Override
        protected Bitmap doInBackground(Integer... positions) {
            return loadBitmap(positions);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            showBitmap(bitmap);
        }

        protected Bitmap loadBitmap(Integer... positions) {
            // Decode image in background.
            Bitmap bitmap = null;
            position = positions[0];
            //if images are present
            if (!(imagePaths == null || imagePaths.size() <= position)) {
                String imagePath = imagePaths.get(position);
                if (FileHelper.fileExists(imagePath)) {
                    // The column width serves as both the target width and height for decoding.
                    int screenWdith = columnWidth();

                    // Tries the media store's mini thumbnail first and falls back to decoding the
                    // file sampled down to the cell size.
                    bitmap = MediaUtils.getImageThumbnailFromMediaStore(host.getContentResolver(), imagePath, MediaStore.Images.Thumbnails.MINI_KIND);
                    if (bitmap == null) {
                        bitmap = ImageUtil.decodeSampledBitmap(imagePath, screenWdith, screenWdith);
                    }

                    if (bitmap != null) {
                        // Cached under the file path, so getView can show it on a later bind
                        // without a new task.
                        cacheBitmap(imagePath, bitmap);
                    }
                }
            }
            return bitmap;
        }


        /**
         * A cancelled task counts as having no bitmap. A bitmap is only set if this task is still
         * the one attached to the view, which skips views that were rebound in the meantime. When
         * there is no bitmap, the view gets a grey colour.
         */
        protected void showBitmap(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }


            if (imageViewRef != null && bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                final ImageLoadTask task = getLoadTask(imageView);
                if (this == task && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                imageView.setImageResource(R.color.grey_1);
            }
        }
    }

    /**
     * getItem and getItemId return fixed values; cells read imagePaths directly by position.
     */
    public class ImageGridAdapter extends BaseAdapter {
        private Context context;


        public ImageGridAdapter() {

            context = host;
        }

        @Override
        public int getCount() {

            return imagePaths == null ? 0 : imagePaths.size();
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

            // Reuses the recycled cell view when the grid supplies one and inflates a new one
            // otherwise.
            if (convertView == null) {
                convertView = ((LayoutInflater) host.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_grid_item, null);
            }

            ImageView gridImageItem = (ImageView) convertView.findViewById(R.id.ivImage);
            //set proper dimensions
            gridImageItem.getLayoutParams().width = columnWidth();
            gridImageItem.getLayoutParams().height = columnWidth();
            gridImageItem.requestLayout();
            //load image
            if (imagePaths.size() > 0) {

                String imgPath = imagePaths.get(position);

                // On a cache hit the bitmap is shown at once with no task. On a miss, a new load
                // starts only if the cell is not already loading this position.
                Bitmap bitmap = getCachedBitmap(imgPath);
                if (bitmap != null) {
                    gridImageItem.setImageBitmap(bitmap);
                } else if (cancelPreviousLoad(position, gridImageItem)) {

                    ImageLoadTask task = new ImageLoadTask(gridImageItem);
                    // The placeholder is decoded again on every cache miss.
                    Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.collection_images_placeholder);
                    AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), placeholder, task);
                    gridImageItem.setImageDrawable(asyncDrawable);
                    // AsyncTask.execute queues the task on AsyncTask's default serial executor.
                    task.execute(position);
                }

            }

            return convertView;
        }


    }

    /**
     * A placeholder drawable that lets a view lead back to its load task. The weak reference means
     * the drawable itself does not keep a finished task alive.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ImageLoadTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, ImageLoadTask bitmapWorkerTask) {
            super(res, bitmap);
            taskRef = new WeakReference<>(bitmapWorkerTask);
        }

        public ImageLoadTask getTask() {
            return taskRef.get();
        }
    }

}

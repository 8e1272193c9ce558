/*
 * Base activity that bundles fragment switching, dialog and soft-keyboard helpers, an optional
 * back-press hook and the runtime permission flow for storage, camera and audio. onCreate builds
 * six non-cancelable confirmation dialogs, a rationale dialog and a settings dialog per
 * permission, and the activity itself receives their button clicks, telling them apart by the
 * clicked button's numeric tag. Each permission follows one order: show the rationale dialog when
 * the platform says one is due, else show the settings dialog when PermissionsHelper has marked
 * the permission permanently denied, else request it. Results come back through
 * onRequestPermissionsResult, where request codes 1, 2 and 3 select the storage, camera and audio
 * handlers, which also update that persistent mark.
 */
package com.dordavia.sling.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.BotDownloadController;
import com.dordavia.sling.config.LoggerController;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.sling.util.PermissionsHelper;
import com.dordavia.utter.mm.R;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created in onCreate, so these are null before it runs; showDialog and dismissDialog skip
     * null dialogs.
     */
    public ConfirmationDialog storageRationaleDialog, storageSettingsDialog;
    public ConfirmationDialog cameraRationaleDialog, cameraSettingsDialog;
    public ConfirmationDialog audioRationaleDialog, audioSettingsDialog;
    /**
     * Optional hook that onBackPressed consults first; null means default back behaviour.
     */
    private BackPressHandler backPressHandler;
    private String logTag = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on every onCreate, so subclasses that call super.onCreate can show any permission
        // dialog right after.
        initDialogs();
    }

    /**
     * Each dialog gets a distinct number from 1111 to 1116, the same values onClick matches
     * against the clicked button's tag, plus its message from resources and this activity as click
     * listener. All are made non-cancelable by back and by outside touch, so they close only
     * through a button.
     */
    private void initDialogs() {


        cameraRationaleDialog = new ConfirmationDialog(this, 1114, getString(R.string.dlg_permissions_camera_rationale), getString(R.string.dlg_permissions_btn_positive), getString(R.string.dlg_permissions_btn_negative), false, this);
        cameraRationaleDialog.setCancelable(false);
        cameraRationaleDialog.setCanceledOnTouchOutside(false);

        cameraSettingsDialog = new ConfirmationDialog(this, 1113, getString(R.string.dlg_permissions_camera_settings), getString(R.string.dlg_permissions_btn_positive), getString(R.string.dlg_permissions_btn_negative), false, this);
        cameraSettingsDialog.setCancelable(false);
        cameraSettingsDialog.setCanceledOnTouchOutside(false);

        audioRationaleDialog = new ConfirmationDialog(this, 1115, getString(R.string.dlg_permissions_audio_record_rationale), getString(R.string.dlg_permissions_btn_positive), getString(R.string.dlg_permissions_btn_negative), false, this);
        audioRationaleDialog.setCancelable(false);
        audioRationaleDialog.setCanceledOnTouchOutside(false);

        audioSettingsDialog = new ConfirmationDialog(this, 1116, getString(R.string.dlg_permissions_audio_record_settings), getString(R.string.dlg_permissions_btn_positive), getString(R.string.dlg_permissions_btn_negative), false, this);
        audioSettingsDialog.setCancelable(false);
        audioSettingsDialog.setCanceledOnTouchOutside(false);

        storageRationaleDialog = new ConfirmationDialog(this, 1111, getString(R.string.dlg_permissions_storage_rationale), getString(R.string.dlg_permissions_btn_positive), getString(R.string.dlg_permissions_btn_negative), false, this);
        storageRationaleDialog.setCancelable(false);
        storageRationaleDialog.setCanceledOnTouchOutside(false);

        storageSettingsDialog = new ConfirmationDialog(this, 1112, getString(R.string.dlg_permissions_storage_settings), getString(R.string.dlg_permissions_btn_positive), getString(R.string.dlg_permissions_btn_negative), false, this);
        storageSettingsDialog.setCancelable(false);
        storageSettingsDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A boolean resource gates Facebook app-event logging, so builds with it off never call
        // the SDK; activate here is paired with deactivate in onPause.
        if (getResources().getBoolean(R.bool.facebook_enabled)) {
            com.facebook.appevents.AppEventsLogger.activateApp(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (getResources().getBoolean(R.bool.facebook_enabled)) {
            com.facebook.appevents.AppEventsLogger.deactivateApp(this);
        }
    }

    /**
     * Counts entries on the support fragment back stack; it is 0 when only transactions without
     * addToBackStack have run.
     */
    protected int getBackStackDepth() {
        FragmentManager fm = getSupportFragmentManager();
        return fm.getBackStackEntryCount();
    }

    protected void replaceFragment(Fragment fragment, int layoutId) {
        FragmentManager fm = getSupportFragmentManager();
        // Every back stack entry is cleared first, so the new fragment becomes the only state; the
        // replace is not added to the back stack, so back from it falls through to the activity's
        // default handling.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(layoutId, fragment);
        ft.commit();
    }

    protected void addFragment(Fragment fragment, int layoutId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Adds on top of whatever the container already holds without touching the back stack, so
        // back does not remove it and repeated calls stack fragments in the same layout.
        ft.add(layoutId, fragment);
        ft.commit();
    }

    protected void replaceFragmentWithBackStack(Fragment fragment, int layoutId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Because the transaction is on the back stack, a back press or popBackStack2 reverses
        // this replace and restores the previous fragment.
        ft.addToBackStack(null);
        ft.replace(layoutId, fragment);
        ft.commit();
    }

    protected void popBackStack2() {
        // Pops every entry, returning the container to its state before the first back-stacked
        // transaction.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showDialog(Dialog dialog) {
        // Repeated calls do nothing: a null dialog or one already showing is left alone.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDialog(Dialog dialog) {
        // Works like showDialog in reverse: only a non-null dialog that is showing gets dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void hideKeyboard() {
        // new Handler() binds to the calling thread's looper, so this needs a thread with a
        // looper, normally the UI thread; the focused view is read when the runnable runs 100 ms
        // later, not at call time.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                View view = getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                    // A view no longer attached to a window has no token, and then there is no
                    // keyboard to hide.
                    IBinder binder = view.getWindowToken();
                    if (binder != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputManager.hideSoftInputFromWindow(binder, 0);
                    }
                }
            }
        }, 100);

    }

    public void showKeyboard() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Targets whichever view holds focus 100 ms after the call, not at the moment of
                // calling.
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        // Tags 1111, 1112, 1115 and 1116 have actions here. The tag must be an Integer, because a
        // null or non-Integer tag throws on the cast.
        switch (v.getId()) {
            case R.id.btnPositive: {
                switch ((int) v.getTag()) {
                    case 1111: {
                        // Requests directly instead of going through showStoragePermissionDialog,
                        // which would show this same rationale dialog again because the platform
                        // still reports that a rationale is due.
                        requestStoragePermission();
                        dismissDialog(storageRationaleDialog);
                        break;
                    }
                    case 1112: {
                        dismissDialog(storageSettingsDialog);
                        PermissionsHelper.getInstance().openAppSettings(this);
                        // Logged only when the user opens settings from the storage dialog; the
                        // audio settings path under tag 1116 logs nothing.
                        AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Permissions", "BTN_CLICKED", getString(R.string.anl_permissions_storage_opened_settings)).build());
                        break;
                    }
                    case 1115: {
                        dismissDialog(audioRationaleDialog);
                        // Request code 3 routes the result to onAudioPermissionResult, the same
                        // code requestAudioPermission uses; requestAudioPermission is not called
                        // here because it would reopen the rationale dialog.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 3);
                        break;
                    }
                    case 1116: {
                        dismissDialog(audioSettingsDialog);
                        PermissionsHelper.getInstance().openAppSettings(this);
                        break;
                    }
                }
                break;
            }
            case R.id.btnNegative:
                // Negative buttons only close their dialog; nothing is requested or recorded.
                switch ((int) v.getTag()) {
                    case 1111: {
                        dismissDialog(storageRationaleDialog);
                        break;
                    }
                    case 1112: {
                        dismissDialog(storageSettingsDialog);
                        break;
                    }
                    case 1115: {
                        dismissDialog(audioRationaleDialog);
                        break;
                    }
                    case 1116: {
                        dismissDialog(audioSettingsDialog);
                        break;
                    }
                }
        }
    }

    public void setBackPressHandler(BackPressHandler backPressHandler) {
        this.backPressHandler = backPressHandler;
    }

    @Override
    public void onBackPressed() {
        // The handler sees the press first and returns true to consume it; false, or no handler,
        // lets the activity pop the back stack or finish as usual.
        if (backPressHandler == null || !backPressHandler.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 1, 2 and 3 come from requestStoragePermission, requestCameraPermission and the two
        // audio request paths; any other code goes to the superclass so requests made elsewhere
        // still get the default dispatch.
        switch (requestCode) {
            case 1: {
                onStoragePermissionResult(grantResults);
                break;
            }
            case 2: {
                onCameraPermissionResult(grantResults);
                break;
            }
            case 3: {
                onAudioPermissionResult(grantResults);
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * The resource ids replace the message text of the rationale or settings dialog, and -1 keeps
     * the message set in initDialogs. Both dialogs are dismissed first so at most one is on
     * screen. Trace: on a first request neither a rationale nor the mark applies, so the system
     * prompt shows at once; once the user blocks the prompt, onStoragePermissionResult sets the
     * mark and the next call opens the settings dialog.
     */
    public void showStoragePermissionDialog(int rationaleMessageResId, int settingsMessageResId) {
        dismissDialog(storageRationaleDialog);
        dismissDialog(storageSettingsDialog);
        // A rationale due for either storage permission is enough to show the rationale dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (storageRationaleDialog != null && rationaleMessageResId != -1) {
                ((TextView) storageRationaleDialog.findViewById(R.id.tvMessage)).setText(rationaleMessageResId);
            }
            showDialog(storageRationaleDialog);
        } else if (PermissionsHelper.getInstance().isStoragePermissionDeniedPermanently()) {
            if (storageSettingsDialog != null && settingsMessageResId != -1) {
                ((TextView) storageSettingsDialog.findViewById(R.id.tvMessage)).setText(settingsMessageResId);
            }
            showDialog(storageSettingsDialog);
        } else {
            requestStoragePermission();
        }
    }

    public void showDefaultStoragePermissionDialog() {
        showStoragePermissionDialog(R.string.dlg_permissions_storage_rationale, R.string.dlg_permissions_storage_settings);
    }

    public void requestStoragePermission() {
        // Request code 1 sends the result to onStoragePermissionResult.
        ActivityCompat.requestPermissions(this, PermissionsHelper.STORAGE_PERMISSIONS, 1);
    }

    /**
     * Unlike storage, the camera dialogs keep their default messages and are not dismissed before
     * showing; request code 2 routes the result to onCameraPermissionResult.
     */
    public void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showDialog(cameraRationaleDialog);
        } else if (PermissionsHelper.getInstance().isCameraPermissionDeniedPermanently()) {
            showDialog(cameraSettingsDialog);
        } else {
            ActivityCompat.requestPermissions(this, PermissionsHelper.CAMERA_PERMISSIONS, 2);
        }
    }

    /**
     * Same order as requestCameraPermission; the result comes back to onAudioPermissionResult.
     */
    public void requestAudioPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            showDialog(audioRationaleDialog);
        } else if (PermissionsHelper.getInstance().isAudioPermissionDeniedPermanently()) {
            showDialog(audioSettingsDialog);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 3);
        }
    }

    /**
     * A grant clears the permanent-denial mark. After a denial the rationale dialog reopens if a
     * rationale is due, and the settings dialog opens if the mark is already set. If neither
     * applies, the mark is set and the activity finishes, so the screen closes the first time the
     * platform stops offering a rationale.
     */
    public void onCameraPermissionResult(int[] grantResults) {
        dismissDialog(cameraRationaleDialog);
        dismissDialog(cameraSettingsDialog);
        if (PermissionsHelper.getInstance().areAllGranted(grantResults)) {
            PermissionsHelper.getInstance().setCameraPermissionDeniedPermanently(false);
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showDialog(cameraRationaleDialog);
        } else if (PermissionsHelper.getInstance().isCameraPermissionDeniedPermanently()) {
            showDialog(cameraSettingsDialog);
        } else {
            PermissionsHelper.getInstance().setCameraPermissionDeniedPermanently(true);
            finish();
        }
    }

    /**
     * Branches like the camera handler except that the activity stays open: with no rationale due,
     * the settings dialog opens only if the mark was already set, and then the mark is set either
     * way, so the next denial or requestAudioPermission call shows the settings dialog.
     */
    public void onAudioPermissionResult(int[] grantResults) {
        dismissDialog(audioRationaleDialog);
        dismissDialog(audioSettingsDialog);
        if (PermissionsHelper.getInstance().areAllGranted(grantResults)) {
            PermissionsHelper.getInstance().setAudioPermissionDeniedPermanently(false);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            showDialog(audioRationaleDialog);
        } else {
            if (PermissionsHelper.getInstance().isAudioPermissionDeniedPermanently()) {
                showDialog(audioSettingsDialog);
            }
            PermissionsHelper.getInstance().setAudioPermissionDeniedPermanently(true);
        }
    }

    /**
     * On a grant it clears the mark, calls LoggerController init and calls BotDownloadController
     * downloadNext with null. On a denial it branches like the audio handler and also logs an
     * analytics event. The event's label starts as the denied-once string and switches to the
     * denied-permanently string in the no-rationale branch.
     */
    private void onStoragePermissionResult(int[] grantResults) {
        dismissDialog(storageRationaleDialog);
        dismissDialog(storageSettingsDialog);
        if (PermissionsHelper.getInstance().areAllGranted(grantResults)) {
            PermissionsHelper.getInstance().setStoragePermissionDeniedPermanently(false);
            LoggerController.getInstance().init();
            BotDownloadController.getInstance().downloadNext(null);
        } else {
            int resId = R.string.anl_permissions_storage_denied_once;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDialog(storageRationaleDialog);
            } else {
                if (PermissionsHelper.getInstance().isStoragePermissionDeniedPermanently()) {
                    showDialog(storageSettingsDialog);
                }
                PermissionsHelper.getInstance().setStoragePermissionDeniedPermanently(true);

                resId = R.string.anl_permissions_storage_denied_permanantly;
            }
            AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Permissions", "BTN_CLICKED", getString(resId)).build());
        }
    }

    /**
     * Lets another object handle back presses before the activity; handleBackPress returns true
     * when it consumed the press.
     */
    public interface BackPressHandler {
        public boolean handleBackPress();
    }
}

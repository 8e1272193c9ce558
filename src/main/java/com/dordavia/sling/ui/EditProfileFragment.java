/*
 * Runs the screen where signed-in users edit their profile and change or remove their profile
 * photo. The form is filled from the locally stored self user and the shared country selection in
 * LoginController, and it is checked field by field both when focus leaves a field and on submit.
 * A valid form goes to LoginController.updateProfile, and the result comes back asynchronously
 * through eventNotify on event bus channel 8. Photo changes go through a chain of activity results
 * (gallery or camera, then a preview screen, then an S3 upload), with imagePath carried through
 * each step. Photo removal deletes the S3 object on a background thread and then updates the UI
 * from there.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.media.MediaUtils;
import com.dordavia.sling.model.Country;
import com.dordavia.sling.model.EditProfileDetails;
import com.dordavia.sling.model.UpdateUserProfilePic;
import com.dordavia.sling.model.UtterUser;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.FileHelper;
import com.dordavia.sling.util.ImageUtil;
import com.dordavia.sling.util.PermissionsHelper;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.S3Utils;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

/**
 * The fragment is its own click listener for the form, the media picker dialog and the
 * confirmation dialog, and its own event listener for profile-update results. Views are switched
 * on by their ids or by event ids.
 */
public class EditProfileFragment extends DialogHostFragment implements View.OnClickListener, EventListener {
    /**
     * Path of the image in progress. It is set to the camera target in the temp dir or to the
     * resolved gallery file, then replaced by the path returned from the preview screen, which is
     * the file that gets uploaded and later moved into the profile dir.
     */
    private String imagePath;
    private ConfirmationDialog confirmDialog;
    private String chatUserName;
    private View rootView;
    private LinearLayout mobileNoContainer;
    private ImageView countryFlag;
    private TextView countryCodeText;
    private EditText userNameInput;
    private EditText fullNameInput;
    private EditText mobileNoInput;
    private EditText emailInput;
    private LinearLayout countryCodeContainer;
    private TextInputLayout fullNameLayout;
    private TextInputLayout mobileNoLayout;
    private TextInputLayout userNameLayout;
    private TextInputLayout emailLayout;
    private Button updateButton;
    private String userName;
    private String mobileNo;
    private String fullName;
    private String email;
    /**
     * Mirrors the update button's enabled state as last computed by updateSubmitButton.
     */
    private boolean canSubmit;
    private BaseActivity parentActivity;
    private ProgressMessageDialog progressDialog;
    /**
     * Both error resources are written only by the validators just before they return false, so
     * they must be read only after a failed validation call.
     */
    private int fullNameErrorRes;
    private int userNameErrorRes;
    private CircleImageView profileImage;
    private RelativeLayout profilePicLoading;
    private SoftInputDialog mediaPickerDialog;
    /**
     * Decides whether the media picker offers "remove photo". It is set when a stored photo
     * decodes, after an upload, and after a removal succeeds or fails.
     */
    private boolean hasProfilePhoto = false;

    /**
     * Shared by the mobile, email, full name and username inputs, so any edit re-evaluates the
     * update button.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSubmitButton();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast assumes the host is a BaseActivity, and eventNotify further assumes it is a
        // ScrSettings.
        parentActivity = (BaseActivity) activity;
        parentActivity.setTitle(R.string.title_edit_profile);
    }

    @Override
    public void onStart() {
        super.onStart();
    	/*
		 * Hide the toolbar shadow while this screen is shown
		 */
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            View vToolbarShadow = activity.findViewById(R.id.vToolbarShadow);
            if (vToolbarShadow != null) {
                vToolbarShadow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The photo is decoded only at 50x50 to learn whether a readable stored photo exists. The
        // bitmap itself is not kept.
        Bitmap bitmap = ImageUtil.decodeSampledBitmap(UtterUserStore.getInstance().getUser(
            UtterUserStore.getInstance().getSelfUserName()).getProfilePhotoPath(), 50, 50);
        if (bitmap != null) {
            hasProfilePhoto = true;
        }
        // The chat server user name is both the S3 key suffix under the profile folder and the
        // file name in the local profile dir.
        chatUserName = Preferences.getInstance().getString("CHAT_SERVER_USER_NAME", null);
        if (savedInstanceState != null) {
            // Restoring the path lets a camera or preview result that arrives after the fragment
            // is recreated still find the image file.
            imagePath = savedInstanceState.getString("EXTRA_IMAGE_PATH");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onActivityResult after a process or config restart has the path the camera
        // was told to write to.
        outState.putString("EXTRA_IMAGE_PATH", imagePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout's root layout params are not applied against
        // the container.
        rootView = inflater.inflate(R.layout.frg_edit_profile, null);
        initViews();

        // Registered here and unregistered in onDetach, so results of an update started on this
        // screen keep arriving after a view is destroyed while the fragment stays attached.
        registerEventListener();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().trackScreen(getActivity(), "FrgEditProfile",
            new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_edit_profile)).build());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().stopScreen(getActivity(), "FrgEditProfile");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The country dialog changes LoginController's shared selected index, and submitProfile
        // reads it. Resetting it to the user's stored country means a choice left unsubmitted does
        // not carry over to the next time the screen opens.
        UtterUser utterUser = UtterUserStore.getInstance().getUser(UtterUserStore.getInstance().getSelfUserName());
        LoginController.getInstance().setSelectedCountryIndex(
            LoginController.getInstance().getCountryIndex(utterUser.getCountryISOCode()));
    }

    private void registerEventListener() {
        // Listens on channel 8 with registration value 1000. eventNotify handles the
        // profile-update ids from that channel.
        EventBus.getInstance().getChannel(8).register(this, 1000);
    }

    private void unregisterEventListener() {
        EventBus.getInstance().getChannel(8).unregister(this);
    }

    private void initViews() {
        profilePicLoading = (RelativeLayout) rootView.findViewById(R.id.rlProfilePicLoading);

        /*
		 * Profile Photo
		 */
        profileImage = (CircleImageView) rootView.findViewById(R.id.ivProfile);
        profileImage.setOnClickListener(this);
        // Below Lollipop the vector placeholder is inflated through VectorDrawableCompat, because
        // setBackgroundResource there cannot load vector drawables.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(),
                R.drawable.ic_settings_profile, null);
            profileImage.setBackground(drawable);
        } else {
            profileImage.setBackgroundResource(R.drawable.ic_settings_profile);
        }

        rootView.findViewById(R.id.btnUpdatePhoto).setOnClickListener(this);
        /*
		 * Mobile number
		 */
        mobileNoContainer = (LinearLayout) rootView.findViewById(R.id.llMobileNo);

        countryFlag = (ImageView) rootView.findViewById(R.id.ivCountryFlag);
        countryCodeText = (TextView) rootView.findViewById(R.id.tvCountryCode);

        countryCodeContainer=(LinearLayout)rootView.findViewById(R.id.llCountryCode);
        // Tapping the flag and code opens CountryCodeDialog, but populateFields disables this
        // container straight after.
        countryCodeContainer.setOnClickListener(this);

        mobileNoInput = (EditText) rootView.findViewById(R.id.etMobileNo);
        mobileNoInput.addTextChangedListener(textWatcher);

        /*
		 * Email
		 */
        emailInput = (EditText) rootView.findViewById(R.id.etEmail);
        emailInput.addTextChangedListener(textWatcher);

        /*
		 * Full name
		 */
        userNameInput = (EditText) rootView.findViewById(R.id.etUserName);

        fullNameInput = (EditText) rootView.findViewById(R.id.etFullName);
        fullNameInput.addTextChangedListener(textWatcher);

        ((com.dordavia.sling.ui.utils.views.EditText) fullNameInput).focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    fullName = fullNameInput.getText().toString();
                    // An empty name clears the error here, and isValidFullName also accepts an
                    // empty string. For example, "Ann-Marie" fails on the hyphen and shows the
                    // format error.
                    if (fullName != null && !fullName.isEmpty() && !isValidFullName(fullName)) {
                        fullNameLayout.setError(getString(fullNameErrorRes));
                    } else {
                        fullNameLayout.setError(null);
                    }
                }
            }
        };

        /*
		 * User name
		 */
        userNameInput = (EditText) rootView.findViewById(R.id.etUserName);
        userNameInput.addTextChangedListener(textWatcher);
        ((com.dordavia.sling.ui.utils.views.EditText) userNameInput).focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    userName = userNameInput.getText().toString();
                    if (userName != null && !userName.isEmpty() && !isValidUsername(userName)) {
                        userNameLayout.setError(getString(userNameErrorRes));
                    } else {
                        userNameLayout.setError(null);
                    }
                }
            }
        };

        /*
		 * Input layouts and update button
		 */
        mobileNoLayout = (TextInputLayout) rootView.findViewById(R.id.tlMobileNo);
        fullNameLayout = (TextInputLayout) rootView.findViewById(R.id.tlFullName);
        userNameLayout = (TextInputLayout) rootView.findViewById(R.id.tlUserName);
        emailLayout = (TextInputLayout) rootView.findViewById(R.id.tlEmail);

        updateButton = (Button) rootView.findViewById(R.id.btnUpdate);
        updateButton.setOnClickListener(this);

        // populateFields must run after every view and layout above is looked up, since it
        // disables the mobile fields and fills the inputs.
        populateFields();
        loadProfileImage();

        progressDialog = new ProgressMessageDialog(rootView.getContext());
        progressDialog.setMessage(rootView.getContext().getString(R.string.str_progress_update_profile_msg));
        // Non-cancelable, so it stays until an event in eventNotify dismisses it.
        progressDialog.setCancelable(false);

    }

    private void populateFields() {
        // The mobile number and country code are shown read-only. submitProfile still reads and
        // sends whatever they hold.
        setFieldsEnabled(false);
        if (UtterUserStore.getInstance().getSelfUserName() != null) {
            UtterUser utterUser = UtterUserStore.getInstance().getUser(UtterUserStore.getInstance().getSelfUserName());
            // The user's ISO code is mapped to an index in LoginController's country list, which
            // gives the flag, calling code and number handling.
            Country country = LoginController.getInstance().getCountries().get(
                    LoginController.getInstance().getCountryIndex(utterUser.getCountryISOCode()));
            userName = utterUser.getDisplayName();
            userNameInput.setText(utterUser.getDisplayName());
            String userContactNo = utterUser.getContactNo();
            // With no stored number the whole mobile row is hidden and the input stays empty, so
            // submitProfile sends a null mobile number.
            if (StringUtils.isNullOrEmpty(userContactNo)) {
                mobileNoContainer.setVisibility(View.GONE);
            } else {
                mobileNoContainer.setVisibility(View.VISIBLE);
                // For an India number the field is filled only when the stored number has exactly
                // 12 characters. Any other length leaves the input empty while the row is visible.
                if (!(country.getISOCode().equals("IN") && userContactNo.length() != 12)) {
                    String countryCode = UiUtils.stripFirstChar(country.getCallingCode());
                    // The number is shown without its country prefix. The prefix length comes from
                    // UiUtils.stripFirstChar on the calling code, so if that yields "91", a stored
                    // "919876543210" shows as "9876543210". submitProfile later joins the two back
                    // together.
                    mobileNoInput.setText(userContactNo.substring(countryCode.length(), utterUser.getContactNo().length()));
                }
            }
            fullNameInput.setText(utterUser.getFullName());
            countryFlag.setImageResource(country.getFlagResId());
            countryCodeText.setText(country.getCallingCode());
            emailInput.setText(utterUser.getUserEmail());
            // Accounts logged in with Google keep their email fixed, so the field is disabled,
            // unfocusable and greyed.
            if (LoginController.getInstance().isLoginMethod("google_login")) {
                emailInput.setEnabled(false);
                emailInput.setFocusable(false);
                emailInput.setTextColor(getResources().getColor(R.color.grey_4));
            }
        }

    }

    private void loadProfileImage() {
        if (UtterUserStore.getInstance().getSelfUserName() != null) {
            UtterUser utterUser = UtterUserStore.getInstance().getUser(UtterUserStore.getInstance().getSelfUserName());
            // Decoded at the navigation header image width. A missing or undecodable photo falls
            // back to a decode of the transparent color resource.
            int dimension =  (int)UtterApp.appContext.getResources().getDimension(R.dimen.profile_image_nav_header_width);
            Bitmap bitmap = ImageUtil.decodeSampledBitmap(
                utterUser.getProfilePhotoPath(), dimension, dimension);

            if (bitmap != null) {
                hasProfilePhoto = true;
            }
            profileImage.setImageBitmap(bitmap == null ? BitmapFactory.decodeResource(getResources(), android.R.color.transparent) : bitmap);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUpdatePhoto:
            case R.id.ivProfile:
                // The picker is offered only with storage permission. Otherwise the host shows its
                // rationale and settings dialogs for this screen.
                if (PermissionsHelper.getInstance().hasStoragePermissions(getActivity())) {
                    // A visible loading overlay means an upload or removal is in progress, so taps
                    // on the photo are ignored until it finishes.
                    if (profilePicLoading.getVisibility() != View.VISIBLE) {
                        showMediaPicker();
                    }
                } else {
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).showStoragePermissionDialog(R.string
                                .dlg_permissions_storage_rationale_edit_profile,
                            R.string.dlg_permissions_storage_settings_edit_profile);
                }
                break;
            case R.id.btnCaptureImage:
                Intent intentCapture = new Intent(getActivity(), ScrCameraPreview.class);
                // The camera screen receives the temp dir path as its output path. The same path
                // is deleted if the capture is cancelled, and its result (103) leads to the
                // preview.
                imagePath = AppStorage.getTempDir();
                intentCapture.putExtra("EXTRA_IMAGE_PATH", imagePath);
                startActivityForResult(intentCapture, 103);

                // mediaPickerDialog is set in showMediaPicker, so these picker buttons are only
                // reachable after that dialog was built.
                mediaPickerDialog.dismiss();
                break;
            case R.id.btnRemovePhoto:
                mediaPickerDialog.dismiss();
                // The confirmation dialog is built on a UI-thread post, so confirmDialog is set
                // once that runs.
                showConfirmDialog(R.string.dlg_msg_remove_photo, true);
                confirmDialog.setCancelable(false);
                break;
            case R.id.btnFromGallery:
                Intent gallery_intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                gallery_intent.setType("image/*");
                startActivityForResult(Intent.createChooser(gallery_intent, getString(R.string.title_select_media)),
                    102);
                mediaPickerDialog.dismiss();
                break;
            case R.id.btnPositive:
                // The positive button's tag is compared with the id 105 that showConfirmDialog
                // passes to the dialog. Only that id triggers photo removal.
                int id = (int) view.getTag();
                switch (id) {
                    case 105:
                        confirmDialog.dismiss();
                        removeProfilePhoto();
                        break;
                }
                break;
            case R.id.btnUpdate:
                submitProfile();
                break;
            case R.id.llCountryCode:
                final CountryCodeDialog countryCodeDialog = new CountryCodeDialog(getActivity());
                countryCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // On dismissal the flag and code are refreshed from LoginController's
                        // selected index, which the dialog is expected to have updated.
                        Country country = LoginController.getInstance().getCountries().get(LoginController.getInstance().getSelectedCountryIndex());
                        countryFlag.setImageResource(country.getFlagResId());
                        countryCodeText.setText(country.getCallingCode());
                    }
                });
                countryCodeDialog.show();
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void updateSubmitButton() {
        // Values are trimmed, so an input holding only spaces counts as empty.
        fullName = fullNameInput.getText().toString().trim();
        userName = userNameInput.getText().toString().trim();
        email = emailInput.getText().toString().trim();

        // The button is disabled only when full name, username and email are all empty. For
        // example, clearing the name and username while an email remains still leaves it enabled.
        // The mobile number is not part of this check.
        if (StringUtils.isNullOrEmpty(fullName)
                && StringUtils.isNullOrEmpty(userName)
                && StringUtils.isNullOrEmpty(email)) {
            canSubmit = false;
            updateButton.setAlpha(0.5f);
        } else {
            canSubmit = true;
            updateButton.setAlpha(1f);
        }
        updateButton.setEnabled(canSubmit);

    }

    private boolean isValidUsernameChar(char character) {
        // Username characters may be letters, digits, '.' or char 127.
        return character == 127 || character == '.' || Character.isLetterOrDigit(character);
    }

    private boolean isValidUsername(String userName) {
        // Checks run in a fixed order, and the first failure picks the message. For example, "ab"
        // gives the length error, "ab.c.d" passes length but gives the period error, "ab_cd" the
        // character error, and "myUtter1" the name error.
        if (userName.length() < 5) {
            userNameErrorRes = R.string.error_invalid_username_length;
            return false;
        }
        // check period
        if (userName.indexOf('.') < userName.lastIndexOf('.')) {
            userNameErrorRes = R.string.error_invalid_username_format_period;
            return false;
        }

        //check valid char
        int length = userName.length();
        for (int i = 0; i < length; i++) {
            if (!isValidUsernameChar(userName.charAt(i))) {
                userNameErrorRes = R.string.error_invalid_username_format_special_characters;
                return false;
            }
        }
        // The lower-cased comparison makes "UTTER" and "Utter" fail as well.
        if (userName
            .toLowerCase()
            .contains("utter")) {
            userNameErrorRes = R.string.error_invalid_username_cannot_contain_sling;
            return false;
        }

        return true;
    }

    private void submitProfile() {
        // Every field is checked before deciding, so all field errors show at once. The request is
        // sent only when none fails.
        boolean valid = true;
        /*
		 * fullname
		 */
        fullName = fullNameInput.getText().toString().trim();
        // An empty full name passes, because the loop has no characters to reject.
        if (!isValidFullName(fullName)) {
            fullNameLayout.setError(getString(fullNameErrorRes));
            valid = false;
        }

        /*
         * mobileno
		 */
        mobileNo = mobileNoInput.getText().toString().trim();

        if (!isValidMobileNo(mobileNo)) {
            mobileNoLayout.setError(getString(R.string.error_invalid_mobile_no));
            valid = false;
        }

        /*
         * username
		 */
        userName = userNameInput.getText().toString().trim();

        // The username is optional on submit. A blank one skips the username rules entirely.
        if (StringUtils.isNotBlank(userName) && !isValidUsername(userName)) {
            userNameLayout.setError(getString(userNameErrorRes));
            valid = false;
        }

        /*
         * email
		 */
        email = emailInput.getText().toString().trim();

        if (!isValidEmail(email)) {
            emailLayout.setError(getString(R.string.error_invalid_email));
            valid = false;
        }

        if (valid) {
            // The progress dialog is shown first and stays until eventNotify handles a result
            // event.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHostedDialog(progressDialog);
                }
            });

            // The country sent is the shared selected one, not the user's stored one, so a country
            // picked in CountryCodeDialog is submitted.
            Country country = LoginController.getInstance().getCountries().get(LoginController.getInstance().getSelectedCountryIndex());
            String mobileNumber = null;
            // The country code from the label is prefixed back onto the typed digits, reversing
            // the stripping done in populateFields. An empty input sends null rather than just the
            // code.
            if (!StringUtils.isNullOrEmpty(mobileNo)) {
                String countryCode = UiUtils.stripFirstChar(countryCodeText.getText().toString());
                mobileNumber = countryCode + mobileNo;
            }


            // The stored chat server user name identifies the account. It falls back to "" if the
            // preference is missing.
            EditProfileDetails editProfileDetails = new EditProfileDetails(
                Preferences.getInstance().getString("CHAT_SERVER_USER_NAME", ""),
                country.getISOCode(), mobileNumber, fullName, userName, email);
            // The outcome arrives through eventNotify, not through a return value.
            LoginController.getInstance().updateProfile(editProfileDetails);
        }

    }

    public boolean isValidFullName(String fullName) {
        // On the first bad character the format error resource is set and false is returned. No
        // length limit is applied.
        int length = fullName.length();
        for (int i = 0; i < length; i++) {
            if (!isValidFullNameChar(fullName.charAt(i))) {
                fullNameErrorRes = R.string.error_invalid_full_name_format;
                return false;
            }
        }
        return true;
    }

    private boolean isValidMobileNo(String mobileNo) {
        // A blank number passes, as does any number when the selected country has no format
        // pattern. Otherwise the whole string must match the country's regex.
        if (StringUtils.isNotBlank(mobileNo)) {
            Country country = LoginController.getInstance().getCountries().get(LoginController.getInstance().getSelectedCountryIndex());
            String mobileNumberFormat = country.getMobileNumberFormat();
            if (!StringUtils.isNullOrEmpty(mobileNumberFormat)) {
                return mobileNo.matches(mobileNumberFormat);
            }
        }
        return true;
    }

    private boolean isValidEmail(String email) {
        // An empty email is allowed. Only a non-blank one must pass StringUtils.isValidEmail.
        return StringUtils.isNotBlank(email) ? StringUtils.isValidEmail(email) : true;
    }

    private boolean isValidFullNameChar(char character) {
        // Full names may contain letters, digits, spaces or char 127. Punctuation such as '-' or
        // '\'' is rejected.
        return character == ' ' || character == 127 || Character.isLetterOrDigit(character);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterEventListener();
    }

    @Override
    public void onStop() {
        super.onStop();

        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            View vToolbarShadow = activity.findViewById(R.id.vToolbarShadow);
            if (vToolbarShadow != null) {
                vToolbarShadow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int eventNotify(int eventId, Object eventData) {
        // Returns 1 for most handled ids, 2 for id 107, and 3 for any id not handled here. Each
        // branch posts its view work to the UI thread.
        int callbackResult = 1;
        switch (eventId) {
            // Success: the progress dialog is dismissed and a toast is shown. When ScrSettings was
            // opened for profile editing, the whole activity finishes; otherwise the back stack is
            // popped back to settings.
            case 105:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissHostedDialog(progressDialog);
                        if (!((ScrSettings) parentActivity).editProfile) {
                            parentActivity.popBackStack2();
                        }
                        UiUtils.showToast(getString(R.string.msg_profile_updated));

                        if (((ScrSettings) parentActivity).editProfile) {
                            parentActivity.finish();
                        }
                    }
                });

                break;
            case 106:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissHostedDialog(progressDialog);
                        showMessageDialog(R.string.error_profile_update_failed);
                    }
                });

                break;
            case 107:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissHostedDialog(progressDialog);
                        showMessageDialog(R.string.error_user_does_not_exist);
                    }
                });

                // This id alone returns 2 to the event bus.
                callbackResult = 2;
                break;
            // The username is taken. The progress dialog is dismissed only if still showing, and
            // the error is set on the username field.
            case 205:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                Logger.log(4, "FrgEditProfile", "Dismissing dialog");
                                dismissHostedDialog(progressDialog);
                            }
                        }
                        userNameLayout.setError(getString(R.string.error_username_already_exists));
                    }
                });
                break;
            // The mobile number is taken, handled like the username case but on the mobile field.
            case 94:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                Logger.log(4, "FrgEditProfile", "Dismissing dialog");
                                dismissHostedDialog(progressDialog);
                            }
                        }
                        mobileNoLayout.setError(getString(R.string.error_mobile_no_already_exists));
                    }
                });
                break;
            // Clears the mobile error only. Progress dialog state is left as it is.
            case 93:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(4, "FrgEditProfile", "Setting error null");
                        mobileNoLayout.setError(null);
                    }
                });
                break;
            default:
                // Ids not handled here return 3.
                callbackResult = 3;
                break;
        }

        return callbackResult;
    }

    private void showMessageDialog(final int stringResourceId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A single-button OK dialog with dialog id 0 and no listener, so its button causes
                // no callback into onClick.
                ConfirmationDialog error = new ConfirmationDialog(getActivity(), 0, getString(stringResourceId), getString(R.string.dlg_btn_ok), true, null);
                error.show();
            }
        });
    }

    private void setFieldsEnabled(boolean enabled) {
        // Covers only the country code and mobile number views. The other inputs stay editable.
        countryCodeContainer.setEnabled(enabled);
        countryCodeText.setEnabled(enabled);

        mobileNoInput.setEnabled(enabled);
        mobileNoInput.setFocusable(enabled);
        mobileNoLayout.setEnabled(enabled);
        mobileNoInput.setEnabled(enabled);
    }

    private void showMediaPicker() {
        // A new dialog is built on each open. Gallery and camera buttons always route to onClick,
        // and the remove button only when hasProfilePhoto is set.
        mediaPickerDialog = new SoftInputDialog(getActivity());
        mediaPickerDialog.setContentView(R.layout.dlg_media_picker);
        mediaPickerDialog.findViewById(R.id.btnFromGallery).setOnClickListener(this);
        mediaPickerDialog.findViewById(R.id.btnCaptureImage).setOnClickListener(this);
        mediaPickerDialog.setCanceledOnTouchOutside(true);

        View vDiv = mediaPickerDialog.findViewById(R.id.vDiv);
        Button btnRemovePhoto = (Button) mediaPickerDialog.findViewById(R.id.btnRemovePhoto);
        // The divider and remove button are hidden together. The listener is cleared as well, so a
        // hidden button cannot trigger removal.
        if (hasProfilePhoto) {
            vDiv.setVisibility(View.VISIBLE);
            btnRemovePhoto.setVisibility(View.VISIBLE);
            btnRemovePhoto.setOnClickListener(this);
        } else {
            vDiv.setVisibility(View.GONE);
            btnRemovePhoto.setVisibility(View.GONE);
            btnRemovePhoto.setOnClickListener(null);
        }

        mediaPickerDialog.show();
    }

    private void showConfirmDialog(final int message, final boolean cancellable) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses dialog id 105 and this fragment as listener, which is how btnPositive in
                // onClick knows to remove the photo.
                confirmDialog = new ConfirmationDialog(getActivity(),
                    105,
                    getString(message), getString(R.string.yes_cap),
                    getString(R.string.no_cap), cancellable, EditProfileFragment.this);
                confirmDialog.show();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK move the flow on. A cancelled camera (103) deletes its
        // target file, and other cancellations do nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Camera capture succeeded, so the file at imagePath goes to the preview screen.
                case 103:
                    openImagePreview();
                    break;
                case 104:
                    profilePicLoading.setVisibility(View.VISIBLE);
                    // The preview screen returns the path of the image to upload, which replaces
                    // imagePath.
                    imagePath = data.getStringExtra("EXTRA_IMAGE_PATH");
                    // Any pending retry of an earlier upload is cancelled so it cannot overwrite
                    // the new picture.
                    LoginController.getInstance().cancelProfilePicRetry();
                    ProfilePicUploadListener picUploadListener = new ProfilePicUploadListener();
                    // Uploaded under the profile folder with the chat user name as key, so a new
                    // upload replaces the previous picture at that key.
                    int transferId = S3FileTransferHelper.getInstance().uploadFile(imagePath, S3FileTransferHelper
                        .getInstance().getProfileFolder() + chatUserName, picUploadListener, null);

                    // A transfer id of -1 means no transfer started. The listener is driven to
                    // FAILED directly so the overlay hides and the failure toast shows.
                    if (transferId == -1) {
                        picUploadListener
                            .onStateChanged(-1, TransferState.FAILED);
                    }

                    break;
                case 102:
                    // Gallery pick: the content Uri is resolved to a file path. An unresolved path
                    // or a file missing on disk gives a toast and no preview.
                    Uri selectedImage = data.getData();
                    imagePath = MediaUtils.getFilePathFromUri(getContext(), selectedImage);
                    if (StringUtils.isNullOrEmpty(imagePath)) {
                        UiUtils.showToast(getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT, Gravity.CENTER);
                    } else {
                        File file = new File(imagePath);
                        if (file.exists()) {
                            openImagePreview();
                        } else {
                            UiUtils.showToast(getString(R.string.msg_file_does_not_exist), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                // Cancelled camera capture: the file the camera may have written at imagePath is
                // deleted.
                case 103:
                    //delete the file if the image capture is cancelled
                    File file = new File(imagePath);
                    file.delete();
                    break;
            }
        }
    }

    private void openImagePreview() {
        Intent previewIntent = new Intent(getActivity(), ScrAddProfileImagePreview.class);
        previewIntent.putExtra("mediaPath", imagePath);
        startActivityForResult(previewIntent, 104);
    }

    private void removeProfilePhoto() {
        // The overlay blocks further photo taps in onClick until the background work below clears
        // it.
        profilePicLoading.setVisibility(View.VISIBLE);
        LoginController.getInstance().cancelProfilePicRetry();
        final Activity activity = getActivity();
        BackgroundHandler backgroundHandler = new BackgroundHandler();
        // The S3 delete runs off the main thread. Every view change from it is posted back through
        // the Activity captured above.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Deletes the object at the same key the upload writes to.
                boolean deleted = S3Utils.deleteS3Object(S3FileTransferHelper.getInstance()
                    .getProfileFolder() + chatUserName);
                // The overlay is cleared whether or not the delete succeeded.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        profilePicLoading.setVisibility(View.GONE);
                    }
                });
                if (deleted) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hasProfilePhoto = false;
                            imagePath = null;
                            profileImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),android.R.color.transparent));
                            UiUtils.showToast(activity.getString(R.string.msg_profile_pic_removed));
                        }
                    });

                    // After a successful delete the local copy is removed, if a path is recorded,
                    // and event 103 on channel 8 carries the user id so other screens can refresh.
                    if (UtterUserStore.getInstance().getSelfUserName() != null) {
                        UtterUser utterUser = UtterUserStore.getInstance().getUser(UtterUserStore.getInstance().getSelfUserName());
                        if (utterUser.getProfilePhotoPath() != null) {
                            File file = new File(utterUser.getProfilePhotoPath());
                            if (file.exists()) {
                                file.delete();
                            }
                            ChatEventDispatcher.dispatchEvent(8, 103, utterUser.getId());
                        }
                    }

                    //Also delete the temporary profile image on profile removal
                    File tempProfile = new File(AppStorage.getTempDir());
                    if (tempProfile.exists()) {
                        tempProfile.delete();
                    }

                    // Reports the change to the server with flag 0, whereas a completed upload
                    // reports flag 1.
                    LoginController.getInstance().uploadProfilePic(new UpdateUserProfilePic(UtterUserStore.getInstance().getSelfUserName(), 0));

                } else {

                    // On failure the photo is treated as still present, so the remove option stays
                    // in the picker.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hasProfilePhoto = true;
                            UiUtils.showToast(activity.getString(R.string.msg_profile_pic_remove_failed));
                        }
                    });

                }

            }
        });
    }

    /**
     * Receives S3 transfer callbacks for one upload and reads the fragment's imagePath,
     * chatUserName and views directly.
     */
    private class ProfilePicUploadListener implements TransferListener {

        public void onStateChanged(int id, TransferState state) {

            switch (state) {
                // On completion the uploaded flag is stored, the overlay is hidden, the new image
                // is shown, the file is copied into the user profile dir under the chat user name
                // and the temp copy deleted, then the server is told (flag 1) and event 103 is
                // dispatched.
                case COMPLETED:
                    try {
                        Logger.log(4, "S3ProfilePictureUploadListener: Profile Picture Uploaded.");
                        Preferences prefs = Preferences.getInstance();
                        prefs.putBoolean("PROFILE_PICTURE_UPLOADED", true);
                        profilePicLoading.setVisibility(View.GONE);

                        //set the new profile image to the preview
                        int dimension =  (int)UtterApp.appContext.getResources().getDimension(R.dimen.profile_photo_width);
                        // Decoded from imagePath before that file is moved. If decoding fails the
                        // previous image stays on screen and hasProfilePhoto is left as it was.
                        Bitmap bitmap = ImageUtil.decodeSampledBitmap(imagePath, dimension, dimension);

                        if (bitmap != null) {
                            profileImage.setImageBitmap(bitmap);
                            hasProfilePhoto = true;
                        }
                        UiUtils.showToast(getString(R.string.msg_profile_pic_updated));

                        UtterUser user = UtterUserStore.getInstance().getUser(UtterUserStore.getInstance().getSelfUserName());
                        //Moving profile picture from temp location to the actual location
                        try {
                            // A failed copy is only logged. The server update and event still run,
                            // leaving the local profile file unchanged.
                            byte[] bytes = FileHelper.readBytes(imagePath);
                            FileHelper.writeBytes(AppStorage.getUserProfileDir() + File.separator + chatUserName, bytes, false);
                            //deleting file from temp location
                            FileHelper.deleteFile(imagePath);
                        } catch (IOException e) {
                            Logger.log(4, "S3ProfilePictureUploadListener: Moving from temp location to actual location failed.");
                        }
                        LoginController.getInstance().uploadProfilePic(new UpdateUserProfilePic(UtterUserStore.getInstance().getSelfUserName(), 1));
                        ChatEventDispatcher.dispatchEvent(8, 103, user.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Failure clears the uploaded flag and hides the overlay. No retry is scheduled
                // from this path.
                case FAILED:
                    try {
                        Logger.log(4, "S3ProfilePictureUploadListener: Profile Picture Upload Failed.");
                        UiUtils.showToast(getString(R.string.msg_profile_pic_update_failed));

                        Preferences prefs = Preferences.getInstance();
                        prefs.putBoolean("PROFILE_PICTURE_UPLOADED", false);
                        profilePicLoading.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CANCELED:
                    Logger.log(4, "S3ProfilePictureUploadListener: Profile Picture Upload Cancelled.");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

        }

        @Override
        public void onError(int id, Exception ex) {
            // Unlike a FAILED state, an error clears the uploaded flag and schedules a retry
            // through LoginController, which the next pick or removal cancels.
            Logger.log(3, "S3ProfilePictureUploadListener:onError");
            Preferences prefs = Preferences.getInstance();
            prefs.putBoolean("PROFILE_PICTURE_UPLOADED", false);

            //Schedule a retry of the profile picture upload
            LoginController.getInstance().scheduleProfilePicRetry();
        }
    }
}

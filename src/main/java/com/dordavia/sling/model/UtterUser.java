/*
 * Holds one chat user's profile and fetches that user's profile picture from S3 in the background.
 * setProfileData copies a Gson-parsed UserProfile into the fields. It then builds the local photo
 * path from the lower-cased id and posts the download runnable on a BackgroundHandler, delayed one
 * minute when no bucket name is known yet. The runnable starts an S3 download into a temp file and
 * stores a Record under the returned task id. The listener later copies the temp file to the photo
 * path, sets isProfileFetched and dispatches a chat event labelled from that Record.
 * isProfileFetched is the shared flag that gates repeat downloads.
 */
package com.dordavia.sling.model;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.Record;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.FileHelper;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UtterUser {

    private static final String TAG = "UtterUser";
    /**
     * 60 * 1000 = 60000 ms, so a profile that arrives before any bucket name is known waits one
     * minute before its download runs.
     */
    public static final int PROFILE_PIC_DOWNLOAD_TASKS_RETRY_DELAY_IN_MILLIS = 60 * 1000;
    private String id;
    private String mFullName;
    private int presence;
    private String mUserEmail;
    private String mUserRole;
    private String mStatusMessage;
    private String mContactNo;
    private String mInstitute;
    private String mProfilePhotoPath;
    private float mRating;
    /**
     * Gates the download runnable, which returns at once while this is true;
     * handleProfilePicDownload clears it before each post and the listener sets it on COMPLETED.
     */
    private boolean isProfileFetched;
    /**
     * Created lazily by the runnable and reused for every later download of this user, so all of
     * them report to one listener instance.
     */
    private S3ProfilePictureDownloadListener mS3ProfilePictureDownloadListener = null;
    /**
     * Created lazily on the first handleProfilePicDownload call and reused for every later post.
     */
    private BackgroundHandler mProfilePicDownloadHandler;
    private String mCountryISOCode;
    private String mDisplayName;
    /**
     * Downloads the profile picture from the bucket's profile folder into this user's temp path, at
     * most once per fetch cycle. It returns early when already fetched, or when the bucket name is
     * blank or the id is null, so a retry must be posted again from outside.
     */
    private Runnable mProfilePicDownloadRunnable = new Runnable() {
        @Override
        public void run() {

            if (isProfileFetched()) {

                return;
            }

            String bucket = S3FileTransferHelper.getInstance().getBucket();

            if (!StringUtils.isNotBlank(bucket) || getId() == null) {
                //Invalid Bucket Name. Bail out.
                return;
            }

            if (mS3ProfilePictureDownloadListener == null) {
                mS3ProfilePictureDownloadListener = new S3ProfilePictureDownloadListener();
            }

            // The S3 key is the profile folder followed by the lower-cased id, and the local
            // target is the temp dir path with "_" and the id appended; the listener reads that
            // same temp path back on completion.
            int taskId = S3FileTransferHelper
                    .getInstance()
                    .downloadFile(S3FileTransferHelper
                                    .getInstance()
                                    .getProfileFolder() + getId(),
                            AppStorage.getTempDir() + "_" + getId(),
                            mS3ProfilePictureDownloadListener);
            // A task id of -1 means no transfer was started, so no Record is kept for it.
            if (taskId != -1) {
                // The Record pairs the id with the photo path as it is now; the listener looks it
                // up by task id to get the label for its event, then removes it.
                S3FileTransferHelper.getInstance()
                        .getUploadListeners()
                        .put(taskId, new Record(UtterUser.this.getId(), mProfilePhotoPath));
            }
        }
    };


    /**
     * Only the id is set; every other field stays null, zero or false until setters or
     * setProfileData fill it in. The id must be non-null, since getId lower-cases it.
     */
    public UtterUser(String id) {
        this.id = id;
    }

    public UtterUser(String id,
                     String fullName,
                     int presence,
                     String email,
                     String role,
                     String statusMesage,
                     String contactNo,
                     float rating,
                     boolean isProfileFetched,
                     String profilePhotoPath,
                     String countryCode,
                     String displayName

    ) {
        this.id = id;
        mFullName = fullName;
        this.presence = presence;
        mUserEmail = email;
        mUserRole = role;
        mStatusMessage = statusMesage;
        mContactNo = contactNo;
        mRating = rating;
        this.isProfileFetched = isProfileFetched;
        this.mProfilePhotoPath = profilePhotoPath;
        this.mCountryISOCode = countryCode;
        this.mDisplayName = displayName;
    }

    public String getFullName() {
        return mFullName;
    }

    /**
     * Prefers the stored full name. When that is blank, it falls back to the current login: the
     * Google account display name, the Facebook profile name, or for phone login the selected
     * country's calling code joined to the login id. Any other login method, a missing account or
     * profile, or a blank value leaves the empty string.
     */
    public String getFullNameForDisplay() {
        String name = "";
        if (StringUtils.isNotBlank(getFullName())) {
            name = getFullName();
        } else {

            switch (LoginController.getInstance().getLoginMethod()) {
                case "google_login":
                    GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(UtterApp.appContext);
                    if (acct != null) {
                        if (StringUtils.isNotBlank(acct.getDisplayName())) {
                            name = acct.getDisplayName();
                        } else {
                            name = "";
                        }
                    }
                    break;
                case "facebook_login":

                    Profile profile = Profile.getCurrentProfile();
                    if (profile != null) {
                        name = profile.getName();
                    }
                    break;

                case "otp_phone_number":
                    // The calling code and phone number are concatenated with no separator, so a
                    // calling code of 1 and a login id of 2345 give 12345.
                    Country country = LoginController.getInstance().getCountries().get(LoginController.getInstance().getSelectedCountryIndex());
                    String phoneNumber = LoginController.getInstance().getLoginId();
                    if (StringUtils.isNotBlank(phoneNumber)) {
                        name = country.getCallingCode() + phoneNumber;
                    } else {
                        name = "";
                    }
                    break;

            }
        }
        return name;
    }

    public void setFullName(String fullName) {
        this.mFullName = fullName;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public void setUserEmail(String userEmail) {
        this.mUserEmail = userEmail;
    }

    public String getUserRole() {
        return mUserRole;
    }

    public String getContactNo() {
        return mContactNo;
    }

    public void setContactNo(String contactNo) {
        this.mContactNo = contactNo;
    }

    public String getInstitute() {
        return mInstitute;
    }

    public void setInstitute(String institute) {
        this.mInstitute = institute;
    }

    public float getRating() {
        return mRating;
    }

    /**
     * Copies every profile field except the name and groups. It builds the photo path from the id
     * rather than taking one from the profile, then schedules a fresh picture download.
     */
    @SuppressWarnings("unused")
    public void setProfileData(UserProfile userProfile) {
        Logger.log(4, TAG, "setProfileData");
        mFullName = userProfile.getFullName();
        mStatusMessage = userProfile.getStatusMessage();
        mUserEmail = userProfile.getUserEmail();
        mUserRole = userProfile.getUserRole();
        mContactNo = userProfile.getContactNo();
        mInstitute = userProfile.getInstitute();
        mProfilePhotoPath =
                AppStorage.getProfileDirOf(getId()) + File.separator + getId();
        mRating = userProfile.getRating();

        mCountryISOCode = userProfile.getCountryISOCode();
        mDisplayName = userProfile.getDisplayName();


        // The runnable bails out on an empty bucket name, so in that case the post is delayed by
        // the retry constant; otherwise it runs with zero delay.
        if (StringUtils.isNullOrEmpty(
                S3FileTransferHelper.getInstance()
                        .getBucket())) {
            //Bucket could not be retrieved, Try again after some time.
            Logger.log(4, TAG, "Delayed Profile Picture Download  ");
            handleProfilePicDownload(PROFILE_PIC_DOWNLOAD_TASKS_RETRY_DELAY_IN_MILLIS);
        } else {
            handleProfilePicDownload(0);
        }

    }

    /**
     * Clears isProfileFetched first, because the runnable returns early while it is true. Removing
     * any queued copy of the runnable before posting keeps repeated calls from queuing a second
     * run beside the first.
     */
    private void handleProfilePicDownload(int delay) {
        isProfileFetched = false;
        if (mProfilePicDownloadHandler == null) {
            mProfilePicDownloadHandler = new BackgroundHandler();
        }
        mProfilePicDownloadHandler.removeCallbacks(mProfilePicDownloadRunnable);
        mProfilePicDownloadHandler.postDelayed(mProfilePicDownloadRunnable, delay);
    }


    /**
     * Recomputes the path from the id on every call, overwriting any value given to
     * setProfilePhotoPath, and returns null while no file exists at that path.
     */
    public String getProfilePhotoPath() {
        mProfilePhotoPath = AppStorage.getProfileDirOf(getId()) + File.separator + getId();
        if (mProfilePhotoPath != null && !FileHelper.fileExists(mProfilePhotoPath)) {
            return null;
        }
        return mProfilePhotoPath;
    }

    /**
     * A value set here holds only until getProfilePhotoPath or setProfileData recomputes it; the
     * listener writes the downloaded bytes to whatever value the field holds at that moment.
     */
    public void setProfilePhotoPath(String profilePhotoPath) {
        mProfilePhotoPath = profilePhotoPath;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        mStatusMessage = statusMessage;
    }

    /**
     * Lower-cases on every read, so ids that differ only in case share S3 keys, temp files and
     * photo paths; a null id throws a NullPointerException here.
     */
    public String getId() {
        return id.toLowerCase();
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPresence() {
        return presence;
    }

    public boolean isProfileFetched() {
        return isProfileFetched;
    }

    public void setIsProfileFetched(boolean isProfileFetched) {
        this.isProfileFetched = isProfileFetched;
    }

    public String getCountryISOCode() {
        return mCountryISOCode;
    }

    public void setCountryISOCode(String mCountryISOCode) {
        this.mCountryISOCode = mCountryISOCode;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    /**
     * Runs when the transfer changes state. The download goes to this user's temp path, then is
     * copied to this user's photo path and the temp file is deleted.
     */
    class S3ProfilePictureDownloadListener implements TransferListener {

        /**
         * Only COMPLETED moves the file and sets isProfileFetched; CANCELED and FAILED just log
         * and leave the flag false, so a later post of the runnable tries again.
         */
        @Override
        public void onStateChanged(int id, TransferState newState) {
            switch (newState) {
                case COMPLETED:       //File successfully downloaded from S3
                    Logger.log(4, "S3ProfilePictureDownloadListener: Profile Picture Downloaded.");

                    try {
                        //Rename
                        byte[] bytes = FileHelper.readBytes(AppStorage.getTempDir() + "_" + getId());
                        FileHelper.writeBytes(mProfilePhotoPath, bytes, false);
                        FileHelper.deleteFile(AppStorage.getTempDir() + "_" + getId());

                    } catch (IOException e) {
                        Logger.log(6, TAG, "Error in renaming the temp profile pic file : " + e.getMessage());
                    }
                    // Set even when the copy threw, so the runnable will not retry until
                    // handleProfilePicDownload clears the flag again.
                    isProfileFetched = true;

                    S3FileTransferHelper s3FileTransferHelper = S3FileTransferHelper.getInstance();
                    // The Record stored by the runnable under this task id supplies the event
                    // label; once it is removed, a second COMPLETED callback for the same task
                    // dispatches nothing.
                    Record record = s3FileTransferHelper.getUploadListeners().get(id);
                    if (record != null) {
                        String userName = record.getLabel();
                        s3FileTransferHelper.getUploadListeners().remove(id);
                        ChatEventDispatcher
                                .dispatchEvent(8, 103, userName);
                    }

                    break;
                case CANCELED:
                    Logger.log(4, TAG, "S3ProfilePictureDownloadListener: Profile Picture Download Cancelled.");
                    break;
                case FAILED:
                    Logger.log(4, TAG, "S3ProfilePictureDownloadListener: Profile Picture Download Failed.");
                    break;
            }

        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        /**
         * Only logs; isProfileFetched is left as it is, so if it is still false the next posted
         * run tries again.
         */
        @Override
        public void onError(int id, Exception ex) {
            Logger.log(3, TAG, "S3ProfilePictureDownloadListener:onError");
        }
    }

    /**
     * Gson-mapped profile payload. Each field binds to the JSON key in its annotation, and a key
     * absent from the JSON leaves its field null, or 0 for the rating. setProfileData reads every
     * field except the name and groups.
     */
    @SuppressWarnings("unused")
    public static class UserProfile {

        /**
         * Bound to the "userName" key, which is separate from the full name under "userFullName";
         * UtterUser never copies this value.
         */
        @SerializedName("userName")
        private String mName;

        @SerializedName("userFullName")
        private String mFullName;

        @SerializedName("email")
        private String mUserEmail;
        @SerializedName("role")
        private String mUserRole;

        @SerializedName("statusMessage")
        private String mStatusMessage;

        @SerializedName("contactNo")
        private String mContactNo;

        @SerializedName("rating")
        private float mRating;

        @SerializedName("institute")
        private String mInstitute;

        /**
         * Arrives under the "countryCode" key but is stored as the ISO code, matching the
         * UtterUser field it is copied into.
         */
        @SerializedName("countryCode")
        private String countryISOCode;

        @SerializedName("displayName")
        private String mDisplayName;

        /**
         * Kept only on this object; setProfileData does not copy the groups into UtterUser.
         */
        @SerializedName("groups")
        private ArrayList<String> groups;


        public String getFullName() {
            return mFullName;
        }

        public String getUserEmail() {
            return mUserEmail;
        }

        public String getUserRole() {
            return mUserRole;
        }

        public String getStatusMessage() {
            return mStatusMessage;
        }

        public String getContactNo() {
            return mContactNo;
        }

        public float getRating() {
            return mRating;
        }

        public String getName() {
            return mName;
        }

        public String getInstitute() {
            return mInstitute;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public ArrayList<String> getGroups() {
            return groups;
        }

        public void setGroups(ArrayList<String> groups) {
            this.groups = groups;
        }

        public String getCountryISOCode() {
            return countryISOCode;
        }

        public String getDisplayName() {
            return mDisplayName;
        }


    }


}

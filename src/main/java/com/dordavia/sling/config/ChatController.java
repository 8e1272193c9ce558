/*
 * Runs the chat-session lifecycle for both the learner and the tutor roles, as one listener on the
 * event bus. A learner calls startSession, which sends a session-start action and arms a request
 * timeout and a receipt timeout. The tutor receives that action in handleChatRequest and shows a
 * popup; on acceptance it goes through processAction and acceptSession, which send the accept
 * action that makes the learner call adoptSession. While a session runs, two BackgroundHandler
 * loops (validation and resending stored messages) and a CountdownTimer clock are active, and
 * endSession stops all three. Messages, actions and media transfers are saved through SessionStore
 * before being dispatched through AppConfig, and changes are announced to the UI with
 * ChatEventDispatcher. Mutable state such as session, pendingAction, requestPending, ackState and
 * the feedback response lives in the single static instance.
 */
package com.dordavia.sling.config;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.NotificationHelper;
import com.dordavia.sling.UiHandlerThread;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.database.ChatConversationActionManager;
import com.dordavia.sling.database.ChatConversationManager;
import com.dordavia.sling.database.SessionStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.network.ApiEndpoints;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.network.RequestSender;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.network.ServerMessage;
import com.dordavia.sling.network.WebServiceResult;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.model.ChatConversationAction;
import com.dordavia.sling.model.ChatRequestConfig;
import com.dordavia.sling.model.GetFeedbackRequest;
import com.dordavia.sling.model.Rating;
import com.dordavia.sling.model.Session;
import com.dordavia.sling.model.SessionAcknowledgement;
import com.dordavia.sling.model.SessionReport;
import com.dordavia.sling.model.SessionRequest;
import com.dordavia.sling.model.SessionResponse;
import com.dordavia.sling.model.SessionValidityResponse;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.model.TutorFeedback;
import com.dordavia.sling.model.TutorFeedbackResponse;
import com.dordavia.sling.model.UserReports;
import com.dordavia.sling.model.UtterUser;
import com.dordavia.sling.model.catalogue.TopicStatusRequest;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.ui.ChatRequestPopup;
import com.dordavia.sling.ui.ScrChatConversation;
import com.dordavia.sling.ui.ScrRating;
import com.dordavia.sling.ui.utils.ChatActionFactory;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.AvailabilityStatus;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.CountdownTimer;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.NetworkUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.Record;
import com.dordavia.sling.util.S3Utils;
import com.dordavia.sling.util.SessionStatus;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton whose only instance is built when the class loads. Callers reach it through
 * getInstance(), and the inner runnables and listeners also go back through getInstance() instead
 * of holding their own state.
 */
public class ChatController implements EventListener {

    /**
     * Created during class initialisation, so UtterApp.appContext must already be set: the
     * sessionLengthMs initializer reads a resource through it before the constructor runs.
     */
    private static final ChatController instance = new ChatController();

    /**
     * The ackState value that startSession sets, and that a status-0 receipt for the start action
     * sets. ackTimeoutRunnable compares ackState against it and against tutorAckState (1) to pick
     * which timeout status to report; -1 matches neither, and the runnable then does nothing.
     */
    private static int learnerAckState = 0;
    /**
     * Each upload started in this class gets uploadListener and each download gets
     * downloadListener, so one instance of each receives the transfer callbacks for all media
     * messages.
     */
    private final MediaUploadListener uploadListener;
    private final MediaDownloadListener downloadListener;
    /**
     * Session length in milliseconds, from a resource given in minutes; a value of 20 gives 20 *
     * 60 * 1000 = 1,200,000. buildSessionRequest converts it back to minutes, and startCountdown
     * uses it for each new timer.
     */
    private long sessionLengthMs = UtterApp.appContext.getResources().getInteger(R.integer.session_length) * 60 * 1000;
    /**
     * Input permissions for the current session. Actions 6 to 11 in processAction switch them,
     * endSession resets all three to true, and buildActionConversation reads the keyboard and mic
     * flags to pick its wording.
     */
    private boolean keyboardEnabled = true;
    private boolean micEnabled = true;
    private boolean cameraEnabled = true;
    /**
     * Set once previous tutor feedback has been posted into the current session, so a later
     * feedback response in eventNotify does not post it again; endSession clears it.
     */
    private boolean feedbackApplied;
    private int tutorAckState = 1;
    /**
     * Msg id of the last session-start action sent by startSession. updateMessageStatus moves
     * ackState only for receipts whose timestamp equals this id.
     */
    private long startActionMsgId;
    private int ackState = -1;
    /**
     * Timings in milliseconds: 30 s for a tutor to answer a request, 60 s after which an incoming
     * request counts as expired, 60 s between validations, 10 s for the start action's receipt,
     * and 30 s between resend passes.
     */
    private int sessionRequestTimeoutMs = 30 * 1000;
    private int requestExpiryMs = 60 * 1000;
    private int validationIntervalMs = 60 * 1000;
    private int requestAckTimeoutMs = 10 * 1000;
    private int unsentRetryIntervalMs = 30 * 1000;
    /**
     * Tone of the incoming-request popup. handleChatRequest releases any old pool before playing a
     * new one, and stopAlerts releases it and sets it to null.
     */
    private SoundPool soundPool;

    /**
     * Latest parsed feedback response. buildActionConversation logs its group and count, and
     * getFirstFeedback supplies the note that applyPreviousFeedback posts.
     */
    private TutorFeedbackResponse tutorFeedbackResponse;

    /**
     * Resend loop for the active session; acceptSession and adoptSession start it and endSession
     * stops it.
     */
    private BackgroundHandler unsentHandler = new BackgroundHandler();
    private Runnable unsentRunnable = new Runnable() {
        public void run() {
            Logger.log(Log.DEBUG, "ChatController", "Attempting to send Unsent messages");
            // Status 0 is flushed before status 1, and each status goes through both the filtered
            // retry pass and the paged resend pass.
            flushMessages(0);

            Logger.log(Log.DEBUG, "ChatController", "Attempting to send Undelivered messages");
            flushMessages(1);

            // Removing before posting keeps a single pending copy of the runnable even when a
            // start method posts it again, so passes stay 30 s apart instead of multiplying.
            unsentHandler.removeCallbacks(this);
            unsentHandler.postDelayed(this, unsentRetryIntervalMs);
        }
    };

    private BackgroundHandler validationHandler = new BackgroundHandler();
    private Runnable validationRunnable = new Runnable() {
        public void run() {

            // Reads the current session on each run, so the loop relies on session staying set
            // until endSession removes the callbacks. The validation reply arrives later as event
            // 80 and is checked in handleSessionValidity.
            AppConfig.getInstance().validateSession(getInstance().getSession().getSessionId());
            Logger.log(Log.DEBUG, "ChatController", "Chat Session validation fired !!");

            validationHandler.removeCallbacks(this);
            validationHandler.postDelayed(this, validationIntervalMs);
        }
    };

    /**
     * One-shot timeout armed by startSession for the tutor's answer. processAction cancels it on
     * accept (action 2) and reject (action 22), and ackTimeoutRunnable cancels it when that fires
     * first.
     */
    private BackgroundHandler requestHandler = new BackgroundHandler();
    private Runnable requestTimeoutRunnable = new Runnable() {
        public void run() {
            Logger.log(Log.DEBUG, "ChatController", "CHAT_REQ_TIMEOUT : Chat Request Timeout, Get the next damn tutor !");
            // Reports the timeout for the pending session, then rejectSession(null) adds this
            // tutor to the rejectors and asks for the next session.
            reportSessionAck(SessionStatus.CHAT_REQ_TIMEOUT, getInstance().getSession().getSessionId());
            rejectSession(null);
        }
    };

    /**
     * One-shot check armed 10 s after the start action is sent; it reads ackState as moved by
     * receipts in updateMessageStatus.
     */
    private BackgroundHandler ackHandler = new BackgroundHandler();
    private Runnable ackTimeoutRunnable = new Runnable() {
        public void run() {
            // Example: with no receipt at all, ackState is still 0 from startSession and the
            // learner status is reported. After only a status-1 receipt it is 1 and the tutor
            // status is reported. Any other value, such as -1 after a further receipt, skips both
            // branches and leaves the 30 s request timeout running.
            if (ackState == learnerAckState) {
                Logger.log(Log.DEBUG, "ChatController", "LEARNER_CHAT_REQ_ACK_TIMEOUT : Session Request not sent yet , Get the next tutor for the damn student !");
                // Both branches cancel the request timeout first, so rejectSession and the new
                // session fetch it starts happen only once for this request.
                requestHandler.removeCallbacks(requestTimeoutRunnable);
                reportSessionAck(SessionStatus.LEARNER_CHAT_REQ_ACK_TIMEOUT, getInstance().getSession().getSessionId());
                rejectSession(null);
            } else if (ackState == tutorAckState) {
                Logger.log(Log.DEBUG, "ChatController", "TUTOR_CHAT_REQ_ACK_TIMEOUT : Session Request didn't reach to the damn tutor in time , Get the next tutor !");
                requestHandler.removeCallbacks(requestTimeoutRunnable);
                reportSessionAck(SessionStatus.TUTOR_CHAT_REQ_ACK_TIMEOUT, getInstance().getSession().getSessionId());
                rejectSession(null);
            }
        }
    };

    /**
     * Deactivates the sessions returned by the store and reports each returned id as
     * CLIENT_TERMINATED; startSession and acceptSession call it before creating their new session.
     * An empty list reports nothing.
     */
    public ArrayList<Long> closeInactiveSessions() {
        ArrayList<Long> inactiveIds = sessionStore.deactivateActiveSessions();
        for (long id : inactiveIds) {
            getInstance().reportSessionAck(SessionStatus.CLIENT_TERMINATED, id);
            Logger.log(Log.DEBUG, "ChatController", "Closed inactive session with sessionId : " + id);
        }
        return inactiveIds;
    }
    /**
     * The current session of this device. It is null before the first start and after
     * rejectSession, so code that may run without one should check hasActiveSession first.
     */
    private Session session;

    public Session getSession() {
        return session;
    }

    /**
     * Treats a null session as inactive, so resend passes and late feedback application skip when
     * no session exists.
     */
    public boolean hasActiveSession() {
        return session == null ? false : session.isActive();
    }

    /**
     * Topic of the session being requested. setTrend must be called before startSession and
     * buildSessionRequest, which dereference it; acceptSession sets it from the incoming session.
     */
    private Trend trend;
    /**
     * Tutors who rejected or timed out on the current request; it is sent with each session
     * request. It is cleared when a tutor accepts (adoptSession) or when the server returns no
     * session.
     */
    private ArrayList<String> rejectorIds = new ArrayList<String>();
    /**
     * Session ids the learner already gave up on. A late accept for one of them is answered with a
     * cancel, and a late reject for one is ignored.
     */
    private ArrayList<Long> rejectedSessionIds = new ArrayList<Long>();

    private ChatConversationActionManager actionStore;
    /**
     * Instance field initializers run before this body even when they are declared below it, so
     * the handlers, runnables and lists already exist here; the two final media listeners are
     * assigned last.
     */
    private ChatController() {
        sessionStore = SessionStore.getInstance();
        syncService = AppConfig.getInstance();
        actionStore = ChatConversationActionManager.getInstance();

        registerEventListeners();

        downloadListener = new MediaDownloadListener();
        uploadListener = new MediaUploadListener();
    }

    private boolean chatScreenVisible;
    private SessionStore sessionStore;
    private AppConfig syncService;
    private ChatConversationAction pendingAction;
    private boolean requestPending;
    private CountdownTimer sessionTimer;


    /**
     * Subscribes this instance to five bus topics, each with the same value 1000; eventNotify then
     * receives their events.
     */
    private void registerEventListeners() {
        EventBus.getInstance().getTopic(3).subscribe(this, 1000);
        EventBus.getInstance().getTopic(4).subscribe(this, 1000);
        EventBus.getInstance().getTopic(6).subscribe(this, 1000);
        EventBus.getInstance().getTopic(9).subscribe(this, 1000);
        EventBus.getInstance().getTopic(15).subscribe(this, 1000);
    }

    public static ChatController getInstance() {
        return instance;
    }

    /**
     * Saves first so the message carries its stored id, which dispatchConversation uses as the
     * ServerMessage id.
     */
    public void sendConversation(ChatConversation message, boolean resend) {
        long id = sessionStore.saveChatConversation(message, resend);
        message.setMsgId(id);

        dispatchConversation(message, resend);
    }

    /**
     * Stores the message with status 3 through the same save path as a resend and keeps the
     * returned id on the object; nothing is sent.
     */
    public void markFailed(ChatConversation message) {
        message.setStatus(3);
        long id = sessionStore.saveChatConversation(message, true);
        message.setMsgId(id);
    }

    /**
     * Text types 1 and 6 go straight out as code-1 messages. Media types 2 to 4 are uploaded first
     * on resend, and markMediaUploaded sends the code-4 message when the upload completes; without
     * resend, only the code-1 message is sent. Other types are not sent.
     */
    private void dispatchConversation(ChatConversation message, boolean resend) {

        ServerMessage smg;
        int type = message.getType();

        switch (type) {
            case 1:
            case 6:
                smg = new ServerMessage(message.getMsgId(), 1, message.toJsonString());
                syncService.dispatchServerMessage(smg, message.getToId());
                break;

            case 2:
            case 3:
            case 4:
                // media types: resending uploads the file, otherwise only the message is sent
                if (resend) {
                    syncService.startUpload(message.getSessionId(), message.getMsgId(), message.getMediaPath(),
                                  S3FileTransferHelper.getInstance().getMediaFolder() + AppStorage.getFileName(message.getMediaPath()),
                                  uploadListener);
                } else {
                    smg = new ServerMessage(message.getMsgId(), 1, message.toJsonString());
                    syncService.dispatchServerMessage(smg, message.getToId());
                }
                break;

        }
    }

    /**
     * Retries a media transfer for one conversation. Without a connection it only raises event 68
     * on topic 8. A null local path, as stored for received media, starts a download into the
     * received folder; otherwise the local file is uploaded again.
     */
    public void syncMedia(ChatConversation conversation) {
        long mediaId = conversation.getMsgId();

        if (!syncService.isConnected()) {
            ChatEventDispatcher.dispatchEvent(8, 68, null);
            return;
        }

        if (conversation.getMediaPath() == null) {
            String localPath = AppStorage.buildMediaFilePath(AppStorage.MessageFolder.RECEIVED, toMediaType(conversation.getType()));

            syncService.startDownload(conversation.getSessionId(), mediaId,
                          S3FileTransferHelper.getInstance().getMediaFolder() + conversation.getMediaResourcePath(), localPath, downloadListener);

        } else {
            syncService.startUpload(conversation.getSessionId(), mediaId, conversation.getMediaPath(),
                          S3FileTransferHelper.getInstance().getMediaFolder() + AppStorage.getFileName(conversation.getMediaPath()), uploadListener);
        }
    }

    /**
     * processAction runs first because it stores the action and sets its msgId, which the code-3
     * ServerMessage then uses. For actions whose branch sets no id, that msgId is -1.
     */
    public void sendAction(ChatConversationAction action) {
        processAction(action, true);

        ServerMessage smg = new ServerMessage(action.getMsgId(), 3, action.toJsonString());
        syncService.dispatchServerMessage(smg, action.getToId());
    }

    /**
     * Handles a locally raised action without sending it; like sendAction, it processes the action
     * with clientAction true.
     */
    public void receiveAction(ChatConversationAction action) {
        processAction(action, true);
    }

    /**
     * Applies one action to local state and returns the id from actionStore. clientAction is true
     * for actions this device sends and false for ones received from the server, and several cases
     * act on only one side. The branch's id is first stored on the action as its msgId: a new
     * unique id for a sent session start, a conversation row id when a note is added, otherwise
     * -1.
     */
    private long processAction(ChatConversationAction action, boolean clientAction) {
        long id = -1;

        int actionId = action.getAction();
        switch (actionId) {
            case 1: // session start
                if (clientAction) {
                    // The sent start action gets a fresh unique id, which startSession then keeps
                    // as startActionMsgId.
                    id = StringUtils.nextUniqueId();
                }
                else {
                    // server action
                    acceptSession(action);
                    // acceptSession, just above, has to create the session first, because
                    // applyPreviousFeedback reads getSession() for the ids it posts with.
                    if (applyPreviousFeedback(action.getSessionId())) {
                        feedbackApplied = true;
                        Logger.log(Log.INFO, "ChatController", "Previous feedback added on ACTION_SESSION_START.");
                    }
                    else {
                        Logger.log(Log.INFO, "ChatController", "No previous feedback available ACTION_SESSION_START");
                    }
                    id = addActionConversation(action, clientAction);
                }
                break;

            case 2: // tutor accepted the request
                if (!clientAction) {
                    // server action
                    String json = action.getStringExtra();
                    Session actSession = Session.fromJson(json);
                    // The learner already gave up on this session (rejectSession added its id).
                    // The tutor's late accept is answered with a cancel action carrying the same
                    // JSON and with a CANCELLED_USER report.
                    if (rejectedSessionIds.contains(actSession.getSessionId())) {
                        // chat request was already cancelled -
                        Logger.log(Log.DEBUG, "ChatController", "command received : Tutor accepted the chat request, but is too late, gotta cancel it ! ");
                        String tutorId = ChatActionFactory.getFromId(actSession);
                        String studentId = ChatActionFactory.getToId(actSession);
                        ChatConversationAction cmdCancel = ChatActionFactory.getInstance().newAction(action.getSessionId(), 25, tutorId, studentId);
                        cmdCancel.setStringExtra(json);
                        sendAction(cmdCancel);

                        // and also report back to server
                        reportSessionAck(SessionStatus.CANCELLED_USER, actSession.getSessionId());

                        // Long.valueOf makes this call List.remove(Object), so it removes the id
                        // itself instead of the element at an int index.
                        rejectedSessionIds.remove(Long.valueOf(actSession.getSessionId()));
                        id = -1;
                    }
                    else {
                        Logger.log(Log.DEBUG, "ChatController", "command received : Tutor accepted the chat request. yay !");
                        // Both timeouts stop before the session is adopted, so neither can reject
                        // a session that is now in use.
                        requestHandler.removeCallbacks(requestTimeoutRunnable);
                        ackHandler.removeCallbacks(ackTimeoutRunnable);

                        adoptSession(actSession);
                        id = addActionConversation(action, clientAction);
                    }
                }
                break;

            case 3: // session end
                // Only a received end action terminates here; a local end already went through
                // terminateSession, which is what sends this action.
                if (!clientAction) {
                    // server action
                    endSessionById(action.getSessionId());
                }
                break;

            case 6:
                // Actions 6 to 11 update the permission flag before the note is built, so
                // buildActionConversation sees the new value.
                setKeyboardEnabled(true);
                id = addActionConversation(action, clientAction);
                break;

            case 7:
                setKeyboardEnabled(false);
                id = addActionConversation(action, clientAction);
                break;

            case 8:
                setMicEnabled(true);
                id = addActionConversation(action, clientAction);
                break;

            case 9:
                setMicEnabled(false);
                id = addActionConversation(action, clientAction);
                break;

            case 10:
                setCameraEnabled(true);
                id = addActionConversation(action, clientAction);
                break;

            case 11:
                setCameraEnabled(false);
                id = addActionConversation(action, clientAction);
                break;

            case 22: // tutor rejected the request
                if (!clientAction) {
                    // server action
                    Logger.log(Log.DEBUG, "ChatController", "command received : Tutor rejected the chat request :( Next Please !");
                    // Both timeouts are cancelled first so they cannot run rejectSession a second
                    // time for the same request.
                    requestHandler.removeCallbacks(requestTimeoutRunnable);
                    ackHandler.removeCallbacks(ackTimeoutRunnable);
                    rejectSession(action);
                }
                // Returns early, so this action is neither given a msgId nor stored in
                // actionStore.
                return id;

            case 25: // session cancelled
                if (!clientAction) {
                    // server action
                    id = addActionConversation(action, clientAction);

                    // handle "termination" of session
                    Session terSession = Session.fromJson(action.getStringExtra());
                    // The cancel note is added first, so it is part of the conversation that
                    // archiving uploads. The true flag sets EXTRA_IS_SESSION_CANCELLED on the
                    // rating screen.
                    terminateSession(terSession, clientAction, true);
                }
                break;

            case 26: // session extended
                id = addActionConversation(action, clientAction);
                // server action
                if (!clientAction) {
                    // The new length comes from the action's long extra and replaces the running
                    // timer's duration on the UI thread; a sent extension only adds the note.
                    long newLengthMs = action.getLongExtra();
                    updateCountdown(newLengthMs);
                }
                Logger.log(Log.DEBUG, "ChatController", "command received : Student extended the session..More knowledge eh !!");
                break;

            case 27:
            case 28:
            case 29:
                id = addActionConversation(action, clientAction);
                break;

            default:
                break;
        }
        // For cases that added a note, the msgId is the conversation row id, which ties the stored
        // action to its note.
        action.setMsgId(id);
        id = actionStore.insertChatConversationAction(action, clientAction);
        return id;
    }

    /**
     * Posts at most one previous-feedback note into the session: command 28 first, then the
     * feedback text. The list is cleared whether or not a note was found, so later calls find
     * nothing until a new response arrives. Returns true only when a note was posted.
     */
    private boolean applyPreviousFeedback(long sessionId)
    {
        boolean feedbackAdded = false;
        TutorFeedback fb = getFirstFeedback();
        if (fb != null) {
            String tutorID = ChatActionFactory.getFromId(getSession());
            String learnerID = tutorID;
            // send message before adding feedback note
            ChatActionFactory.getInstance().sendCommand(sessionId, 28, tutorID, learnerID);
            // apply previous feedback
            String text = fb.getFeedBack();
            // Feedback is stored joined by <fb> markers (see saveTutorFeedback). For example,
            // 'a<fb>b' is posted as 'a', a line break, then 'b'.
            text = text.replace("<fb>", "\n");
            ChatActionFactory.getInstance().postMessage(sessionId, text, true, true, tutorID, learnerID);
            feedbackAdded = true;
        }
        clearFeedbackList();

        return feedbackAdded;
    }

    /**
     * Turns the action into a type-5 note, saves it, asks the UI to refresh and returns the saved
     * row id.
     */
    private long addActionConversation(ChatConversationAction action, boolean clientAction) {
        ChatConversation convertedConv = buildActionConversation(action);
        long id = sessionStore.saveChatConversation(convertedConv, clientAction);
        ChatEventDispatcher.dispatchEvent(8, 25, null);
        return id;
    }

    /**
     * Builds the note for an action. Most cases set commandText; cases 10 and 11 set
     * errorStringId, and that resource is read at the end. senderline marks permission notes,
     * whose chatFrom is 2 for the default user type and 1 otherwise. The note has type 5, which
     * retryMessages and resendMessages send as commands.
     */
    private ChatConversation buildActionConversation(ChatConversationAction action) {
        int id = action.getAction();
        ChatConversation conv = new ChatConversation();
        String commandText = null;
        int errorStringId = -1;
        boolean senderline = false;

        switch (id) {
            case 1:

                // Group and count come from the feedback response when it is present, but they are
                // only logged; the text is the same as for case 2.
                String group = "";
                int sessionsCnt = 0;

                if (tutorFeedbackResponse != null) {
                    group = tutorFeedbackResponse.getGroupName();
                    sessionsCnt = tutorFeedbackResponse.getCompletedSessionCount();
                    Logger.log(Log.DEBUG, "ChatController", "getConversationForCommand(): tutorFeedback NOT NULL");
                }
                Logger.log(Log.DEBUG, "ChatController", "getConversationForCommand(): group = " + group + " completedSessionsCnt = " + sessionsCnt);

                commandText = formatCommandText(R.string.str_cmd_session_started);
                break;

            case 2:
                commandText = formatCommandText(R.string.str_cmd_session_started);
                break;

            case 3:
                commandText = formatCommandText(R.string.str_cmd_session_ended);
                break;

			case 25:
				commandText = formatCommandText(R.string.str_cmd_session_cancelled);
				break;
            case 26:
				commandText = UtterApp.appContext.getString(R.string.str_cmd_session_extended);
				break;
				
            case 6:
                // The default user type gets fixed text. The other side gets the student's name
                // from the stored session, which must exist for this session id.
                if (UtterApp.isDefaultUserType) {
                    commandText = UtterApp.appContext.getString(R.string.str_cmd_keyboard_enabled_learner);
                } else {
                    Session session = sessionStore.getSession(action.getSessionId());
                    String studentName = session.getStudentName();
                    commandText = String.format(UtterApp.appContext.getString(R.string.str_cmd_keyboard_enabled_tutor), studentName);
                }
                senderline = true;
                break;

            case 7:
                if (UtterApp.isDefaultUserType) {
                    String command;
                    String tutorName;
                    boolean both_disabled = true;

                    // Example: if action 9 has already turned the mic off, action 7 leaves both
                    // flags false and the combined keyboard-and-mic text is used; with the mic
                    // still on, only the keyboard text is used.
                    if (getMicEnabled() || keyboardEnabled) {
                        both_disabled = false;
                    }

                    Session session = sessionStore.getSession(action.getSessionId());
                    tutorName = session.getTutorName();

                    if (both_disabled) {
                        command = String.format(UtterApp.appContext.getString(R.string.str_cmd_keyboard_mic_disabled_learner), tutorName );
                    } else {
                        command = String.format(UtterApp.appContext.getString(R.string.str_cmd_keyboard_disabled_learner), tutorName );
                    }
                    commandText = command;

                } else {
                    Session session = sessionStore.getSession(action.getSessionId());
                    String studentName = session.getStudentName();
                    commandText = String.format(UtterApp.appContext.getString(R.string.str_cmd_keyboard_disabled_tutor), studentName);
                }
                senderline = true;
                break;

            case 8:
                if (UtterApp.isDefaultUserType) {
                    commandText = UtterApp.appContext.getString(R.string.str_cmd_mic_enabled_learner);

                } else {
                    Session session = sessionStore.getSession(action.getSessionId());
                    String studentName = session.getStudentName();
                    commandText = String.format(UtterApp.appContext.getString(R.string.str_cmd_mic_enabled_tutor), studentName);
                }
                senderline = true;
                break;

            case 9:
                if (UtterApp.isDefaultUserType) {
                    String command;
                    String tutorName;
                    boolean both_disabled = true;
                    // The same check as case 7, seen from the mic: processAction has already set
                    // micEnabled to false, so only the keyboard flag decides between the combined
                    // text and the mic-only text.
                    if (getMicEnabled() || getKeyboardEnabled()) {
                        both_disabled = false;
                    }

                    Session session = sessionStore.getSession(action.getSessionId());
                    tutorName = session.getTutorName();

                    if (both_disabled) {
                        command = String.format(UtterApp.appContext.getString(R.string.str_cmd_keyboard_mic_disabled_learner), tutorName );
                    } else {
                        command = String.format(UtterApp.appContext.getString(R.string.str_cmd_mic_disabled_learner), tutorName );
                    }
                    commandText = command;

                } else {
                    Session session = sessionStore.getSession(action.getSessionId());
                    String studentName = session.getStudentName();
                    commandText = String.format(UtterApp.appContext.getString(R.string.str_cmd_mic_disabled_tutor), studentName);
                }
                senderline = true;
                break;

            case 10:
                errorStringId = R.string.str_cmd_camera_enabled;
                senderline = true;
                break;

            case 11:
                errorStringId = R.string.str_cmd_camera_disabled;
                senderline = true;
                break;

            case 27:
                if (UtterApp.isDefaultUserType) {
                    // Case 27 uses the in-memory current session instead of the stored one, so
                    // session must be set.
                    String tutorName = getSession().getTutorName();
                    String command = String.format(UtterApp.appContext.getString(R.string.cmd_feedback_student), tutorName);
                    commandText = command;
                } else {
                    String studentName = getSession().getStudentName();
                    String command = String.format(UtterApp.appContext.getString(R.string.cmd_feedback_tutor), studentName);
                    commandText = command;
                }
                break;

            case 28:
                commandText = UtterApp.appContext.getString(R.string.cmd_prev_feedback);
                break;

            case 29:
                commandText = UtterApp.appContext.getString(R.string.cmd_feedback_alert);
                break;

        }

        // Cases not listed above leave commandText null and errorStringId at -1. processAction
        // calls this method only for listed action ids.
        if (commandText != null ){
            conv.setText(commandText);
        }
        else {
            conv.setText(UtterApp.appContext.getString(errorStringId));
        }

        if (senderline){
            conv.setChatFrom(UtterApp.isDefaultUserType ? 2 : 1);
        }

        conv.setSessionId(action.getSessionId());
        conv.setFromId(action.getFromId());
        conv.setToId(action.getToId());
        conv.setType(5);
        return conv;
    }

    /**
     * Formats the resource with the current date in MMM dd form as its first argument and the time
     * in h:mm aa form as its second.
     */
    private String formatCommandText(int resID){
        String commandText;
        long cur = System.currentTimeMillis();
        String date = DateUtils.formatDate("MMM dd", cur);
        String time = DateUtils.formatDate("h:mm aa", cur);
        commandText = String.format(UtterApp.appContext.getString(resID), date, time);
        return commandText;
    }

    /**
     * Dispatches bus events by id. It returns 2 after event 9 and 3 for any other event, and the
     * bus receives that value.
     */
    @Override
    public int eventNotify(int event, Object data) {

        int tag = 3;
        ServerMessage message = null;
        ChatConversation conversation = null;

        switch (event) {
            case 9:
                handleChatMessage(data);
                tag = 2;
                break;

            case 29:
                // Only the non-default user type, and only with a network, restores the presence
                // stored in preferences. The stored ordinal indexes AvailabilityStatus and
                // defaults to AVAILABLE.
                if (!UtterApp.isDefaultUserType && NetworkUtil.isNetworkAvailable()) {
                    AppConfig.getInstance().setUserPresenceStatus(AvailabilityStatus.values()[Preferences.getInstance().getInt("USER_PRESENCE_STATUS", AvailabilityStatus.AVAILABLE.ordinal())]);
                }
                break;

            case 120:
                String json = (String)data;
                // Feedback can arrive after the session was accepted. If the start action applied
                // none, it is applied here, and feedbackApplied stops a second post.
                handleTutorFeedbackResult(json);
                if (hasActiveSession() && !feedbackApplied) {
                    if (applyPreviousFeedback(getSession().getSessionId())) {
                        feedbackApplied = true;
                        ChatEventDispatcher.dispatchEvent(8, 25, null);
                        Logger.log(Log.INFO, "ChatController", "Previous feedback added at GET_TUTOR_FEEDBACK_SUCCESS.");
                    }
                    else {
                        Logger.log(Log.INFO, "ChatController", "No previous feedback available at GET_TUTOR_FEEDBACK_SUCCESS.");
                    }
                }
                break;

            case 121:
                ChatEventDispatcher.dispatchEvent(8, 121, null);
                break;

            case 30:
                SessionResponse sessionResponse = JsonUtil.fromJson((String) data, SessionResponse.class);

                // A session id of 0 or an empty acceptor id counts as no session: the UI is told,
                // the rejector list is reset for the next request and the chat screen flag is
                // cleared. Otherwise startSession builds and sends the request.
                if (sessionResponse.getSessionId() == 0 || StringUtils.isNullOrEmpty(sessionResponse.getSessionAcceptorId())) {
                    Logger.log(Log.ERROR, "No SessionData received from server");
                    ChatEventDispatcher.dispatchEvent(6, 33, null);
                    rejectorIds.clear();
                    setChatScreenVisible(false);
                } else {
                    startSession(sessionResponse);
                }
                break;

            case 38:
                // Silences the request tone, then processes the stored request as a received
                // session start, which creates and accepts the session; pendingAction is then
                // passed to the UI.
                stopAlerts();
                processAction(pendingAction, false);
                ChatEventDispatcher.dispatchEvent(5, 21, pendingAction);
                ChatEventDispatcher.dispatchEvent(7, 24, pendingAction);
                break;

            case 70:
                break;

            case 39:
                stopAlerts();
                // Events 39 and 40 both silence the tone and decline the stored request, reporting
                // REJECTED or UNANSWERED respectively.
                finishSession(SessionStatus.REJECTED);
                break;

            case 40:
                stopAlerts();
                finishSession(SessionStatus.UNANSWERED);
                break;

            case 10:
                // Receipt events 10 and 71 find the conversation by the sender id and the message
                // timestamp, then set status 0 or 1.
                message = (ServerMessage) data;
                conversation = ChatConversation.fromJsonString(message.getBody());
                updateMessageStatus(conversation.getFromId(), message.getTimestamp(), 0);
                break;

            case 71:
                message = (ServerMessage) data;
                conversation = ChatConversation.fromJsonString(message.getBody());
                updateMessageStatus(conversation.getFromId(), message.getTimestamp(), 1);
                break;

            case 9138:
                // Result of the post made by submitTutorFeedback, which uses the same id 9138; it
                // is only logged. Kind 0 with status 200 logs success; any other status, or kind
                // 1, logs the body.
                WebServiceResult wsResult = (WebServiceResult) data;
                String respBody = (String) wsResult.getBody();
                switch (wsResult.getKind()) {
                    case 0:
                        switch (wsResult.getStatusCode()) {
                            case 200:
                                Logger.log(Log.DEBUG, "ChatController", "Saving Feedback successful");
                                break;
                            default:
                                Logger.log(Log.DEBUG, "ChatController", "Failed to save feedback :" + respBody);
                                break;
                        }
                        break;

                    case 1:
                        Logger.log(Log.DEBUG, "ChatController", "Failed to save feedback :" + respBody);
                        break;

                    default:
                        break;
                }
                break;

            case 80:
                handleSessionValidity(data);
                break;

            default:
                break;
        }
        return tag;
    }

    /**
     * Drops the previous response before parsing the new one, so a failed parse leaves no old
     * feedback behind.
     */
    private void handleTutorFeedbackResult(String json) {
        clearFeedbackResponse();
        tutorFeedbackResponse = JsonUtil.fromJson(json, TutorFeedbackResponse.class);
        if (tutorFeedbackResponse == null) {
            Logger.log(Log.DEBUG, "ChatController", "handleTutorFeedbackResult: tutorFeedback is NULL");
        } else {
            Logger.log(Log.DEBUG, "ChatController", "handleTutorFeedbackResult: tutorFeedback: group = " + tutorFeedbackResponse.getGroupName() + " sessions count = " + tutorFeedbackResponse.getCompletedSessionCount());
        }
    }

    /**
     * A reply for a session other than the current one has no effect. An invalid result terminates
     * the session along the same path as a server-side end.
     */
    private void handleSessionValidity(Object data) {
        SessionValidityResponse svResponse = JsonUtil.fromJson((String) data, SessionValidityResponse.class);

        if (svResponse != null && svResponse.getSessionId() == getSession().getSessionId()) {
            if (!svResponse.isValid()) {
                Logger.log(Log.DEBUG, "ChatController", "Session Validity says session not valid :(, we have to let it go ! end it, mark it, rate it.");
                ChatController.getInstance().terminateSession(ChatController.getInstance().getSession(), false, false);
            }
        }
    }

    /**
     * Assumes the tone from handleChatRequest is playing, since soundPool must be non-null here.
     * It also cancels any vibration through the system vibrator service.
     */
    private void stopAlerts() {
        soundPool.release();
        soundPool = null;
        ((Vibrator) UtterApp.appContext.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }

    /**
     * Runs both passes for one status. retryMessages resends media by uploading it again, while
     * resendMessages announces media with a message only.
     */
    private void flushMessages(int status) {
        retryMessages(status);
        resendMessages(status);
    }

    /**
     * Loads this session's conversations with the given status from this user's side (chatFrom 2
     * for the default user type, else 1). Type-5 notes go out as code-3 commands; everything else
     * is dispatched with resend true. Does nothing without an active session.
     */
    private void retryMessages(int status) {
        ArrayList<ChatConversation> convs;

        if (hasActiveSession()) {
            convs = ChatConversationManager.getInstance().getConversations(getSession().getSessionId(), status, UtterApp.isDefaultUserType ?
                   2 : 1);
            if ((convs != null) && (!convs.isEmpty())) {
                for (ChatConversation conv : convs) {
                    if (conv == null) {
                        continue;
                    }
                    if (conv.getType() == 5) {
                        sendCommandConversation(conv);
                    } else {
                        dispatchConversation(conv, true);
                    }
                }
            }
        }
    }

    /**
     * Same as retryMessages, but over getConversationsPage without the side filter and with resend
     * false, so media is announced with a code-1 message instead of being uploaded again.
     */
    private void resendMessages(int status) {
        ArrayList<ChatConversation> convs;

        if (hasActiveSession()) {
            convs = ChatConversationManager.getInstance().getConversationsPage(getSession().getSessionId(), status);
            if ((convs != null) && (!convs.isEmpty())) {
                for (ChatConversation conv : convs) {
                    if (conv == null) {
                        continue;
                    }
                    if (conv.getType() == 5) {
                        sendCommandConversation(conv);
                    } else {
                        dispatchConversation(conv, false);
                    }
                }
            }
        }
    }

    /**
     * Action notes use code 3, the same code sendAction uses for actions.
     */
    private void sendCommandConversation(ChatConversation conv) {
        ServerMessage smg = new ServerMessage(conv.getMsgId(), 3, conv.toJsonString());
        syncService.dispatchServerMessage(smg, conv.getToId());
    }

    /**
     * Declines the request held in pendingAction: it reports the status, clears pendingAction and
     * requestPending, and sends action 22, which the learner's processAction handles by rejecting
     * the session. pendingAction must be set, which handleChatRequest does before any caller can
     * reach this.
     */
    private void finishSession(SessionStatus status) {
        Session actSession = Session.fromJson(pendingAction.getStringExtra());
        pendingAction = null;

        reportSessionAck(status, actSession.getSessionId());

        // also send a command to the other party so that it can update its session
        ChatConversationAction cmdCancel = ChatController.getInstance().createAction(actSession, 22);
        sendAction(cmdCancel);
        requestPending = false;
    }

    /**
     * Routes an incoming server message by its code; codes 1 and 4 carry conversations, 2 carries
     * a media path for this device's own message, and 3 carries an action.
     */
    private void handleChatMessage(Object data) {
        ServerMessage message = (ServerMessage) data;

        ChatConversationAction action;
        ChatConversation conversation = null;

        int msgType = message.getCode();

        switch (msgType) {
            case 1:
                conversation = ChatConversation.fromJsonString(message.getBody());

                // A status of 3 with no update string is stored as a new message. Anything else is
                // a result for an earlier message, keyed by the message timestamp, and only
                // updates that stored row.
                if (conversation.getCorrectIncorrectStatus() == 3 && StringUtils.isNullOrEmpty(conversation.getUpdateActionString())) {
                    switch (conversation.getType()) {
                        case 1:
                        case 6:
                            // Duplicates are dropped by msgId, so a message delivered twice is
                            // stored and shown once.
                            if (ChatConversationManager.getInstance().hasConversations(conversation.getMsgId())) {
                                Logger.log(Log.DEBUG, "ChatController", "Text conversation already exists");
                                break;
                            }

                            sessionStore.saveChatConversation(conversation, false);
                            ChatEventDispatcher.dispatchEvent(7, 24, conversation);
                            ChatEventDispatcher.dispatchEvent(8, 25, null);
                            break;

                        case 2:
                        case 3:
                        case 4:
                            // Media is stored as a copy without a local path; syncMedia later
                            // takes that null path as the cue to download.
                            ChatConversation mediaConv = new ChatConversation(conversation);
                            mediaConv.setMediaPath(null);
                            sessionStore.saveChatConversation(mediaConv, false);

                            ChatEventDispatcher.dispatchEvent(8, 25, null);
                            break;
                        default:
                            break;
                    }
                } else {
                    // result received on the previous message:
                    conversation.setMsgId(message.getTimestamp());
                    sessionStore.updateChatConversationResult(conversation.getText(), conversation.getUpdateActionString(),
                                                              conversation.getCorrectIncorrectStatus(), conversation.getSessionId(),message.getTimestamp());

                    ChatEventDispatcher.dispatchEvent(8, 26, null);
                }

                break;

            case 2:
                conversation = ChatConversation.fromJsonString(message.getBody());
                // Finds this device's own message by session and timestamp and stores the body as
                // its media path; that stored message must exist.
                ChatConversation selfMessage = sessionStore.getChatConversation(conversation.getSessionId(), message.getTimestamp());
                selfMessage.setMediaPath(message.getBody());
                sessionStore.saveChatConversation(selfMessage, false);

                ChatEventDispatcher.dispatchEvent(7, 24, selfMessage);
                ChatEventDispatcher.dispatchEvent(8, 25, null);
                break;

            case 3:
                action = ChatConversationAction.fromJsonString(message.getBody());

                // Holding the class lock means only one thread at a time runs an action through
                // this block, so checks of requestPending and pendingAction in handleChatRequest
                // do not interleave.
                synchronized (ChatController.class) {
                    if (action.getAction() == 1) {
                        handleChatRequest(action);
                    } else {
                        processAction(action,false);
                        ChatEventDispatcher.dispatchEvent(5, 21, action);
                        ChatEventDispatcher.dispatchEvent(7, 24, action);
                    }
                }
                break;

            case 4:
                conversation = ChatConversation.fromJsonString(message.getBody());
                // Same duplicate guard as code 1. A copy without a local path is then stored and a
                // download started, with the message timestamp as the media id the listeners
                // report back.
                if (ChatConversationManager.getInstance().hasConversations(conversation.getMsgId())) {
                    Logger.log(Log.DEBUG, "ChatController", "Media conversation already exist");
                    break;
                }

                ChatConversation conversation1 = new ChatConversation(conversation);
                conversation1.setSessionId(conversation.getSessionId());
                conversation1.setMediaPath(null);
                sessionStore.saveChatConversation(conversation1, false);
                ChatEventDispatcher.dispatchEvent(8, 25, null);

                String localMediaPath = AppStorage.buildMediaFilePath(AppStorage.MessageFolder.RECEIVED, toMediaType(conversation1.getType()));
                syncService.startDownload(conversation.getSessionId(), message.getTimestamp(),
                              S3FileTransferHelper.getInstance().getMediaFolder() + conversation.getMediaResourcePath(),
                              localMediaPath, downloadListener);
                break;

            default:
                break;
        }
    }

    /**
     * Handles a session-start request on the tutor side. A request older than 60 s is acknowledged
     * as EXPIRED and dropped, returning false. Otherwise it is declined as busy, declined as
     * unavailable, or shown in the popup, and the method returns true. Example: a request sent at
     * T and read at T + 61,000 ms gives 61,000 > 60,000 and expires; exactly 60,000 is still
     * shown.
     */
    private boolean handleChatRequest(ChatConversationAction action) {
        Session session = Session.fromJson(action.getStringExtra());
        long curTime = System.currentTimeMillis();
        long elapsedTime = curTime - session.getSessionStartTime();

        if (elapsedTime > requestExpiryMs) {  // session is already timed out on the server. Don't even bother to show popup
            reportSessionAck(SessionStatus.EXPIRED, session.getSessionId());
            return false;
        }

        // finishSession reads the session from pendingAction and then clears it. While a popup is
        // showing, pendingAction belongs to that popup and is kept.
        if (!requestPending) {
            pendingAction = action;
        }

        // Presence comes from AppConfig, and an IN_SESSION presence is handled like a pending
        // request.
        boolean IN_SESSION = (AppConfig.getInstance().getUserPresenceStatus() == AvailabilityStatus.IN_SESSION);
        boolean UNAVAILABLE = (AppConfig.getInstance().getUserPresenceStatus() == AvailabilityStatus.UNAVAILABLE);

        if(requestPending || IN_SESSION) {
            //Some session is pending
            Logger.log(Log.DEBUG, "ChatController", "chat request received : Tutor is busy with another session. Need to deny this chat request!");
            // A busy decline builds its reply from this request's own session and leaves
            // pendingAction, which belongs to the open popup, untouched.
            reportSessionAck(SessionStatus.BUSY_IN_SESSION, session.getSessionId());
            sendAction(createAction(session, 22));
        }
        else if (UNAVAILABLE) {
            Logger.log(Log.DEBUG, "ChatController", "chat request received : Tutor opted as unavailable. Need to deny this chat request!");
            // requestPending is false here, so pendingAction was just set to this request and
            // finishSession declines it.
            finishSession(SessionStatus.BUSY_SWITCH);
        }
        else {
			// fetch tutor feedback for display in session start message
			getInstance().requestTutorFeedback(session.getStudentName(), 1);
			
	        // The feedback request above goes out before the popup, so its result can be applied
	        // after acceptance. From here on, further requests are declined as busy until
	        // finishSession or submitRating clears the flag.
	        requestPending = true;

            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
            soundPool = UiUtils.playSoundWithVibration(UtterApp.appContext, R.raw.chat_request_tone);
			
            // The student must be known to UtterUserStore, because the popup reads its display
            // name and photo.
            UtterUser user = UtterUserStore.getInstance().getUser(session.getStudentId());
			
            ChatRequestPopup.getInstance().showChatRequest(UtterUserStore.getInstance().getDisplayName(user.getId()), user.getProfilePhotoPath(), session.getTrendName());
        }
        return true;
    }

    /**
     * Maps conversation types 1 to 4 to media kinds; any other type falls back to NOTE.
     */
    AppStorage.MediaType toMediaType(int convType) {
        AppStorage.MediaType mediaType = AppStorage.MediaType.NOTE;

        switch (convType) {
            case 1:
                mediaType = AppStorage.MediaType.NOTE;
                break;

            case 2:
                mediaType = AppStorage.MediaType.AUDIO;
                break;

            case 3:
                mediaType = AppStorage.MediaType.IMAGE;
                break;

            case 4:
                mediaType = AppStorage.MediaType.VIDEO;
                break;

            default:
                break;
        }
        return mediaType;
    }

    /**
     * Saves the rating on this user's side of the stored session and uploads both sides' ratings.
     * For the non-default user type it also reports sessionStatus when one is given, and it clears
     * requestPending so the next request is not declined as busy. An unknown session id only logs.
     */
    public void submitRating(long sessionId, int score, SessionStatus sessionStatus) {
        Session rateSession = SessionStore.getInstance().getSession(sessionId);
        if (rateSession == null) {
            Logger.log(Log.ERROR, "ChatController", "Failed to upload rating since invalid session");
        } else {
            if (UtterApp.isDefaultUserType) {
                rateSession.setRatingByStudent(score);
                sessionStore.saveSession(rateSession);
            } else {
                rateSession.setRatingByTutor(score);
                sessionStore.saveSession(rateSession);
                if (sessionStatus != null)
                    reportSessionAck(sessionStatus, sessionId);
                requestPending = false;
            }
            uploadRating(rateSession);
        }
    }

    /**
     * Builds the rating from the stored session, so the other side's score is whatever this device
     * holds for it.
     */
    private void uploadRating(Session session) {
        Rating rating = new Rating.RatingBuilder(session.getSessionId(), session.getTrendName())
                .setRatingByStudent(session.getRatingByStudent(), session.getStudentName())
                .setRatingByTutor(session.getRatingByTutor(), session.getTutorName())
                .build();
        AppConfig.getInstance().postRating(rating);
    }

    /**
     * Learner side: closes stale sessions, creates and saves the new session from the server
     * response, sends the start action to the acceptor, and arms the 30 s answer timeout and the
     * 10 s receipt timeout. setTrend must have been called first. Student id and name both hold
     * the self user name, and tutor id and name hold the acceptor id, until adoptSession copies
     * the tutor's version.
     */
    public void startSession(SessionResponse response) {
        closeInactiveSessions();
        // Starts at the learner state, so that without any receipt the receipt timeout reports the
        // learner status.
        ackState = learnerAckState;
        long sessionId = response.getSessionId();
        ChatEventDispatcher.dispatchEvent(6, 32, null);
        String sessionAcceptorId = response.getSessionAcceptorId();
        UtterUserStore.getInstance().setLatestOtherUserName(sessionAcceptorId);
        session = new Session();
        session.setSessionId(sessionId);
        session.setSessionStartTime(response.getStartTimeStamp());
        session.setActive(true);
        session.setStudentId(UtterUserStore.getInstance().getSelfUserName());
        session.setTutorId(sessionAcceptorId);
        session.setStudentName(UtterUserStore.getInstance().getSelfUserName());
        session.setTutorName(sessionAcceptorId);
        session.setTrendName(trend.getTrendTopic());
        session.setId(sessionStore.saveSession(session));
        session.setTrendId(trend.getTrendId());

        ChatConversationAction sessionStartAction = createAction(session, 1);
        sessionStartAction.setStringExtra(Session.toJson(session));

        sendAction(sessionStartAction);
        // Read after sendAction, because processAction sets the msgId inside that call.
        startActionMsgId = sessionStartAction.getMsgId();
        Logger.log(Log.INFO, "ChatController", "Sent command: ACTION_SESSION_START");

        // Removing before posting cancels any timer left from an earlier request, so only this
        // request's timeouts are pending.
        requestHandler.removeCallbacks(requestTimeoutRunnable);
        requestHandler.postDelayed(requestTimeoutRunnable, sessionRequestTimeoutMs);

        ackHandler.removeCallbacks(ackTimeoutRunnable);
        ackHandler.postDelayed(ackTimeoutRunnable, requestAckTimeoutMs);
    }

    /**
     * Tutor side: builds the session from the request JSON with this user as tutor, stores it,
     * sends accept action 2, starts the clock, marks the user as in session, reports ACCEPTED,
     * opens the chat screen, and starts the validation and resend loops.
     */
    private void acceptSession(ChatConversationAction action) {
        closeInactiveSessions();
        Session actSession = Session.fromJson(action.getStringExtra());
        session = new Session();
        session.copy(actSession);
        session.setTutorId(UtterUserStore.getInstance().getSelfUserName());
        session.setTutorName(UtterUserStore.getInstance().getSelfUserName());
        UtterUserStore.getInstance().setLatestOtherUserName(session.getStudentId());
        session.setActive(true);
        // A trend built from the session's topic id and name with zero counts, so later readers of
        // trend, such as openRatingScreen, have its id.
        setTrend(new Trend(session.getTrendId(), session.getTrendName(), 0, 0, "", 0, 0));
        session.setId(sessionStore.saveSession(session));

        ChatConversationAction sessionAcceptAction = createAction(session, 2);
        sessionAcceptAction.setStringExtra(Session.toJson(session));
        sendAction(sessionAcceptAction);

        startCountdown();

        AppConfig.getInstance().setUserPresenceStatus(AvailabilityStatus.IN_SESSION);

        reportSessionAck(SessionStatus.ACCEPTED, session.getSessionId());

        openChatScreen();

        validationHandler.removeCallbacks(validationRunnable);
        validationHandler.postDelayed(validationRunnable, validationIntervalMs);

        unsentHandler.removeCallbacks(unsentRunnable);
        unsentHandler.postDelayed(unsentRunnable, unsentRetryIntervalMs);
    }

    /**
     * Learner side on accept: takes the tutor's version of the session, restarts the clock, resets
     * the extension prompt flag, opens the chat screen, starts both loops, and reports topic
     * status 1 with the current catalogue, category and product.
     */
    private void adoptSession(Session actSession) {
        setChatScreenVisible(false);
        ChatEventDispatcher.dispatchEvent(6, 79, null);

        // The request succeeded, so the rejector list used for the next request starts empty.
        rejectorIds.clear();

        session.copy(actSession);
        sessionStore.saveSession(session);

        startCountdown();

        Preferences.getInstance().putBoolean("SESSION_EXTENDED_PROMPT_SHOWN", false);

        openChatScreen();

        validationHandler.removeCallbacks(validationRunnable);
        validationHandler.postDelayed(validationRunnable, validationIntervalMs);

        unsentHandler.removeCallbacks(unsentRunnable);
        unsentHandler.postDelayed(unsentRunnable, unsentRetryIntervalMs);

        //session start
        TopicStatusRequest request = new TopicStatusRequest(UtterUserStore.getInstance().getSelfUserName(), session.getTrendId(),
                1, session.getSessionId(),
                Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1),
                Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1),
                Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1));
        ProductTopicReportController.getInstance().sendTopicStatus(request);
    }

    /**
     * Closes the current session locally: stores the end time and inactive state, and stops the
     * clock and both loops. It also resets the input permissions and feedbackApplied for the next
     * session. No message is sent. The default user type also reports topic status 3, but only
     * when the session lasted at least 18 minutes.
     */
    public void endSession() {
        // cancel notification, if there is any
        NotificationHelper.getInstance(UtterApp.appContext).cancelNotification(100);

        session.setSessionEndTime(System.currentTimeMillis());
        session.setActive(false);
        sessionStore.saveSession(session);
        stopCountdown();
        setMicEnabled(true);
        setKeyboardEnabled(true);
        setCameraEnabled(true);
        validationHandler.removeCallbacks(validationRunnable);
        unsentHandler.removeCallbacks(unsentRunnable);

        feedbackApplied = false;

        //session end
        TopicStatusRequest request = new TopicStatusRequest(UtterUserStore.getInstance().getSelfUserName(), session.getTrendId(),
                3, session.getSessionId(),
                Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1),
                Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1),
                Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1));
        if (UtterApp.isDefaultUserType) {
            // 18 * 60 * 1000 = 1,080,000 ms. Example: a session starting at 0 and ending at
            // 1,100,000 reports; one ending at 1,000,000 does not.
            if(session.getSessionEndTime() - session.getSessionStartTime() >= 18 * 60 * 1000 /*18 minutes*/) {
                ProductTopicReportController.getInstance().sendTopicStatus(request);
            }
        }
    }

    /**
     * Ends and archives a session, then opens the rating screen. With clientAction true, this
     * device ended it and end action 3 is sent. With false, the other side or the server ended it,
     * and the rating screen gets EXTRA_IS_SESSION_ENDED_REMOTELY true along with the
     * sessionCancelled flag.
     */
    public void terminateSession(Session terSession, boolean clientAction, boolean sessionCancelled) {
        stopCountdown();
        archiveSession(terSession.getSessionId());
        if (clientAction) {
            ChatConversationAction action = createAction(terSession, 3);
            // The extra is built from the session field, not from terSession.
            action.setStringExtra(Session.toJson(session));
            sendAction(action);
            ChatEventDispatcher.dispatchEvent(6, 72, null);
            openRatingScreen(terSession.getSessionId(), false, false);
        } else {
            ChatEventDispatcher.dispatchEvent(6, 73, null);
            openRatingScreen(terSession.getSessionId(), true, sessionCancelled);
        }
    }

    /**
     * A stored session for this id must exist.
     */
    private void endSessionById(long sessionId) {
        terminateSession(sessionStore.getSession(sessionId), false, false);
    }

    /**
     * Learner side: drops the current request after a rejection or timeout. A reject for a session
     * already given up on is ignored. Otherwise the session is deleted, its tutor joins
     * rejectorIds and its id joins rejectedSessionIds, session becomes null, and a new session is
     * fetched; session must be non-null on that path.
     */
    private void rejectSession(ChatConversationAction action) {
        if ((action != null) && rejectedSessionIds.contains(action.getSessionId())) {
            Logger.log(Log.DEBUG, "ChatController", "handleChatSessionRejectedCommand : ignoring delayed command");
        } else {
            sessionStore.deleteSession(session.getSessionId());
            rejectorIds.add(session.getTutorId());
            rejectedSessionIds.add(session.getSessionId());
            session = null;

            AppConfig.getInstance().fetchChatSession();
        }
    }

    /**
     * From and to ids come from ChatActionFactory for the session; the msgId is left for
     * processAction to set.
     */
    private ChatConversationAction createAction(Session session, int actionType) {
        ChatConversationAction action = new ChatConversationAction();
        action.setSessionId(session.getSessionId());
        action.setFromId(ChatActionFactory.getFromId(session));
        action.setToId(ChatActionFactory.getToId(session));
        action.setAction(actionType);
        action.setTimestamp(System.currentTimeMillis());
        return action;
    }

    public void setTrend(Trend trend) {
        this.trend = trend;
    }

    public long getSessionLengthMs() {
        return sessionLengthMs;
    }

    public String getCurrentUserId() {
        return UtterUserStore.getInstance().getSelfUserName();
    }

    /**
     * Applies a delivery receipt to the stored message and refreshes the UI. Status 3 looks the
     * message up by toId and other statuses by fromId, together with the timestamp. A status-0
     * receipt does not replace a stored status of 1. The UI is refreshed even when no row matches.
     */
    public void updateMessageStatus(String userId, long timestamp, int messageStatus) {
        String columnStr = (messageStatus == 3) ? "toId" : "fromId";

        ChatConversation conversation = sessionStore.getChatConversationByColumn(columnStr, userId, timestamp);
        if (conversation != null) {
            int convStatus = conversation.getStatus();
            if ((convStatus == 1) && (messageStatus == 0)) {
                // already delivered, do not set to sent
                return;
            }
            conversation.setStatus(messageStatus);
            sessionStore.saveChatConversation(conversation, false);
        }

        ChatEventDispatcher.dispatchEvent(8, 26, null);

        // Only receipts for the session-start action move ackState. Status 0 (not sent) means the
        // request has not left the learner, 1 (sent) means the server holds it but it has not
        // reached the tutor, and a delivered receipt (3) or any other status sets it to -1.
        if (timestamp == startActionMsgId) {
            if (messageStatus == 0) {
                ackState = learnerAckState;
            } else if (messageStatus == 1) {
                ackState = tutorAckState;
            } else {
                ackState = -1;
            }
        }
    }

    public boolean getChatScreenVisible() {
        return chatScreenVisible;
    }

    public void setChatScreenVisible(boolean aFlag) {
        chatScreenVisible = aFlag;
    }

    /**
     * Posted to the UI handler so the timer is only touched on that thread, as in startCountdown
     * and stopCountdown; a timer must exist when the post runs.
     */
    public void updateCountdown(final long lengthMs) {
        UiHandlerThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                sessionTimer.updateDuration(lengthMs);
            }
        });
    }

    /**
     * Ends the session, then saves the selected sentences as feedback (non-default user type
     * only), then uploads the conversation; because endSession runs first, the stored session is
     * inactive before the upload.
     */
    private void archiveSession(long sessionId) {
        endSession();
        if (!UtterApp.isDefaultUserType) {
            saveTutorFeedback(sessionId);
        }
        AppConfig.getInstance().uploadSessionConversation(sessionId);
    }

    /**
     * Joins the session's selected ids with <fb> markers and removes the trailing one. For
     * example, ['a', 'b'] gives 'a<fb>b<fb>'; lastIndexOf finds the last marker at 4, and the
     * result is 'a<fb>b'. An empty list posts nothing.
     */
    private void saveTutorFeedback(long sessionId) {
        ArrayList<String> selectedIds = ChatConversationManager.getInstance().getConversationIds(sessionId);
        if (!selectedIds.isEmpty()) {
            StringBuilder feedbackBuilder = new StringBuilder();
            for (String sentence : selectedIds) {
                feedbackBuilder.append(sentence).append("<fb>");
            }
            int tmpStartIdx = feedbackBuilder.lastIndexOf("<fb>");
            feedbackBuilder.delete(tmpStartIdx, feedbackBuilder.length());
            Session feedbackSession = SessionStore.getInstance().getSession(sessionId);
            TutorFeedback feedback = new TutorFeedback(sessionId, feedbackSession.getTutorName(),
                    feedbackSession.getStudentName(), System.currentTimeMillis(),
                    feedbackBuilder.toString());
            submitTutorFeedback(feedback);
        }
    }

    /**
     * Replaces any running timer with a fresh one for sessionLengthMs that ticks every 1000 ms.
     * Because the work is posted, a stopCountdown posted earlier runs before it.
     */
    public void startCountdown() {
        UiHandlerThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (sessionTimer != null) {
                    sessionTimer.cancel();
                    sessionTimer = null;
                }

                sessionTimer = new SessionTimer(sessionLengthMs, 1000);
                sessionTimer.start();
            }
        });
    }

    /**
     * Posted like startCountdown, so getSessionTimer can still return the old timer until the post
     * runs.
     */
    public void stopCountdown() {
        UiHandlerThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (sessionTimer != null) {
                    sessionTimer.cancel();
                    sessionTimer = null;
                }
            }
        });
    }

    public CountdownTimer getSessionTimer() {
        return sessionTimer;
    }

    public void saveValue(String word) {
        TranslationController.getInstance().searchWord(word);
    }

    /**
     * Fills each report field from one ChatConversationManager count for the session, in the
     * pairing shown; openRatingScreen reads only the approved and disapproved totals. The session
     * must exist in the store.
     */
    public SessionReport buildSessionReport(long sessionId) {
        Session session = SessionStore.getInstance().getSession(sessionId);
        SessionReport report = new SessionReport();

        report.setTotalChatConversations(ChatConversationManager.getInstance().countConversations(session.getSessionId()));
        report.setTotalTextMessages(ChatConversationManager.getInstance().countUnreadConversations(session.getSessionId()));
        report.setTotalAudios(ChatConversationManager.getInstance().countSentConversations(session.getSessionId()));
        report.setTotalImages(ChatConversationManager.getInstance().countStarredConversations(session.getSessionId()));
        report.setTotalVideos(ChatConversationManager.getInstance().countPendingConversations(session.getSessionId()));
        report.setTotalApprovedMessages(ChatConversationManager.getInstance().countReceivedConversations(session.getSessionId()));
        report.setTotalDisapprovedMessages(ChatConversationManager.getInstance().countFailedConversations(session.getSessionId()));
        report.setTotalInteractionsGraded(ChatConversationManager.getInstance().countDraftConversations(session.getSessionId()));
        report.setTotalWordCorrections(ChatConversationManager.getInstance().countReadConversations(session.getSessionId()));
        report.setTotalThumsUp(ChatConversationManager.getInstance().countDeletedConversations(session.getSessionId()));
        report.setTotalWordMeaningChecked(ChatConversationManager.getInstance().countSyncedConversations(session.getSessionId()));
        report.setTotalWordsWritten(ChatConversationManager.getInstance().countFinishedConversations(session.getSessionId()));
        report.setTotalSecondsSpoken(ChatConversationManager.getInstance().countActiveConversations(session.getSessionId()));

        return report;
    }

    /**
     * Maps upload transfer states to the conversation's media status. The record is found by
     * transfer id in the helper's listener map; its timestamp is passed as the conversation id and
     * its size as the media id. Records missing from the map are ignored. Only COMPLETED removes
     * the record, so after a failure it stays for later callbacks.
     */
    class MediaUploadListener implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {
            S3FileTransferHelper transferHelper = S3FileTransferHelper.getInstance();

            switch (state) {
                case IN_PROGRESS:
                    Record record = transferHelper.getUploadListeners().get(id);
                    if(record == null) {
                        return;
                    }
                    long mediaId = record.getSize();
                    Logger.log(Log.DEBUG, "S3MediaUploadListener:onStateChanged : " + state.toString() + " " + "media id " + mediaId);
                    markMediaInProgress(record.getTimestamp(), mediaId);
                    break;

                case FAILED:
                case CANCELED:
                    record = transferHelper.getUploadListeners().get(id);
                    if(record == null) {
                        return;
                    }
                    mediaId = record.getSize();
                    Logger.log(Log.DEBUG, "S3MediaUploadListener:onStateChanged : " + state.toString() + " " + "media id " + mediaId);
                    markMediaFailed(record.getTimestamp(), mediaId);
                    break;

                case COMPLETED:
                    record = transferHelper.getUploadListeners().get(id);
                    if(record == null) {
                        return;
                    }
                    mediaId = record.getSize();
                    // The file name of the uploaded local file becomes the resource name that the
                    // recipient downloads from the media folder.
                    File file = new File(S3Utils.getTransferObserver(id).getAbsoluteFilePath());
                    String resourceName = file.getName();
                    Logger.log(Log.DEBUG, "S3MediaUploadListener:onStateChanged : " + state.toString() + " " + "media id " + mediaId + "resource " + resourceName);
                    markMediaUploaded(record.getTimestamp(), mediaId, resourceName);
                    transferHelper.getUploadListeners().remove(id);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception e) {
            Record record =S3FileTransferHelper.getInstance().getUploadListeners().get(id);
            if(record == null) {
                return;
            }
            long mediaId = record.getSize();
            Logger.log(Log.DEBUG, "S3MediaUploadListener:onError media id " + mediaId);
            markMediaFailed(record.getTimestamp(), mediaId);
        }
    }

    /**
     * Same mapping for downloads, using the same listener map. On COMPLETED, the record's value is
     * the local path stored on the conversation.
     */
    class MediaDownloadListener implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {
            S3FileTransferHelper transferHelper = S3FileTransferHelper.getInstance();

            switch (state) {
                case IN_PROGRESS:
                    Record record = transferHelper.getUploadListeners().get(id);
                    if (record == null) {
                        return;
                    }
                    long mediaId = record.getSize();
                    Logger.log(Log.DEBUG, "S3MediaDownloadListener:onStateChanged : " + state.toString() + " " + "media id " + mediaId);
                    markMediaInProgress(record.getTimestamp(), mediaId);
                    break;

                case FAILED:
                case CANCELED:
                    record = transferHelper.getUploadListeners().get(id);
                    if (record == null) {
                        return;
                    }
                    mediaId = record.getSize();
                    Logger.log(Log.DEBUG, "S3MediaDownloadListener:onStateChanged : " + state.toString() + " " + "media id " + mediaId);
                    markMediaFailed(record.getTimestamp(), mediaId);
                    break;

                case COMPLETED:
                    record = transferHelper.getUploadListeners().get(id);
                    if (record == null) {
                        return;
                    }
                    mediaId = record.getSize();
                    Logger.log(Log.DEBUG, "S3MediaDownloadListener:onStateChanged : " + state.toString() + " " + "media id " + mediaId);
                    markMediaDownloaded(record.getTimestamp(), mediaId,
                                        transferHelper.getUploadListeners().get(id).getValue());
                    transferHelper.getUploadListeners().remove(id);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception e) {
            Record record = S3FileTransferHelper.getInstance().getUploadListeners().get(id);
            if(record == null) {
                return;
            }
            long mediaId = record.getSize();
            Logger.log(Log.DEBUG, "S3MediaDownloadListener:onError media id " + mediaId + "resource " + S3Utils.getTransferObserver(id).getAbsoluteFilePath());
            markMediaFailed(record.getTimestamp(), mediaId);
        }
    }

    /**
     * Starts the rating activity in a new task, excluded from recents. For a session that started
     * at least 18 minutes (1,080,000 ms) ago, it also saves a user report of approved against
     * disapproved counts. When both counts are 0, the percentage stays -1 instead of being
     * computed over a total of 0. Needs the stored session and the trend field.
     */
    private void openRatingScreen(long sessionId, boolean clientAction, boolean sessionCancelled) {
        Intent ratingIntent = new Intent(UtterApp.appContext, ScrRating.class);
        Bundle dataBundle = new Bundle();
        dataBundle.putLong("session_id", sessionId);
        dataBundle.putBoolean("EXTRA_IS_SESSION_ENDED_REMOTELY", clientAction);
        dataBundle.putBoolean("EXTRA_IS_SESSION_CANCELLED", sessionCancelled);
        ratingIntent.putExtras(dataBundle);
        ratingIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
        UtterApp.appContext.startActivity(ratingIntent);


        Session session = SessionStore.getInstance().getSession(sessionId);
        if(System.currentTimeMillis() - session.getSessionStartTime() >= 18*60*1000 /*18 minutes*/) {
            SessionReport report = buildSessionReport(sessionId); //to get the report
            int approvedCount = report.getTotalApprovedMessages();
            int notApprovedCount = report.getTotalDisapprovedMessages();
            float percentage = -1.0f;
            // Example: 3 approved and 1 disapproved call calculatePercentage(3, 4).
            if (!(approvedCount==0 && notApprovedCount == 0)) {
                percentage = ProductTopicReportController.getInstance().calculatePercentage(approvedCount, approvedCount+notApprovedCount);
            }
            UserReports userReports = new UserReports(UtterUserStore.getInstance().getSelfUserName(), trend.getTrendId(),
                    sessionId, 2, approvedCount, notApprovedCount,
                    percentage, System.currentTimeMillis());

            ProductTopicReportController.getInstance().saveUserReports(userReports);
        }
    }

    /**
     * Starts the chat activity; the data URI marks where the launch came from. The default user
     * type also hears the timer tone.
     */
    private void openChatScreen() {
        if (UtterApp.isDefaultUserType) {
            UiUtils.playSoundAndVibrate(UtterApp.appContext, R.raw.timer_alert_tone);
        }

        Intent startSessionIntent = new Intent(UtterApp.appContext, ScrChatConversation.class);
        startSessionIntent.setData(Uri.parse("LAUNCHED_FROM_CHAT_REQ_POPUP"));
        startSessionIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
        UtterApp.appContext.startActivity(startSessionIntent);
    }

    /**
     * Media status 1 while transferring. The row is found by conversation id and media id, and
     * when no row matches nothing changes.
     */
    private void markMediaInProgress(long convId, long mediaId) {
        ChatConversation conversation = sessionStore.getChatConversation(convId, mediaId);
        if (conversation != null) {
            conversation.setMediaStatus(1);
            sessionStore.updateChatConversation(conversation, convId, mediaId);
            ChatEventDispatcher.dispatchEvent(8, 26, null);
        }
    }

    /**
     * Media status 0 after a failure or cancel, found the same way as in markMediaInProgress.
     */
    private void markMediaFailed(long convId, long mediaId) {
        ChatConversation conversation = sessionStore.getChatConversation(convId, mediaId);
        if (conversation != null) {
            conversation.setMediaStatus(0);
            sessionStore.updateChatConversation(conversation, convId, mediaId);
            ChatEventDispatcher.dispatchEvent(8, 26, null);
        }
    }

    /**
     * Media status 2 with the uploaded resource name. Only now does the code-4 message go out,
     * which the recipient's handleChatMessage turns into a download of the media folder plus this
     * name.
     */
    private void markMediaUploaded(long convId, long mediaId, String resourceName) {
        ChatConversation conversation = sessionStore.getChatConversation(convId, mediaId);
        if (conversation != null) {
            conversation.setMediaResourceId(-1);
            conversation.setMediaResourcePath(resourceName);
            conversation.setMediaStatus(2);

            sessionStore.updateChatConversation(conversation, convId, mediaId);
            // kick off message transaction here

            ServerMessage message = new ServerMessage(conversation.getMsgId(),
                                                      4,
                                                      conversation.toJsonString());
            syncService.dispatchServerMessage(message, conversation.getToId());
            ChatEventDispatcher.dispatchEvent(8, 26, null);
        }
    }

    /**
     * Media status 2 with the local path set, after which the conversation is pushed to the UI so
     * the file can be shown.
     */
    private void markMediaDownloaded(long convId, long mediaId, String resourceName) {
        ChatConversation conversation = sessionStore.getChatConversation(convId, mediaId);
        if (conversation != null) {
            conversation.setMediaResourceId(-1);
            conversation.setMediaStatus(2);
            conversation.setMediaPath(resourceName);
            sessionStore.updateChatConversation(conversation, convId, mediaId);

            ChatEventDispatcher.dispatchEvent(7, 24, conversation);
            ChatEventDispatcher.dispatchEvent(8, 26, null);

        }
    }

    /**
     * Sends the status as its enum ordinal, so reordering SessionStatus changes the numbers the
     * server receives.
     */
    public void reportSessionAck(SessionStatus sessionStatus, long sessionId) {
        SessionAcknowledgement ack = new SessionAcknowledgement();
        ack.setSessionId(sessionId);
        ack.setSessionAckStatus(sessionStatus.ordinal());
        Logger.log(Log.DEBUG, "ChatController", "Reporting session ack status : " + sessionStatus.toString() + "(" + sessionStatus.ordinal() + ")" + " for session : " + sessionId);
        AppConfig.getInstance().postSessionAck(JsonUtil.toJson(ack));
    }

    /**
     * Builds the JSON request for a new session. rejectorIds lists the tutors already tried, and
     * the duration is sessionLengthMs in whole minutes, for example 1,200,000 / 60,000 = 20. trend
     * must be set.
     */
    public String buildSessionRequest() {
        SessionRequest sessionRequest = new SessionRequest();
        sessionRequest.setSessionRequestId(StringUtils.nextUniqueId());
        sessionRequest.setRequestTimeStamp(System.currentTimeMillis());
        sessionRequest.setSessionRejectorList(rejectorIds);
        sessionRequest.setSessionRequestor(UtterUserStore.getInstance().getSelfUserName());
        sessionRequest.setSessionName(trend.getTrendTopic());
        sessionRequest.setSessionDuration((int) (sessionLengthMs / 60000l));
        sessionRequest.setCatalogId(Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1));
        sessionRequest.setCategoryId(Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1));
        sessionRequest.setProductId(Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1));
        sessionRequest.setTopicId(trend.getTrendId());

        return JsonUtil.toJson(sessionRequest);
    }

    public boolean getKeyboardEnabled() {
        return keyboardEnabled;
    }

    public void setKeyboardEnabled(boolean aFlag) {
        keyboardEnabled = aFlag;
    }

    public boolean getMicEnabled() {
        return micEnabled;
    }

    public void setMicEnabled(boolean aFlag) {
        micEnabled = aFlag;
    }

    public boolean isKeyboardAllowed() {
        return getKeyboardEnabled();
    }

    public void setCameraEnabled(boolean aFlag) {
        cameraEnabled = aFlag;
    }

    /**
     * An empty or missing stored JSON gives a default ChatRequestConfig.
     */
    public ChatRequestConfig getChatRequestConfig() {
        String configAsJson = Preferences.getInstance().getString("CHAT_REQUEST_CONFIG", "");
        return !StringUtils.isNullOrEmpty(configAsJson) ? JsonUtil.fromJson(configAsJson, ChatRequestConfig.class) : new ChatRequestConfig();
    }

    public void submitTutorFeedback(TutorFeedback savedFbkResult) {
        String requestBody = JsonUtil.toJson(savedFbkResult);
        Logger.log(Log.DEBUG, "ChatController", "Send Feedback payload" + requestBody);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        RequestSender.enqueuePostRequest(ApiEndpoints.Endpoint.POST_SAVE_TUTOR_FEEDBACK.getUrl(), requestBody,
                                         headers, 9138, false);
    }

    /**
     * Posts a feedback request for the student with the given config value; handleChatRequest
     * calls it with 1 before showing a request.
     */
    public void requestTutorFeedback(String studentId, int config) {
        String requestBody = JsonUtil.toJson( new GetFeedbackRequest(studentId, config) );
        Logger.log(Log.DEBUG, "ChatController", "Get Feedback payload" + requestBody);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        RequestSender.enqueuePostRequest(ApiEndpoints.Endpoint.GET_TUTOR_FEEDBACK.getUrl(), requestBody,
                headers, 9139, false);
    }

    /**
     * Only the first entry is used. Returns null when there is no response or the list is empty.
     */
    public TutorFeedback getFirstFeedback() {
        TutorFeedback result = null;
        if (tutorFeedbackResponse != null) {
            ArrayList<TutorFeedback> list = tutorFeedbackResponse.getFeedbackList();
            if (list != null && !list.isEmpty()) {
                result = list.get(0);
            }
        }
        return result;
    }

    /**
     * Keeps the response, so its group and count can still be logged for the start note, but
     * empties the list so applyPreviousFeedback posts a note only once.
     */
    public void clearFeedbackList() {
        Logger.log(Log.DEBUG, "ChatController", "clearFeedbackList");
        if (tutorFeedbackResponse != null) {
            ArrayList<TutorFeedback> list = tutorFeedbackResponse.getFeedbackList();
            if (list != null) {
                list.clear();
            }
        }
    }

    /**
     * Empties and drops the whole response; handleTutorFeedbackResult calls it before storing a
     * new one.
     */
    public void clearFeedbackResponse() {
        Logger.log(Log.DEBUG, "ChatController", "clearFeedbackResponse");
        if (tutorFeedbackResponse != null) {
            ArrayList<TutorFeedback> list = tutorFeedbackResponse.getFeedbackList();
            if (list != null) {
                list.clear();
            }
            tutorFeedbackResponse = null;
        }
    }

    /**
     * Session clock. Each tick sends the remaining milliseconds to the UI. Finishing ends and
     * archives the session like a local end, but without sending action 3.
     */
    public class SessionTimer extends CountdownTimer {

        public SessionTimer(long millisInFuture, long countdownInterval) {
            super(millisInFuture, countdownInterval);
        }

        @Override
        public void onFinish() {
            // Reads the current session when the clock runs out, so session must still be set at
            // that point.
            Session session = ChatController.getInstance().getSession();
            ChatController.getInstance().archiveSession(session.getSessionId());
            ChatController.getInstance().openRatingScreen(session.getSessionId(), false, false);
            ChatEventDispatcher.dispatchEvent(6, 72, null);
        }

        @Override
        public void onTick(long millisLeft) {
            ChatEventDispatcher.dispatchEvent(6, 22, millisLeft);
        }
    }
}

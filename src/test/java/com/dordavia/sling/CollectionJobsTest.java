/*
 * Drives the collection screen and the daily job against a locally started server, after logging
 * in as a tutor and waiting until every collection is downloaded. Each test therefore begins with
 * the imported notes and audio on disk under the app directory. Tests open ScrCollection through
 * openCollection, which waits until the pager is laid out before its lists are read. List rows are
 * read through the KEY_DATA entry of each adapter item. The collectionDir field is set in setUp,
 * and the daily-check test uses it to remove the imported audio and put the zip in place.
 */
package com.dordavia.sling;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.config.CollectionController;
import com.dordavia.sling.database.SessionStore;
import com.dordavia.sling.model.AudioCollectionItem;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.model.NotesCollectionItem;
import com.dordavia.sling.model.Session;
import com.dordavia.sling.receiver.DailyJobAlarmReceiver;
import com.dordavia.sling.ui.ScrCollection;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.utter.mm.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A tutor's collection: the server's collection zips imported at login, notes kept, a recording picked
 * into a live session, and the daily check that imports a zip left behind.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionJobsTest {

    /**
     * The tutor logged in by setUp; the session test builds the tutor id by prefixing this with
     * "t".
     */
    private static final String TUTOR = "919999900001";

    /**
     * Root of the imported collection under the app directory; the audio files sit in its audio
     * subfolder, and a zip that has not been imported yet sits beside it as audio.zip.
     */
    private String collectionDir;

    @Before
    public void setUp() {
        // A zero duration scale makes animations end at once, so views are in their final state as
        // soon as they are checked.
        ValueAnimator.setDurationScale(0f);
        AppTestSupport.startServer();
        // The collections download from the storage the remote configuration names.
        AppTestSupport.await(() -> AppConfigurationController.getInstance().getStorageConfig() != null, 10000);
        AppTestSupport.login(TUTOR);
        // Logging in starts the downloads; setUp blocks for up to twenty seconds so that every
        // test starts from a fully imported collection.
        AppTestSupport.await(() -> CollectionController.getInstance().isAllDownloaded(), 20000);
        collectionDir = AppStorage.getAppDir() + File.separator + "sling_collection";
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void noteWrittenIsListedAgainAfterReopening() {
        // EXTRA_TAB 2 selects the tab whose notes list the test then reads.
        ActivityController<ScrCollection> screen = openCollection(new Intent().putExtra("EXTRA_TAB", 2));
        List<String> imported = notes(screen.get());
        // Before anything is added, the only note is the one that came with the server's
        // collection.
        assertEquals(1, imported.size());
        assertTrue(imported.get(0).startsWith("Greetings"));

        screen.get().findViewById(R.id.ivAddNotes).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNoteText)).setText("  Ask about the weekend  ");
        dialog.findViewById(R.id.btnSaveNote).performClick();
        // Destroying the first screen before reopening makes the second list come from what was
        // saved, not from the old screen's adapter.
        screen.pause().stop().destroy();

        List<String> listed = notes(openCollection(new Intent().putExtra("EXTRA_TAB", 2)).get());
        // The test expects the new note at the top and the imported note right after it.
        assertEquals(2, listed.size());
        assertEquals("Ask about the weekend", listed.get(0));
        assertEquals(imported.get(0), listed.get(1));
    }

    @Test
    public void recordingPickedInASessionIsSentIntoItsChat() {
        // The session is stored as active under id 4242, so the picker, given that id, can find it
        // and send into its chat.
        Session session = new Session();
        session.setSessionId(4242);
        session.setTutorId("t" + TUTOR);
        session.setStudentId("s919876543210");
        session.setActive(true);
        SessionStore.getInstance().saveSession(session);
        // Pick mode together with a session id turns the screen into a chooser for that session.
        ActivityController<ScrCollection> screen = openCollection(new Intent()
                .putExtra("EXTRA_PICK_MODE", true).putExtra("session_id", 4242L));
        // In pick mode the record button is expected to be hidden.
        assertFalse(screen.get().findViewById(R.id.ivRecordAudio).isShown());

        ListView clips = screen.get().findViewById(R.id.lvAudio);
        // The row's data is read before the click so that its file path can be compared with the
        // message the pick creates.
        AudioCollectionItem clip = (AudioCollectionItem) ((Map<?, ?>) clips.getAdapter().getItem(0)).get("KEY_DATA");
        // Clicking the first clip makes the choice, which is expected to finish the screen and add
        // exactly one message to session 4242.
        clips.performItemClick(clips.getChildAt(0), 0, 0);

        assertTrue(screen.get().isFinishing());
        ArrayList<ChatConversation> chat = SessionStore.getInstance().getChatConversations(4242);
        assertEquals(1, chat.size());
        assertEquals(2, chat.get(0).getType());
        assertEquals(clip.getFilePath(), chat.get(0).getMediaPath());
        // The message is addressed to the session's student id, not to the tutor.
        assertEquals("s919876543210", chat.get(0).getToId());
    }

    @Test
    public void dailyCheckImportsAZipThatWasDownloadedButNotImported() throws Exception {
        // The process stopped after the audio zip came in: the zip is there, its files are not.
        File audio = new File(collectionDir, "audio");
        // Emptying the audio folder and copying the server's zip next to it recreates a download
        // that was never imported.
        for (File f : audio.listFiles()) {
            f.delete();
        }
        try (InputStream in = new URL("http://localhost:8089/sling-media/tutorCollections/audio.zip").openStream()) {
            Files.copy(in, new File(collectionDir, "audio.zip").toPath());
        }
        // isAllDownloaded reports false while the zip lies there unimported, which is the state
        // the daily check is expected to repair.
        assertFalse(CollectionController.getInstance().isAllDownloaded());

        // The alarm receiver is called directly with an empty intent, as the daily alarm would
        // call it.
        new DailyJobAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());

        AppTestSupport.await(() -> CollectionController.getInstance().isAllDownloaded(), 10000);
        // The import is confirmed by one known clip reappearing and by the zip being removed
        // afterwards.
        assertTrue(new File(audio, "good_morning.wav").exists());
        assertFalse(new File(collectionDir, "audio.zip").exists());
    }

    /**
     * Builds the screen with the given extras and runs it through setup, then waits up to five
     * seconds for the pager to get a width, so that list children exist for clicks and reads.
     */
    private static ActivityController<ScrCollection> openCollection(Intent intent) {
        ActivityController<ScrCollection> screen = Robolectric.buildActivity(ScrCollection.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ScrCollection.class)).setup();
        AppTestSupport.await(() -> screen.get().findViewById(R.id.vpCollection).getWidth() > 0, 5000);
        return screen;
    }

    /**
     * Collects each note's trimmed text in adapter order, reading the NotesCollectionItem stored
     * under KEY_DATA in each row map; an empty adapter gives an empty list.
     */
    private static List<String> notes(ScrCollection screen) {
        ListView list = screen.findViewById(R.id.lvNotes);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((NotesCollectionItem) ((Map<?, ?>) list.getAdapter().getItem(i)).get("KEY_DATA")).getNoteText().trim());
        }
        return texts;
    }
}

package com.dordavia.sling;

import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.model.LiveChatServerConfiguration;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import server.StubServer;

/**
 * What the live-chat backend does when the stand-in server creates a chat: it writes the chat's
 * document, its first message and the learner's open chat into the live realtime database and
 * document store, where the app and the expert read them.
 */
public final class LiveChatBackend {

    private LiveChatBackend() {
    }

    public static void attach() {
        StubServer.setLiveChatListener(LiveChatBackend::write);
    }

    @SuppressWarnings("unchecked")
    private static void write(Map<String, Object> created) {
        LiveChatServerConfiguration live = AppConfigurationController.getInstance().getLiveChatConfig().getLive();
        String id = (String) created.get("id");
        // The copy leaves the received map intact. The three removed fields are written elsewhere:
        // id as the document key, initialMessage under messages, and learnerId in the learner's
        // path.
        Map<String, Object> chat = new HashMap<>(created);
        chat.remove("id");
        chat.remove("learnerId");
        chat.remove("initialMessage");
        // Merge only writes the given fields and keeps any the app has already set on the
        // document.
        firestore().collection("privateChats").document(id).set(chat, SetOptions.merge());
        DatabaseReference database = FirebaseDatabase.getInstance(live.getDbUrl()).getReference();
        // push() gives every message its own new child key.
        database.child("messages").child(id).push().setValue(created.get("initialMessage"));
        database.child("learner").child((String) created.get("learnerId")).child("activePrivateChat").setValue(id);
    }

    /** The live document store, as the app opened it. */
    public static FirebaseFirestore firestore() {
        String project = AppConfigurationController.getInstance().getLiveChatConfig().getLive().getProjectId();
        for (FirebaseApp app : FirebaseApp.getApps(RuntimeEnvironment.getApplication())) {
            // The app opens the live chat under its project id, and that name is how it is found
            // here.
            if (app.getName().equals(project)) {
                return FirebaseFirestore.getInstance(app);
            }
        }
        throw new IllegalStateException("live chat not started");
    }
}

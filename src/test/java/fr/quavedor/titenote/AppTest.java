package fr.quavedor.titenote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syncserver.SyncServer;

/** Starts the sync server stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    SyncServer server;

    @Before
    public void startServer() throws Exception {
        server = new SyncServer(0);
        Preferences.baseUrl = server.baseUrl();
        MySingleton.instance = null;
    }

    @After
    public void stopServer() {
        if (MySingleton.instance != null)
            MySingleton.instance.requestQueue.stop();
        MySingleton.instance = null;
        server.stop();
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
        }
    }

    static Preferences pref() {
        return MySingleton.getInstance(RuntimeEnvironment.getApplication()).getPreferences();
    }

    static void saveNotes(Note... notes) {
        pref().saveNoteList(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(notes)));
    }

    static ArrayList<Note> savedNotes() throws Exception {
        return pref().loadNoteList(RuntimeEnvironment.getApplication());
    }

    static Note textNote(String title, String content) {
        Note note = new Note(Note.TEXT_NOTE, title);
        note.content = content;
        return note;
    }

    static Note checklist(String title, ChecklistElement... items) {
        Note note = new Note(Note.CHECKLIST_NOTE, title);
        note.contentChecklist.addAll(Arrays.asList(items));
        return note;
    }
}

/*
 * Tests sync between MainActivity and SyncServer. The tests cover registration and upload by a new
 * device, downloading the server's list into a fresh install, the error icon when the server can't
 * be reached, and logging in again after the server has lost its session. They also cover the sync
 * status dialog's icon and text, a forced sync, and starting pairing for a result. Each test waits
 * on the main looper, for the activity's cloudState, its noteList or the server's stored JSON.
 */
package fr.quavedor.titenote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import java.net.URI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import syncserver.SyncServer;

/** Sync with the server stand-in, and the sync status dialog. */
public class SyncTest extends AppTest {

    @Test
    public void unknownDeviceRegistersLogsInAndUploadsItsNotes() throws Exception {
        // The device ID is unknown to the server, so the app must register it and log in before
        // uploading.
        MainActivity main = openMain("new device", textNote("hello", "world"));
        assertTrue(MySingleton.getInstance(main).isLogged());
        assertEquals(R.drawable.cloud_ok, menuIcon(main, R.id.sync_status));
        waitFor(() -> server.notesOf("new device").contains("world"));
    }

    @Test
    public void deviceWithAnOlderListDownloadsTheServersNotes() throws Exception {
        openMain("device", checklist("shop", new ChecklistElement("milk", true), new ChecklistElement("eggs", false)),
                textNote("text", "body"));
        // This first run uploads the list, which the simulated reinstall below relies on.
        waitFor(() -> server.notesOf("device").contains("body"));

        // the app is installed afresh: no saved list, no last change time
        RuntimeEnvironment.getApplication().deleteFile("note_list");
        // Removing LastSync along with the file leaves no local change time, so the server's list
        // counts as newer and is downloaded.
        pref().sharedPref.edit().remove("LastSync").commit();
        newDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.noteList.size() == 2);

        Note shop = savedNotes().get(0);
        assertEquals(Note.CHECKLIST_NOTE, shop.noteType);
        assertEquals("milk", shop.contentChecklist.get(0).content);
        assertTrue(shop.contentChecklist.get(0).checked);
        assertFalse(shop.contentChecklist.get(1).checked);
        assertEquals("body", savedNotes().get(1).content);
    }

    @Test
    public void unreachableServerShowsTheErrorIcon() throws Exception {
        Preferences.baseUrl = "http://127.0.0.1:1/";
        pref().setTutorialDone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.cloudState == MainActivity.CloudState.error);
        assertEquals(R.drawable.cloud_error, menuIcon(main, R.id.sync_status));
    }

    @Test
    public void lostSessionLogsInAgain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        openMain("device", textNote("hello", "world"));
        controller.setup();
        waitFor(() -> controller.get().cloudState == MainActivity.CloudState.sync);

        int port = URI.create(server.baseUrl()).getPort();
        // A new server on the same port has no accounts or sessions, so the old session cookie no
        // longer matches anything.
        server.stop();
        server = new SyncServer(port);
        // Pause then resume makes the second activity sync again. It must register and log in anew
        // before it can upload "world".
        controller.pause().resume();
        waitFor(() -> server.notesOf("device") != null && server.notesOf("device").contains("world"));
        assertTrue(MySingleton.getInstance(controller.get()).isLogged());
    }

    @Test
    public void syncStatusDialogShowsTheStateForcesSyncAndOpensPairing() throws Exception {
        MainActivity main = openMain("device", textNote("on server", ""));
        waitFor(() -> server.notesOf("device").contains("on server"));

        clickMenu(main, R.id.sync_status);
        ImageView icon = ShadowDialog.getLatestDialog().findViewById(R.id.img_pss);
        assertEquals(R.drawable.cloud_ok, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.tv_pss_status);
        assertEquals(main.getString(R.string.sync_status_sync), status.getText().toString());

        // Emptying the in-memory list lets the wait below see the forced sync refill it with the
        // server's single note.
        main.noteList.clear();
        ShadowDialog.getLatestDialog().findViewById(R.id.b_pss_force_sync).performClick();
        waitFor(() -> main.noteList.size() == 1);
        assertEquals("on server", savedNotes().get(0).title);

        clickMenu(main, R.id.sync_status);
        ShadowDialog.getLatestDialog().findViewById(R.id.b_pss_pair).performClick();
        ShadowActivity.IntentForResult pairing = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PairActivity.class.getName(), pairing.intent.getComponent().getClassName());
        // Pairing must be started for a result with PAIR_REQUEST, so the main screen can recognise
        // the result when it comes back.
        assertEquals(MainActivity.PAIR_REQUEST, pairing.requestCode);
    }
}

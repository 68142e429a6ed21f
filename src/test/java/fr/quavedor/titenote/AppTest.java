/*
 * Base of the Robolectric tests. Before each test it starts a SyncServer on a free port, points
 * Preferences.baseUrl at it and drops the app singleton. After each test it stops the singleton's
 * request queue and then the server. The helpers open the main screen as a given device, run the
 * main looper until a condition holds, tap menus, rows and dialog buttons, and write or read the
 * saved note list through the singleton's Preferences.
 */
package fr.quavedor.titenote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import syncserver.SyncServer;

/** Starts the sync server stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    SyncServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl reads back the one actually bound.
        server = new SyncServer(0);
        Preferences.baseUrl = server.baseUrl();
        // MySingleton.instance is static, so without this reset a test would reuse the previous
        // test's queue, preferences and login flag.
        MySingleton.instance = null;
    }

    @After
    public void stopServer() {
        // Stops Volley's dispatcher threads before the server goes away, so requests from this
        // test don't outlive it.
        newDevice();
        server.stop();
    }

    /** Forgets the app's singleton: a new request queue, session cookies and login state. */
    static void newDevice() {
        if (MySingleton.instance != null)
            MySingleton.instance.requestQueue.stop();
        // The next getInstance builds a new MySingleton, which installs a fresh default
        // CookieManager, so earlier session cookies are lost too.
        MySingleton.instance = null;
    }

    /** Opens the main screen as device deviceId holding these notes, and waits until it is in sync. */
    static MainActivity openMain(String deviceId, Note... notes) throws Exception {
        newDevice();
        // Device ID, tutorial flag and notes are stored before the activity is built, so that they
        // are already there when it is created. Setting the tutorial as done keeps the tutorial
        // dialog from showing.
        pref().saveDeviceID(deviceId);
        pref().setTutorialDone();
        saveNotes(notes);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.cloudState == MainActivity.CloudState.sync);
        return main;
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Volley delivers its responses by posting to the main looper, which Robolectric only
            // runs when told to; the sleep gives the network threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Times are stored in seconds: waits for the next one, so that a change is seen as new. */
    static void nextSecond() throws InterruptedException {
        // For example, if now is 1000, the loop sleeps until the clock reaches 1001000 ms.
        long now = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == now)
            Thread.sleep(10);
    }

    /** Taps a menu item in the action bar. */
    static void clickMenu(Activity activity, int itemId) {
        activity.findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longClickRow(AdapterView<?> list, int position) {
        // Calls the listener directly, with the position also passed as the row id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int menuIcon(Activity activity, int itemId) {
        Drawable icon = ((ActionMenuItemView) activity.findViewById(itemId)).getItemData().getIcon();
        // getCreatedFromResId gives the resource the drawable was loaded from, so callers can
        // compare it with R.drawable constants.
        return shadowOf(icon).getCreatedFromResId();
    }

    static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown yet.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static Preferences pref() {
        return MySingleton.getInstance(RuntimeEnvironment.getApplication()).getPreferences();
    }

    static void saveNotes(Note... notes) {
        // The varargs are copied into a new ArrayList, which is the type saveNoteList takes.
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

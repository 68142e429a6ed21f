/*
 * Tests the main note list built from the saved notes. The tests check row titles and type icons,
 * that the tutorial is shown only once, and that an unreadable saved file gives an empty list.
 * They also check that adding a note appends and saves it before its editor opens, that deleting
 * needs confirmation and reaches the server, and that reorder mode saves the dropped order and
 * syncs it. Tests that need the server use openMain and wait on the server's stored JSON for the
 * change.
 */
package fr.quavedor.titenote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The note list, adding, deleting and reordering notes. */
public class MainScreenTest extends AppTest {

    static View row(MainActivity main, int position) {
        DragSortListView list = main.findViewById(R.id.lv_note_list);
        // Builds a fresh row view from the adapter rather than reading an on-screen child, so it
        // works for any position.
        return list.getAdapter().getView(position, null, list);
    }

    static String rowTitle(MainActivity main, int position) {
        return ((TextView) row(main, position).findViewById(R.id.tv_title)).getText().toString();
    }

    static int rowIcon(MainActivity main, int position) {
        ImageView icon = row(main, position).findViewById(R.id.img_note_type);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsEachNoteAndTheTutorialOnce() throws Exception {
        saveNotes(textNote("Groceries", "x"), textNote("", "line one\nline two"),
                checklist("", new ChecklistElement("Buy milk and bread", false)));
        // The tutorial flag is not set here, so the tutorial dialog is expected to show.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Groceries", rowTitle(main, 0));
        // An empty title falls back to the content, with the newline shown as a space.
        assertEquals("line one line two", rowTitle(main, 1));
        // "Buy milk and bread" is cut to its first 15 characters, giving "Buy milk and br".
        assertEquals("Buy milk and br", rowTitle(main, 2));
        assertEquals(R.drawable.textnote, rowIcon(main, 0));
        assertEquals(R.drawable.checklist, rowIcon(main, 2));

        assertEquals(main.getString(R.string.tutorial_dialog_content), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(pref().isTutorialDone());
        // Clears the remembered dialog, so null afterwards means the second launch showed none.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unreadableSavedListGivesAnEmptyList() throws Exception {
        // Mode 0 is MODE_PRIVATE, and this overwrites the same file Preferences reads the list
        // from.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("note_list", 0)) {
            out.write("not a note list".getBytes());
        }
        pref().setTutorialDone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, main.<DragSortListView>findViewById(R.id.lv_note_list).getAdapter().getCount());
    }

    @Test
    public void addNoteAppendsSavesAndOpensItsEditor() throws Exception {
        MainActivity main = openMain("device", textNote("first", ""));

        clickMenu(main, R.id.add_note);
        ShadowDialog.getLatestDialog().findViewById(R.id.b_checklist).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditChecklistActivity.class.getName(), editor.getComponent().getClassName());
        // One note existed, so the new checklist is appended at index 1, and it is saved before
        // the editor starts. The next note added gets index 2.
        assertEquals(1, editor.getIntExtra("NOTE_INDEX", -1));
        assertEquals(Note.CHECKLIST_NOTE, savedNotes().get(1).noteType);

        clickMenu(main, R.id.add_note);
        ShadowDialog.getLatestDialog().findViewById(R.id.b_textnote).performClick();
        editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditTextnoteActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, editor.getIntExtra("NOTE_INDEX", -1));
        assertEquals(Note.TEXT_NOTE, savedNotes().get(2).noteType);
    }

    @Test
    public void longClickDeletesOnlyWhenConfirmedAndSyncs() throws Exception {
        MainActivity main = openMain("device", textNote("keep", ""), textNote("drop", ""));
        DragSortListView list = main.findViewById(R.id.lv_note_list);
        // Lets the deletion fall into a later second than the initial sync, so it counts as a
        // newer change.
        nextSecond();

        longClickRow(list, 1);
        // Declining leaves both notes.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, savedNotes().size());

        longClickRow(list, 1);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, savedNotes().size());
        assertEquals("keep", rowTitle(main, 0));
        // The server's stored JSON must lose "drop" once the change has synced.
        waitFor(() -> !server.notesOf("device").contains("drop"));
    }

    @Test
    public void reorderTogglesAndSavesTheDroppedOrder() throws Exception {
        MainActivity main = openMain("device", textNote("one", ""), textNote("two", ""));
        DragSortListView list = main.findViewById(R.id.lv_note_list);
        nextSecond();

        clickMenu(main, R.id.reorder_notes);
        assertEquals(R.drawable.icon_reorder_green, menuIcon(main, R.id.reorder_notes));
        // Dropping row 0 at position 1 gives the order two, one, and the list is saved at once.
        list.moveItem(0, 1);
        assertEquals("one", savedNotes().get(1).title);
        // Compares the positions of the titles in the server's JSON text to check the uploaded
        // order.
        waitFor(() -> server.notesOf("device").indexOf("two") < server.notesOf("device").indexOf("one"));

        // A tap in reorder mode still opens the editor, at the row's new index.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("NOTE_INDEX", -1));
        assertEquals("one", rowTitle(main, 1));

        clickMenu(main, R.id.reorder_notes);
        // A second toggle turns reorder mode off and restores the plain icon.
        assertEquals(R.drawable.icon_reorder, menuIcon(main, R.id.reorder_notes));
    }
}

/*
 * Tests the text note and checklist editors by opening them directly on a note index in a list
 * saved beforehand. Pausing the controller is what makes an editor save, and each test then reads
 * the stored list back with savedNotes. The tests check the save and not-saved toasts, that an
 * unchanged note raises no toast, and that a failed save can be retried. They also cover adding,
 * toggling, editing, deleting and reordering checklist items, and keeping the modified flag across
 * recreation.
 */
package fr.quavedor.titenote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The text note and checklist editors. */
public class EditorTest extends AppTest {

    static <T extends android.app.Activity> ActivityController<T> openEditor(Class<T> editor, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor).putExtra("NOTE_INDEX", index);
        // setup runs the activity through create, start and resume. NOTE_INDEX picks the note by
        // its position in the saved list.
        return Robolectric.buildActivity(editor, intent).setup();
    }

    static ChecklistElement item(String content, boolean checked) {
        return new ChecklistElement(content, checked);
    }

    static void typeInDialog(String text) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void textNoteSavesOnLeavingAndKeepsTheStoredTitleWhenEmpty() throws Exception {
        // The untouched note at index 0 checks that saving index 1 leaves its neighbour as it was.
        saveNotes(textNote("other", "untouched"), textNote("title", "content"));
        ActivityController<EditTextnoteActivity> controller = openEditor(EditTextnoteActivity.class, 1);
        EditTextnoteActivity editor = controller.get();
        assertEquals("title", editor.et_title.getText().toString());
        assertEquals("content", editor.et_content.getText().toString());

        // An empty title is expected to leave the stored title "title" in place.
        editor.et_title.setText("");
        editor.et_content.setText("new content");
        controller.pause();
        assertEquals("title", savedNotes().get(1).title);
        assertEquals("new content", savedNotes().get(1).content);
        assertEquals("untouched", savedNotes().get(0).content);
        assertEquals(editor.getString(R.string.note_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unchangedTextNoteIsNotSaved() throws Exception {
        saveNotes(textNote("title", "content"));
        openEditor(EditTextnoteActivity.class, 0).pause();
        // No toast at all is expected when nothing changed.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void editorsWarnAndTryAgainWhenTheNoteListCannotBeReloaded() throws Exception {
        saveNotes(textNote("title", "content"), checklist("list"));
        ActivityController<EditTextnoteActivity> text = openEditor(EditTextnoteActivity.class, 0);
        ActivityController<EditChecklistActivity> list = openEditor(EditChecklistActivity.class, 1);
        // "note_list" is the app-private file that holds the saved list. Both editors were opened
        // above, while the file was still readable.
        File file = RuntimeEnvironment.getApplication().getFileStreamPath("note_list");
        byte[] stored = Files.readAllBytes(file.toPath());
        // Three arbitrary bytes make the list unreadable, so the save on pause can't reload it.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        String notSaved = text.get().getString(R.string.note_not_saved);

        text.get().et_title.setText("renamed");
        text.pause();
        assertEquals(notSaved, ShadowToast.getTextOfLatestToast());
        list.get().et_title.setText("renamed list");
        list.pause();
        assertEquals(notSaved, ShadowToast.getTextOfLatestToast());

        // With the file restored, resume then pause tries again. The titles typed during the
        // failed attempt must still be saved, so the edits are kept across the failure.
        Files.write(file.toPath(), stored);
        text.resume().pause();
        list.resume().pause();
        assertEquals("renamed", savedNotes().get(0).title);
        assertEquals("renamed list", savedNotes().get(1).title);
    }

    @Test
    public void checklistAddsTogglesAndDeletesCheckedItems() throws Exception {
        // Four items, with b and c checked.
        saveNotes(checklist("list", item("a", false), item("b", true), item("c", true), item("d", false)));
        ActivityController<EditChecklistActivity> controller = openEditor(EditChecklistActivity.class, 0);
        EditChecklistActivity editor = controller.get();
        DragSortListView list = editor.findViewById(R.id.lv_activity_ec);

        clickMenu(editor, R.id.add_item);
        // The saved order below shows that the new item "e" is appended at the end.
        typeInDialog("e");
        // Tapping row 0 checks "a", which shows as strike-through text.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_checklist_text);
        assertTrue((first.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        clickMenu(editor, R.id.delete_items);
        // Confirming removes every checked item. Here that is a (checked just above), b and c,
        // which leaves d followed by e: the two items the assertions expect.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        editor.et_title.setText("renamed");
        controller.pause();
        Note saved = savedNotes().get(0);
        assertEquals("renamed", saved.title);
        assertEquals(2, saved.contentChecklist.size());
        assertEquals("d", saved.contentChecklist.get(0).content);
        assertEquals("e", saved.contentChecklist.get(1).content);
        assertEquals(editor.getString(R.string.note_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checklistLongClickEditsOrDeletesAnItem() throws Exception {
        saveNotes(checklist("list", item("a", true), item("b", false)));
        ActivityController<EditChecklistActivity> controller = openEditor(EditChecklistActivity.class, 0);
        DragSortListView list = controller.get().findViewById(R.id.lv_activity_ec);

        longClickRow(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.b_plcec_edit).performClick();
        // Editing "a" to "A" keeps its checked state, as the last assertion shows.
        typeInDialog("A");
        longClickRow(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.b_plcec_delete).performClick();
        controller.pause();
        assertEquals(1, savedNotes().get(0).contentChecklist.size());
        assertEquals("A", savedNotes().get(0).contentChecklist.get(0).content);
        assertTrue(savedNotes().get(0).contentChecklist.get(0).checked);
    }

    @Test
    public void checklistReorderIsSavedAndTheModifiedFlagSurvivesRecreation() throws Exception {
        saveNotes(checklist("list", item("a", false), item("b", false)));
        ActivityController<EditChecklistActivity> controller = openEditor(EditChecklistActivity.class, 0);
        EditChecklistActivity editor = controller.get();

        clickMenu(editor, R.id.reorder_notes);
        assertEquals(R.drawable.icon_reorder_green, menuIcon(editor, R.id.reorder_notes));
        // Moves row 0 to position 1, so the order becomes b, a.
        editor.<DragSortListView>findViewById(R.id.lv_activity_ec).moveItem(0, 1);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // A second activity, built from the same intent and the saved bundle, must still report
        // the note as modified.
        assertTrue(Robolectric.buildActivity(EditChecklistActivity.class, editor.getIntent()).setup(state).get().noteModified);

        controller.pause();
        // Pausing the first controller saves the reordered list, so "b" comes first.
        assertEquals("b", savedNotes().get(0).contentChecklist.get(0).content);
    }
}

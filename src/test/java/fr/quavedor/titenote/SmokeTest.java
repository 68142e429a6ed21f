package fr.quavedor.titenote;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SmokeTest extends AppTest {
    @Test
    public void opens() throws Exception {
        saveNotes(textNote("a", "b"), checklist("", new ChecklistElement("milk and bread and more", false)));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        waitFor(() -> a.cloudState == MainActivity.CloudState.sync);
        System.out.println("DEVICE " + pref().getDeviceID(a));
        System.out.println("NOTES " + server.notesOf(pref().getDeviceID(a)));
    }
}

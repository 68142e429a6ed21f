/*
 * Tests device pairing, reached from the main screen's sync status dialog. The PairActivity is
 * built by hand from the intent the main screen started for a result, and returnToMain feeds its
 * result back. The tests check that a pair code is generated once and shown again, and that a
 * second device joins the first device's account by that code and takes its notes. They also check
 * input validation, rejection of an unknown code, behaviour when the network is down, that
 * stopping sync moves the device to a new account of its own, and that a device that isn't logged
 * in gets a toast and the screen closes.
 */
package fr.quavedor.titenote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pairing devices through PairActivity and the server stand-in. */
public class PairTest extends AppTest {

    /** Opens the pairing screen from the main screen's sync status dialog. */
    static PairActivity openPairing(MainActivity main) {
        clickMenu(main, R.id.sync_status);
        ShadowDialog.getLatestDialog().findViewById(R.id.b_pss_pair).performClick();
        // The main screen starts pairing for a result, so the intent comes from the for-result
        // record.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PairActivity.class, intent).setup().get();
    }

    static String shownPairCode(PairActivity pairing) throws Exception {
        TextView code = pairing.findViewById(R.id.tv_pair_code);
        // The code view becomes visible only after the server's answer has been delivered through
        // the looper.
        waitFor(() -> code.getVisibility() == View.VISIBLE);
        return code.getText().toString();
    }

    static void submitPairCode(Dialog popup, String code) {
        ((EditText) popup.findViewById(R.id.et_ppd)).setText(code);
        popup.findViewById(R.id.b_ppd_ok).performClick();
    }

    static void returnToMain(MainActivity main, Activity pairing) {
        assertTrue(pairing.isFinishing());
        // Passes the pairing intent so Robolectric can match it to the request the main screen
        // made, then delivers the pairing screen's result code.
        shadowOf(main).receiveResult(pairing.getIntent(), shadowOf(pairing).getResultCode(), null);
    }

    /** Runs the action with the network down: the progress dialog must close with a warning. */
    void failsWithoutNetwork(Runnable action) throws Exception {
        ShadowToast.reset();
        // Loopback port 1, where the test server is not listening, so every request fails.
        Preferences.baseUrl = "http://127.0.0.1:1/";
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_connect_to_cloud), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Preferences.baseUrl = server.baseUrl();
    }

    @Test
    public void pairCodeIsGeneratedOnceAndShownAgain() throws Exception {
        MainActivity main = openMain("A");
        String code = shownPairCode(openPairing(main));
        // Opening the screen a second time must show the same six characters, so the code is not
        // regenerated.
        assertEquals(6, code.length());
        assertEquals(code, shownPairCode(openPairing(main)));
    }

    @Test
    public void deviceJoinsAnotherAccountByItsCodeThenStopsSyncing() throws Exception {
        // Device A gets a code first. openMain for B calls newDevice, so B starts with a fresh
        // session and cookies.
        String code = shownPairCode(openPairing(openMain("A", textNote("from A", ""))));
        MainActivity main = openMain("B", textNote("from B", ""));
        PairActivity pairing = openPairing(main);
        View stopButton = pairing.findViewById(R.id.b_ap_stop_sync);

        pairing.findViewById(R.id.b_ap_enter_pair_code).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Five characters: the field shows an error instead of closing.
        submitPairCode(popup, "12345");
        assertNotNull(((EditText) popup.findViewById(R.id.et_ppd)).getError());
        // Well-formed but matches no account: an invalid-code alert appears and the popup stays
        // open.
        submitPairCode(popup, "000000");
        waitFor(() -> pairing.getString(R.string.invalid_pair_code).equals(dialogMessage()));
        assertTrue(popup.isShowing());
        failsWithoutNetwork(() -> submitPairCode(popup, code));
        assertTrue(popup.isShowing());

        submitPairCode(popup, code);
        waitFor(() -> pairing.getString(R.string.pairing_successfull).equals(dialogMessage()));
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, stopButton.getVisibility());
        returnToMain(main, pairing);
        // After joining, B's list is replaced by the account's list, so "from B" is gone.
        waitFor(() -> main.noteList.size() == 1 && main.noteList.get(0).title.equals("from A"));

        PairActivity unpairing = openPairing(main);
        View unpairButton = unpairing.findViewById(R.id.b_ap_stop_sync);
        // The stop-sync button is expected to appear only once the screen's server request has
        // been answered.
        waitFor(() -> unpairButton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, unpairing.findViewById(R.id.tv_ap_stop_sync).getVisibility());
        failsWithoutNetwork(() -> {
            unpairButton.performClick();
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        });
        // The failed stop attempt must leave the device logged in.
        assertTrue(MySingleton.getInstance(main).isLogged());
        unpairButton.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(unpairing::isFinishing);
        assertFalse(MySingleton.getInstance(main).isLogged());
        // After stopping, B belongs to no account, so notesOf gives null.
        assertNull(server.notesOf("B"));
        returnToMain(main, unpairing);
        // registered afresh in an account of its own, which gets the notes the device kept
        waitFor(() -> server.notesOf("B") != null && server.notesOf("B").contains("from A"));
        assertTrue(MySingleton.getInstance(main).isLogged());
    }

    @Test
    public void notLoggedInShowsAToastAndCloses() {
        // Nothing answers at this address, so the app never logs in.
        Preferences.baseUrl = "http://127.0.0.1:1/";
        pref().setTutorialDone();
        PairActivity pairing = openPairing(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(pairing.getString(R.string.unable_to_connect_to_cloud), ShadowToast.getTextOfLatestToast());
        assertTrue(pairing.isFinishing());
    }
}

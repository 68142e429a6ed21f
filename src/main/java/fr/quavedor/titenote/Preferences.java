package fr.quavedor.titenote;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Preferences {

    public static String shared_pref_file = "fr.example.titenote.PREF_FILE_KEY";
    public static String baseUrl = "https://syncnote.example/";
    SharedPreferences sharedPref;


    /* * * * * *
     * Class constructor.
     * @param ctx - a reference to the current context
     * * * * * */
    public Preferences(Context ctx) {
        sharedPref =  ctx.getSharedPreferences(shared_pref_file,
                Context.MODE_PRIVATE);
    }

    /* * * * * *
     * Get unique device ID
     * @return a unique device ID
     * * * * * */
    public String getDeviceID(Activity act) throws Exception {
        // check if there is already a DeviceID stored locally
        String deviceID = sharedPref.getString("DeviceID", "");

        // if there is no DeviceID stored locally, generate one from the unique device identifier
        if (deviceID.equals("")) {
            String device_unique_id = Util.getDeviceUniqueIdentifier(act);
            deviceID = Util.sha512(device_unique_id);

            // let's store the DeviceID locally
            saveDeviceID(deviceID);
        }

        return deviceID;
    }

    /* * * * * *
     * Save the DeviceID
     * @param deviceID - the new DeviceID
     * * * * * */
    public void saveDeviceID(String deviceID) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("DeviceID", deviceID);
        editor.commit();
    }

    /* * * * * *
     * Get the time of the last change.
     * This information is useful for synchronization, to prevent the app from downloading notes it
     * has already downloaded.
     *
     * @return the time of 01-01-2001 in seconds if there is no preference stored yet
     * 	       or the true last change time otherwise
     * * * * * */
    public Long getLastChange(Activity act) {
        // -1 is the sentinel for "never saved". Stored values are epoch seconds, so they are never
        // negative.
        Long lastSync = sharedPref.getLong("LastSync", -1);

        if (lastSync == -1) {
            String str_date = "01-01-2001";
            // Parsed in the device's default time zone, so the fallback depends on it. At UTC
            // midnight, 01-01-2001 gives 978307200000 ms, which becomes 978307200 s.
            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            try {
                Date date = formatter.parse(str_date);
                lastSync = (date.getTime() / 1000);
            } catch (ParseException e) {
                e.printStackTrace();
                // The pattern matches the literal above, so this path is not expected. If taken,
                // it returns null, and callers unboxing to long would throw.
                lastSync = null;
            }
        }

        return(lastSync);
    }

    /* * * * * *
     * Update the time of the last change to the current time
     * * * * * */
    private void updateLastChange() {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stored in seconds to match the unit returned by getLastChange.
        editor.putLong("LastSync", (System.currentTimeMillis() / 1000));
        editor.commit();
    }

    /* * * * * *
     * Store a serializable object to the disk
     * @param filename - the filename in which to store the serializable object
     * @param object - the object to be stored
     * * * * * */
    private void storeObject(Context ctx, String filename, Serializable object) throws IOException {
        // MODE_PRIVATE replaces any existing file of that name, so each save overwrites the
        // previous list entirely.
        FileOutputStream fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(object);
            // Closing the object stream also closes the underlying file stream.
            os.close();
        } finally {
            fos.close();
        }
    }

    /* * * * * *
     * Loads a serializable object from the disk
     * @param filename - the filename from which read the serialized object
     * @throws ClassNotFoundException
     * @throws IOException
     * @throws OptionalDataException
     * @return the serializable object retrieved from the disk
     * * * * * */
    public Serializable loadObject(Context ctx, String filename) throws OptionalDataException, ClassNotFoundException, IOException {
        FileInputStream fis = ctx.openFileInput(filename);
        try {
            ObjectInputStream is = new ObjectInputStream(fis);
            Serializable o = (Serializable) is.readObject();
            is.close();
            return o;
        } finally {
            fis.close();
        }
    }

    /* ****************************************************
     * CUSTOM PREFERENCES FOR NOTE APP
     * ****************************************************/

    /* * * * * *
     * Save note list (and update LastChange date)
     * @param ctx - the current context
     * @param note_list - ArrayList of notes
     * @return false if the list could not be written
     * * * * * */
    public boolean saveNoteList(Context ctx, ArrayList<Note> note_list) {
        try {
            storeObject(ctx, "note_list", note_list);
            // The timestamp moves only after the list was written successfully. On IOException
            // it stays unchanged and false tells the caller.
            updateLastChange();
            Log.v("debug", "Preferences.saveNoteList() : note list successfully saved to disk");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /* * * * * *
     * Load note list
     * @param ctx - the current context
     * @return note_list - ArrayList of notes
     * * * * * */
    @SuppressWarnings("unchecked")
    public ArrayList<Note> loadNoteList(Context ctx) throws StreamCorruptedException, IOException, ClassNotFoundException {
        // The cast is unchecked: a file holding another type fails here or when elements are read.
        // If no list was ever saved, openFileInput throws FileNotFoundException, which is an
        // IOException.
        return (ArrayList<Note>) loadObject(ctx, "note_list");
    }

    /* * * * * *
     * Check if tutorial has been done
     * @return true if tutorial is done
     * * * * * */
    public boolean isTutorialDone() {
        // Defaults to false, so a fresh install (no stored key) shows the tutorial.
        return sharedPref.getBoolean("tutorialDone", false);
    }

    /* * * * * *
     * Set tutorial as done
     * * * * * */
    public void setTutorialDone() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("tutorialDone", true);
        editor.commit();
    }
}

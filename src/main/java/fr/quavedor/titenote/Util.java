/*
 * Converts between the server's date strings and timestamps in whole seconds, turns note and
 * checklist lists into JSON arrays by asking each element for its own JSON object, builds a
 * per-device identifier, and hex-encodes a SHA-512 digest.
 */
package fr.quavedor.titenote;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

public class Util {

    /**
     * The server's date format. Times on the app's side are seconds, as Preferences.getLastChange
     * gives them.
     */
    static final String SQL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Parses in the JVM's default time zone, and the integer division drops the milliseconds, so
     * 1500 ms becomes 1; text not starting with the pattern throws ParseException.
     */
    public static Long SQLtoTimestamp(String date) throws ParseException {
        return new SimpleDateFormat(SQL_DATE_FORMAT, Locale.US).parse(date).getTime() / 1000;
    }

    public static String getDate(long timestamp) {
        // Inverse of SQLtoTimestamp: seconds are multiplied back to milliseconds, so a round trip
        // in the same default time zone gives the same string.
        return new SimpleDateFormat(SQL_DATE_FORMAT, Locale.US).format(new Date(timestamp * 1000));
    }

    public static JSONArray noteListToJA(ArrayList<Note> noteList) {
        JSONArray ja = new JSONArray();
        for (Note note : noteList)
            ja.put(note.getJSONObject());
        return ja;
    }

    public static JSONArray checkListToJA(ArrayList<ChecklistElement> checkList) {
        JSONArray ja = new JSONArray();
        for (ChecklistElement ce : checkList)
            ja.put(ce.getJSONObject());
        return ja;
    }

    /**
     * The device's ANDROID_ID, joined to the build fingerprint so that it is never empty.
     */
    public static String getDeviceUniqueIdentifier(Activity act) {
        String androidId = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Build.FINGERPRINT + "/" + androidId;
    }

    public static String sha512(String text) throws NoSuchAlgorithmException {
        // SHA-512 gives 64 bytes, so the result is always 128 lowercase hex characters.
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest)
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}

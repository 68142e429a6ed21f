package fr.quavedor.titenote;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * One request queue and one Preferences for the whole app, and whether the device is logged in.
 */
public class MySingleton {

    static MySingleton instance;

    RequestQueue requestQueue;
    Preferences preferences;
    boolean logged;

    private MySingleton(Context context) {
        // The server keeps the login in a session cookie; Volley's HttpURLConnections share this
        // manager, so the later calls carry it.
        CookieHandler.setDefault(new CookieManager());
        requestQueue = Volley.newRequestQueue(context);
        preferences = new Preferences(context);
    }

    public static synchronized MySingleton getInstance(Context context) {
        if (instance == null)
            instance = new MySingleton(context.getApplicationContext());
        return instance;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}

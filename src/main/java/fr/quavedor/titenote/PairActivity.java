/*
 * Shows the cloud pairing screen, where a logged-in user can share this account's pairing code,
 * enter a code from another device, or stop synchronization, all through GET requests to
 * Preferences.baseUrl. onCreate hides the code text and the stop-sync controls. Only when
 * MySingleton reports the user as logged in does it send getPairCode and getNumberOfDevices;
 * otherwise it shows a toast and closes. Every request goes through MySingleton's request queue,
 * and its listeners update the views when the reply arrives: an empty code reply chains into
 * generatePairCode, and a device count above one reveals the stop-sync controls. enterPairCode and
 * stopSync take a View and open dialogs before sending their own requests, and every exit passes
 * through the overridden finish, which sets RESULT_OK.
 */
package fr.quavedor.titenote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/* * * * * *
 * Activity of synchronization with other devices
 * * * * * */

public class PairActivity extends AppCompatActivity {

    /**
     * View references are set once in onCreate and then read inside the request and dialog
     * callbacks, which Volley and the dialogs run on the main thread.
     */
    TextView tv_existing_code, tv_stop_sync;
    Button b_generate_pc, b_stop_sync;
    ProgressBar pbar;
    Preferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair);

        // get important preferences
        pref = MySingleton.getInstance(this).getPreferences();

        // hide existing code and stop sync button
        tv_existing_code = (TextView) findViewById(R.id.tv_pair_code);
        // Stays hidden until getPairCode or generatePairCode gets a reply to put in it.
        tv_existing_code.setVisibility(View.GONE);
        // Left visible while getPairCode runs; both of that request's listeners hide it, so it
        // never outlives the first reply.
        pbar = (ProgressBar) findViewById(R.id.p_ap);
        b_generate_pc = (Button) findViewById(R.id.b_ap_stop_sync);
        tv_stop_sync = (TextView) findViewById(R.id.tv_ap_stop_sync);
        // The stop-sync label and button stay hidden unless getNumberOfDevices later reports more
        // than one device.
        tv_stop_sync.setVisibility(View.GONE);
        b_stop_sync = (Button) findViewById(R.id.b_ap_stop_sync);
        b_stop_sync.setVisibility(View.GONE);

        // The login check gates every network call on this screen. In the else branch finish()
        // goes through the override below, so even this early exit reports RESULT_OK.
        if (MySingleton.getInstance(PairActivity.this).isLogged()) {
            getPairCode();
            getNumberOfDevices();
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_connect_to_cloud), Toast.LENGTH_LONG);
            toast.show();
            finish();
        }
    }

    /* * * * * *
     * Checks if the user has already a pairing code.
     *
     * If the user already has a pairing code we display it, so he can give it
     * to other devices to pair them.
     *
     * If the user doesn't yet have a pairing code, we ask the server to generate one.
     * * * * * */
    private void getPairCode() {
        // The server action is chosen by the bare query key, with no value; the session is
        // whatever the shared request queue sends.
        String url = Preferences.baseUrl + "ajax/user.php?getPairCode";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("debug", "PairActivity.getPairCode(): " + response);
                        // Hidden before the branch so the bar also disappears when
                        // generatePairCode takes over, since that method never touches it.
                        pbar.setVisibility(View.GONE);

                        // Only an exactly empty body means "no code yet". Any other body, even
                        // whitespace, is shown verbatim as the code.
                        if (response.equals("")) {      // user has no pair code, ask the server to generate one
                            generatePairCode();
                        } else {
                            tv_existing_code.setText(response);
                            tv_existing_code.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pbar.setVisibility(View.GONE);
                        Toast.makeText(PairActivity.this, getString(R.string.unable_to_connect_to_cloud), Toast.LENGTH_LONG).show();
                    }
                });
        // Add the request to the RequestQueue.
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /* * * * * *
     * Generate a new pairing code and display it.
     * * * * * */
    public void generatePairCode() {
        // Whatever body the server returns, empty included, becomes the displayed code; nothing
        // here checks it.
        String url = Preferences.baseUrl + "ajax/user.php?generatePairCode";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("debug", "PairActivity.generatePairCode(): " + response);
                        tv_existing_code.setText(response);
                        tv_existing_code.setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the code view stays hidden, so the user sees only the toast.
                        Toast.makeText(PairActivity.this, getString(R.string.unable_to_connect_to_cloud), Toast.LENGTH_LONG).show();
                    }
                });
        // Add the request to the RequestQueue.
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /* * * * * *
     * Display an input popup to ask the user to enter a pairing code, which should have been
     * given by another device.
     *
     * The pairing code is sent to the server.
     * * * * * */
    public void enterPairCode(View v) {
        // popup
        final Dialog dialogPC = new Dialog(this);
        // A new popup is built on each call, so listeners and the EditText belong to this one
        // dialog instance.
        dialogPC.setContentView(R.layout.popup_pair_device);
        dialogPC.setTitle(R.string.enter_pair_code);

        // 'ok' button listener
        final EditText et_pair_code = (EditText) dialogPC.findViewById(R.id.et_ppd);
        Button button_ok = (Button) dialogPC.findViewById(R.id.b_ppd_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = et_pair_code.getText().toString();
                // Only the length is checked: "12345" gets the inline error and no request, while
                // "abcdef" passes. setError keeps the popup open for correction.
                if (value.length() != 6) {
                    et_pair_code.setError(getString(R.string.invalid_pair_code));
                } else {
                    // Indeterminate and not cancelable (last argument false), so the user cannot
                    // dismiss it while the pairing request is pending. It is dismissed when the
                    // server answers or the request fails.
                    final ProgressDialog pDialog = ProgressDialog.show(PairActivity.this, getString(R.string.loading), getString(R.string.please_wait), true, false);
                    // Uri.encode keeps typed characters from altering the query, e.g. "ab&cd1" is
                    // sent as "ab%26cd1" instead of starting a new parameter.
                    String url = Preferences.baseUrl + "ajax/user.php?pairDevice=" + Uri.encode(value);
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.v("debug", "PairActivity.enterPairCode(): " + response);
                                    pDialog.dismiss();

                                    // Only the exact body "ok" counts as success. Its OK button
                                    // closes the alert, then the entry popup, then the activity
                                    // with RESULT_OK.
                                    if (response.equals("ok")) {
                                        final AlertDialog alertDialog = new AlertDialog.Builder(PairActivity.this).create();
                                        alertDialog.setTitle(R.string.pair_a_device);
                                        alertDialog.setMessage(getString(R.string.pairing_successfull));
                                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        dialogPC.dismiss();
                                                        finish();
                                                    }
                                                });
                                        alertDialog.show();
                                    } else {
                                        final AlertDialog alertDialog = new AlertDialog.Builder(PairActivity.this).create();
                                        alertDialog.setTitle(R.string.pair_a_device);
                                        // The exact body "invalid pair code" gets its own message;
                                        // any other body is reported as a cloud connection
                                        // problem. In both cases the entry popup stays open for
                                        // another try.
                                        if (response.equals("invalid pair code")) {
                                            alertDialog.setMessage(getString(R.string.invalid_pair_code));
                                        } else {
                                            alertDialog.setMessage(getString(R.string.unable_to_connect_to_cloud));
                                        }
                                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        alertDialog.show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The popup stays open so the user can retry.
                                    pDialog.dismiss();
                                    Toast.makeText(PairActivity.this, getString(R.string.unable_to_connect_to_cloud), Toast.LENGTH_LONG).show();
                                }
                            });
                    // Add the request to the RequestQueue.
                    MySingleton.getInstance(PairActivity.this).addToRequestQueue(stringRequest);
                }
            }
        });

        // 'cancel' button listener
        Button button_cancel = (Button) dialogPC.findViewById(R.id.b_ppd_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPC.dismiss();
            }
        });

        // show the popup at last
        dialogPC.show();
    }

    /* * * * * *
     * Get number of known devices.
     * When this number is > 1, we show the "stop synchronization" button.
     * * * * * */
    private void getNumberOfDevices() {
        // The reply is expected to be the count of devices linked to this account, this one
        // included.
        String url = Preferences.baseUrl + "ajax/user.php?getNumberOfDevices";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("debug", "PairActivity.getNumberOfDevices(): " + response);
                        // The body is parsed as a decimal integer: "1" (this device alone) leaves
                        // the stop-sync controls hidden, and "2" reveals them.
                        if (Integer.parseInt(response) > 1) {
                            tv_stop_sync.setVisibility(View.VISIBLE);
                            b_stop_sync.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Failures are ignored without a toast, so the stop-sync controls simply
                    // remain hidden.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Add the request to the RequestQueue.
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /* * * * * *
     * Ask user for confirmation, and then stop synchronization.
     * * * * * */
    public void stopSync(View v) {
        // One listener serves both confirmation buttons and branches on which button was pressed;
        // nothing is sent until the user confirms.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Same non-cancelable progress dialog as pairing. It is closed when the
                        // server answers, whatever the body is, or when the request fails.
                        final ProgressDialog pDialog = ProgressDialog.show(PairActivity.this, getString(R.string.loading), getString(R.string.please_wait), true, false);
                        // The unpairing request fires only from the positive button, after the
                        // progress dialog is up.
                        String url = Preferences.baseUrl + "ajax/user.php?stopPairing";
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.v("debug", "PairActivity.stopSync(): " + response);
                                        pDialog.dismiss();

                                        // Only the exact body "ok" hides the controls, clears
                                        // MySingleton's logged flag and closes the screen. Any
                                        // other body just drops the progress dialog and leaves
                                        // everything as it was.
                                        if (response.equals("ok")) {
                                            tv_stop_sync.setVisibility(View.GONE);
                                            b_stop_sync.setVisibility(View.GONE);
                                            // Cleared before finish so that whoever handles
                                            // PAIR_REQUEST next sees the device as no longer
                                            // logged in.
                                            MySingleton.getInstance(PairActivity.this).setLogged(false);
                                            finish();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        pDialog.dismiss();
                                        Toast.makeText(PairActivity.this, getString(R.string.unable_to_connect_to_cloud), Toast.LENGTH_LONG).show();
                                    }
                                });
                        // Add the request to the RequestQueue.
                        MySingleton.getInstance(PairActivity.this).addToRequestQueue(stringRequest);
                        break;

                    // Nothing to do: an AlertDialog button press already dismisses the dialog.
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Uses the platform's yes/no strings, and both buttons share the listener above.
        builder.setMessage(R.string.confirm_unpairing).setPositiveButton(android.R.string.yes, dialogClickListener)
                .setNegativeButton(android.R.string.no, dialogClickListener).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pair, menu);
        // Returning true makes the inflated pair menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Every way out (not logged in, successful pairing, successful unpairing, or back
        // navigation through finish) reports RESULT_OK, so the activity started with PAIR_REQUEST
        // cannot tell them apart by result code.
        setResult(RESULT_OK);
        super.finish();
    }
}

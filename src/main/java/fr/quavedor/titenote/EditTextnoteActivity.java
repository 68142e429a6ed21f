/*
 * Edits one text note picked by the NOTE_INDEX intent extra: onCreate loads the stored note list
 * and fills the content field and the action bar title field from that note. There is no change
 * flag; onPause compares both fields with the note and, on a difference, reloads the list, writes
 * the note back through Preferences, posts the full list to the server and shows whether the save
 * worked.
 */
package fr.quavedor.titenote;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditTextnoteActivity extends AppCompatActivity {
	
	EditText et_content;
	EditText et_title;
	int noteIndex;
	Note note;
	Preferences pref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_textnote);
		
		pref = MySingleton.getInstance(this).getPreferences();
		ArrayList<Note> noteList;
		
		try {
			// Unreadable storage closes the activity at once; the return stops onCreate before it
			// uses the list.
			noteList = pref.loadNoteList(this);
		} catch (ClassNotFoundException | IOException e) { e.printStackTrace(); finish(); return; }
		
		// -1 means no index was passed, and the activity closes without building its views.
		noteIndex = getIntent().getIntExtra("NOTE_INDEX",-1);
		if(noteIndex == -1)
			finish();
		else{
			note = noteList.get(noteIndex);
		
			et_content = (EditText)findViewById(R.id.et_activity_et_content);
			et_content.setText(note.content);
			
			ActionBar actionBar = getSupportActionBar();
			actionBar.setCustomView(R.layout.actionbar_view);
			et_title = (EditText)actionBar.getCustomView().findViewById(R.id.et_note_title);
			et_title.setHint(R.string.title_activity_edit_textnote);
			if(!note.title.isEmpty())
				et_title.setText(note.title);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
		}
	}
	
	@Override
	protected void onPause() {
		// Because the note is updated on save, a later pause with no edits finds both fields equal
		// and skips saving. An empty title field still differs from a non-empty stored title, so
		// it triggers a save that then keeps the stored title.
		if(!et_title.getText().toString().equals(note.title) || !et_content.getText().toString().equals(note.content)){
			try {
				// The list is reloaded and only the entry at noteIndex is replaced, so the other
				// notes are written back as stored. It is reloaded before the note changes, so a
				// failure leaves the note as stored and the next pause tries again.
				final ArrayList<Note> noteList = pref.loadNoteList(this);
				if(!et_title.getText().toString().isEmpty())
					note.title = et_title.getText().toString();
				
				note.content = et_content.getText().toString();
				noteList.set(noteIndex,note);
				// A failed write is turned into an IOException so it reaches the same catch, which
				// skips the upload and shows the not-saved warning.
				if(!pref.saveNoteList(this,noteList))
					throw new IOException("the note list could not be written");
				
				String url = Preferences.baseUrl+"ajax/note.php";
				
				StringRequest sr = new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if(!response.equals("ok"))
							Log.v("debug", "EditChecklistActivity.uploadNotes() : error => "+response);
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v("debug", "MainActivity, network error : "+error.toString());
						//TODO error management
					}
				}){
					@Override
					protected Map<String,String> getParams(){
						Map<String,String> params = new HashMap<String,String>();
						// Sends the reloaded list, which holds the saved note at noteIndex; Volley
						// reads it when it builds the request body.
						params.put("upload",Util.noteListToJA(noteList).toString());
						params.put("last_modification", Util.getDate(pref.getLastChange(EditTextnoteActivity.this)));
						return params;
					}
				};
				MySingleton.getInstance(this).addToRequestQueue(sr);
				
				Toast toast = Toast.makeText(this,getString(R.string.note_saved),Toast.LENGTH_SHORT);
				toast.show();
			} catch (ClassNotFoundException | IOException e) {
				e.printStackTrace();
				Toast.makeText(this,getString(R.string.note_not_saved),Toast.LENGTH_LONG).show();
			}
		}
		
		super.onPause();
	}
}

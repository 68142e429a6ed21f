/*
 * Edits one checklist note picked by the NOTE_INDEX intent extra: it loads the stored note list,
 * shows the note's items in a drag-sortable list and changes them through taps, menu actions, the
 * long-click dialog and drops. The adapter wraps note.contentChecklist itself, so each change
 * edits that list and then only needs notifyDataSetChanged to redraw. Every change sets
 * noteModified; onPause writes the note back through Preferences when anything or the title
 * changed, posts the whole list to the server and clears the flag.
 */
package fr.quavedor.titenote;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditChecklistActivity extends AppCompatActivity {
 	
 	MyChecklistArrayAdapter listAdapter;
 	EditText et_title;
 	DragSortController dsController;
 	int noteIndex;
 	Note note;
 	/**
 	 * Set by every item change and cleared only after a successful save in onPause; kept across
 	 * recreation through onSaveInstanceState.
 	 */
 	boolean noteModified;
 	Preferences pref;
 	/**
 	 * List loaded in onCreate; note is one of its entries, so edits to note show through it, and
 	 * onPause uploads this list.
 	 */
 	ArrayList<Note> noteList;
 	
 	@Override
 	protected void onCreate(Bundle savedInstanceState){
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_edit_checklist);
 		
 		pref = MySingleton.getInstance(this).getPreferences();
 		
 		try {
			// If the list cannot be read the activity closes at once; the return keeps the rest of
			// onCreate from using an unset list.
			noteList = pref.loadNoteList(this);
		} catch (ClassNotFoundException | IOException e) { e.printStackTrace(); finish(); return; }
 		
 		// -1 marks a missing extra; the activity then closes without building any of the UI.
 		noteIndex = getIntent().getIntExtra("NOTE_INDEX",-1);
 		if(noteIndex == -1)
 			finish();
 		else{
 			note = noteList.get(noteIndex);
		
			ActionBar actionBar = getSupportActionBar();
			actionBar.setCustomView(R.layout.actionbar_view);
			et_title = (EditText)actionBar.getCustomView().findViewById(R.id.et_note_title);
			et_title.setHint(R.string.title_activity_edit_checklist);
			// An empty stored title leaves the field empty so the hint shows instead.
			if(!note.title.isEmpty())
				et_title.setText(note.title);
			
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
			
			// Restores the unsaved-change flag after recreation, so the pending save is not lost.
			if(savedInstanceState != null)
				noteModified = savedInstanceState.getBoolean("NOTE_MODIFIED");
			else
				noteModified = false;
			
			displayChecklist();
		}
 	}
 	
 	private void displayChecklist(){
 		// The same list object backs the adapter and the note, so changes made through either are
 		// seen by the other.
 		listAdapter = new MyChecklistArrayAdapter(this,note.contentChecklist);
			
		final DragSortListView listView = (DragSortListView) findViewById(R.id.lv_activity_ec);
		SimpleFloatViewManager simpleFloatViewManager = new SimpleFloatViewManager(listView);
        simpleFloatViewManager.setBackgroundColor(Color.TRANSPARENT);
        listView.setFloatViewManager(simpleFloatViewManager);
        
		listView.setAdapter(listAdapter);
		
		dsController = new DragSortController(listView);
		dsController.setDragInitMode(DragSortController.ON_DRAG);
		// Sorting starts disabled; toggleNoteReordering switches it on from the menu.
		dsController.setSortEnabled(false);
		listView.setOnTouchListener(dsController);
		
		//Clicking an item toggles its checked state
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id){
				ChecklistElement ce = note.contentChecklist.get(position);
				// The element is replaced by a new one with the opposite flag. E.g. an unchecked
				// "milk" at position 2 becomes a checked copy at position 2, which getView then
				// draws struck through.
				note.contentChecklist.set(position,new ChecklistElement(ce.content,!ce.checked));
				listAdapter.notifyDataSetChanged();
				noteModified = true;
			}
		});
		
		//We set it so that long clicks on items make a dialog appear to edit/delete the long clicked item
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog gets the row position as an argument and calls back editItem or
				// deleteItem on this activity.
				DialogFragment newFragment = new LongClickEditChecklistDialogFragment();
				Bundle args = new Bundle();
				args.putInt("POSITION",position);
				newFragment.setArguments(args);
				newFragment.show(getFragmentManager(), "popup_lcec");
				return true;
			}
		});
		
		listView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				ChecklistElement ce = listAdapter.getItem(from);
				// remove drops the first element equal to ce; ChecklistElement keeps Object
				// identity, so that is this very element, and the insert then uses an index in the
				// shortened list. E.g. moving from 0 to 2 in [a,b,c] gives [b,c] and then [b,c,a].
				listAdapter.remove(ce);
				listAdapter.insert(ce, to);
				noteModified = true;
			}
		});
 	}
 	
 	
	//These methods are the onClick actions on the menu buttons
	public boolean toggleNoteReordering(MenuItem item){
		// Flips the sort state; rebuilding the menu afterwards lets onPrepareOptionsMenu show the
		// matching icon.
		if(dsController.isSortEnabled())
			dsController.setSortEnabled(false);
		else
			dsController.setSortEnabled(true);
		invalidateOptionsMenu();
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// The green icon marks active reordering; otherwise the rebuilt menu keeps the icon from
		// its resource. The null checks cover a menu without this item and a controller never
		// created because onCreate closed the activity early.
		MenuItem item_reordering = menu.findItem(R.id.reorder_notes);
		if(item_reordering != null && dsController != null && dsController.isSortEnabled())
        	item_reordering.setIcon(R.drawable.icon_reorder_green);
		return true;
	}
	
	public boolean addItem(MenuItem item){
		// Shows a text prompt; on OK the text, even an empty one, is appended unchecked at the end
		// of the list.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.add_item);
		alert.setMessage(R.string.item_name);

		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				note.contentChecklist.add(new ChecklistElement(value,false));
				listAdapter.notifyDataSetChanged();
				noteModified = true;
			}
		});

		alert.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
			// Cancel only closes the dialog; nothing changes.
			public void onClick(DialogInterface dialog, int whichButton) {}
		});

		alert.show();
		return true;
	}
	
	/**
	 * Called from the long-click dialog with a row position; the prompt starts with the current
	 * text.
	 */
	public void editItem(final int position){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final ChecklistElement ce = note.contentChecklist.get(position);

		alert.setTitle(R.string.edit);

		final EditText input = new EditText(this);
		input.setText(ce.content);
		alert.setView(input);

		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				// The item is replaced, keeping its checked state, only when the text differs, so
				// an unchanged OK does not mark the note modified.
				if(!value.equals(ce.content)){
					note.contentChecklist.set(position,new ChecklistElement(value,ce.checked));
					listAdapter.notifyDataSetChanged();
					noteModified = true;
				}
			}
		});

		alert.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});

		alert.show();
	}
	
	public boolean deleteItems(MenuItem item){
		// After confirmation removes every checked item; noteModified is set only when at least
		// one item was removed.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(android.R.string.dialog_alert_title);
		alert.setMessage(R.string.confirm_items_deletion);

		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				for(int i=0;i<note.contentChecklist.size();++i){
					if(note.contentChecklist.get(i).checked){
						note.contentChecklist.remove(i);
						// Stepping i back makes the loop test the element that just shifted into
						// slot i. E.g. [x,x,y] with both x checked: i=0 removes the first x, i
						// returns to 0 and removes the second x, then y at 0 is kept.
						i--;
						noteModified = true;
					}
				}
				listAdapter.notifyDataSetChanged();
			}
		});

		alert.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});

		alert.show();
		return true;
	}
	
	/**
	 * Called from the long-click dialog; removes the row at position without asking for
	 * confirmation.
	 */
	public void deleteItem(int position){
		note.contentChecklist.remove(position);
		noteModified = true;
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * @return false, after warning the user, if the note list could not be reloaded or written
	 */
	protected boolean saveNote(){
		try {
			// The list is reloaded and only the entry at noteIndex is replaced, so the other notes
			// are written back as stored. It is reloaded before the title changes, so a failure
			// leaves the title as stored and the next pause tries again.
			ArrayList<Note> noteList = pref.loadNoteList(this);
			// An empty title field keeps the stored title. E.g. clearing the title "Groceries"
			// still leaves note.title as "Groceries".
			if(!et_title.getText().toString().isEmpty())
				note.title = et_title.getText().toString();
			noteList.set(noteIndex,note);
			// Only a true result from saveNoteList counts as saved; a false result and an
			// exception both fall through to the warning.
			if(pref.saveNoteList(this, noteList))
				return true;
		} catch (ClassNotFoundException | IOException e) { e.printStackTrace(); }
		Toast.makeText(this,getString(R.string.note_not_saved),Toast.LENGTH_LONG).show();
		return false;
	}

	@Override
	protected void onPause() {
		// A title that differs from the stored one also counts as a change, even when noteModified
		// is false. A note that could not be saved is neither uploaded nor shown as saved.
		if((noteModified || !et_title.getText().toString().equals(note.title)) && saveNote()){

			// The server receives the full note list, not just this note, together with the last
			// change time kept by Preferences.
			String url = Preferences.baseUrl+"ajax/note.php";

			StringRequest sr = new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Any body other than "ok" is only logged; the local save has already happened
					// and stays.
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
					params.put("upload",Util.noteListToJA(noteList).toString());
					params.put("last_modification", Util.getDate(pref.getLastChange(EditChecklistActivity.this)));
					return params;
				}
			};
			MySingleton.getInstance(this).addToRequestQueue(sr);

			Toast toast = Toast.makeText(this,getString(R.string.note_saved),Toast.LENGTH_SHORT);
			toast.show();
			
			// Cleared only after a successful save, so a failed save is tried again on the next
			// pause.
			noteModified = false;
		}
		
		super.onPause();
	}
 	
 	@Override
 	public boolean onCreateOptionsMenu(Menu menu){
 		getMenuInflater().inflate(R.menu.activity_edit_checklist, menu);
 		return true;
 	}
 	
 	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  // Lets onCreate restore the flag after the activity is recreated.
	  savedInstanceState.putBoolean("NOTE_MODIFIED", noteModified);

	  super.onSaveInstanceState(savedInstanceState);
	}
 	
 	/**
 	 * Draws each item as a row with a check box and a text view, reading from the same list that
 	 * was handed to ArrayAdapter.
 	 */
 	protected class MyChecklistArrayAdapter extends ArrayAdapter<ChecklistElement> {
	  	private final Context context;
	  	private final ArrayList<ChecklistElement> checkList;

		public MyChecklistArrayAdapter(Context context, ArrayList<ChecklistElement> checkList) {
	    	super(context, R.layout.checklist_row, checkList);
	    	this.context = context;
	    	this.checkList = checkList;
	  	}

	  	@Override
	  	public View getView(int position, View convertView, ViewGroup parent) {
	    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// A new row is inflated on every call and convertView is not reused, so a fresh text
	    	// view never carries a strike-through from another item and the flag only has to be
	    	// added for checked items.
	    	View rowView = inflater.inflate(R.layout.checklist_row, parent, false);
	    	TextView tv_text = (TextView)rowView.findViewById(R.id.tv_checklist_text);
	    	CheckBox cb = (CheckBox)rowView.findViewById(R.id.cb_checklist);

	    	ChecklistElement ce = checkList.get(position);
	    	String text = ce.content;
	    	tv_text.setText(text);
	    	if(ce.checked)
	    		tv_text.setPaintFlags(tv_text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    	cb.setChecked(ce.checked);
	    	return rowView;
	  	}
	}
}

/*
 * Shows the locally stored notes in a drag-sortable list, opens an editor on tap, deletes on long
 * press after confirmation, and moves notes by drag, saving the list through Preferences after
 * each change. onCreate and onResume reload the notes and rebuild the adapter. onCreate then logs
 * in by posting the device id. A "no matching device id" reply leads to register, which calls
 * login again once it succeeds. After login, checkSync compares the local last-change time with
 * lastServerSyncTs and the server's last sync time, and then calls uploadNotes or downloadNotes.
 * Each network step sets cloudState and calls invalidateOptionsMenu so the menu redraws the status
 * icon.
 */
package fr.quavedor.titenote;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{
	/**
	 * Drives the status icon and text; connecting and syncing share one icon, as do error and
	 * offline.
	 */
	enum CloudState {connecting, error, syncing, sync, offline };
	/**
	 * Starts as connecting in onCreate; a change only reaches the action bar once
	 * invalidateOptionsMenu runs.
	 */
	CloudState cloudState;
	
	Preferences pref;
	
    /**
     * The adapter wraps this same list instance, so adapter remove and insert calls change
     * noteList directly.
     */
    ArrayList<Note> noteList;
    MyNoteArrayAdapter listAdapter;
    
    DragSortController dsController;
    /**
     * Local last-change time at which the notes last matched the server; 0 means unknown, and
     * checkSync then seeds it with the local time.
     */
    long lastServerSyncTs;
    

    /**
     * Request code checked in onActivityResult to recognise the pairing result.
     */
    static final int PAIR_REQUEST = 1;
    
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
			
		pref = MySingleton.getInstance(this).getPreferences();
		
		
		
		// Must run before displayNoteList, because the adapter is built over noteList.
		loadNoteList();
		
		displayNoteList();
		
		cloudState = CloudState.connecting;
		if (savedInstanceState!=null)
		{
			// Defaults to 0 when the key is absent, so checkSync treats this as a first access.
			lastServerSyncTs = savedInstanceState.getLong("LAST_SERVER_SYNC_TS", 0);
		}
			
		ActionBar actionBar = getSupportActionBar();
		actionBar.setLogo(R.drawable.ic_launcher);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		
		// Asynchronous; the sync check follows only from the login response, through
		// onLoginCompleted.
		login();
		
		// show tutorial, if needed
		if (!pref.isTutorialDone())
		{
			showTutorial();
		}
		
		
	}

	/**
	 * Falls back to an empty list when reading fails, so noteList is never left unset by a read
	 * error.
	 */
	protected void loadNoteList()
	{
		// load note list
		try
		{
			noteList = pref.loadNoteList(this);
			
		}
		catch (ClassNotFoundException | IOException e)
		{
			noteList = new ArrayList<Note>();
		}
	}

	@Override
	public void onResume()
	{
		// Reloads and rebuilds the adapter so notes saved while another activity was in front
		// appear here.
		loadNoteList();
		displayNoteList();
		// When not logged in, no check is made here; a successful login reaches checkSync through
		// onLoginCompleted.
		if(MySingleton.getInstance(this).isLogged())
			checkSync();
		
		super.onResume();

	}

	
	/**
	 * Each call creates a fresh adapter, controller and set of listeners over the current
	 * noteList.
	 */
	private void displayNoteList()
	{
		listAdapter = new MyNoteArrayAdapter(MainActivity.this, noteList);
    	
    	DragSortListView listView = (DragSortListView) findViewById(R.id.lv_note_list);

    	// float view manager
        SimpleFloatViewManager simpleFloatViewManager = new SimpleFloatViewManager(listView);
        simpleFloatViewManager.setBackgroundColor(Color.TRANSPARENT);
        listView.setFloatViewManager(simpleFloatViewManager);
        
        listView.setAdapter(listAdapter);
        
        
    	dsController = new DragSortController(listView);
        // A drag gesture starts the float view, but sorting stays disabled until
        // toggleNoteReordering turns it on.
        dsController.setDragInitMode(DragSortController.ON_DRAG);
        dsController.setSortEnabled(false);
        listView.setOnTouchListener(dsController);
    	
    	
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener ()
    	{
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id)
			{
				
				Note note = (Note) listView.getItemAtPosition(position);
				Intent intent;
				
				if (note.noteType == Note.CHECKLIST_NOTE)
					intent = new Intent(MainActivity.this, EditChecklistActivity.class);
				else
					intent = new Intent(MainActivity.this, EditTextnoteActivity.class);
				
				// The position doubles as the index into the saved list, so the editor relies on
				// the list order matching the saved order.
				intent.putExtra("NOTE_INDEX", position);
				startActivity(intent);
			}
	    	
    	});
    	
    	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    	{
    		@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
    			// show dialog : are you sure you want to delete ?
    			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
    			{
    				@Override
    				public void onClick(DialogInterface dialog, int which)
    				{
    					switch (which)
    					{
		    				case DialogInterface.BUTTON_POSITIVE:
		    					// yes
		    					noteList.remove(position);
		    					// Saved before checkSync, which reads pref.getLastChange to decide
		    					// whether to upload.
		    					pref.saveNoteList(MainActivity.this, noteList);
		    					listAdapter.notifyDataSetChanged();
		    					checkSync();
		    					break;
		
		    				case DialogInterface.BUTTON_NEGATIVE:
		    					// no
		    					break;
    					}
    				}
    			};
    			
    			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
    			builder.setMessage(R.string.confirm_delete_note).setPositiveButton(android.R.string.yes, dialogClickListener)
    				.setNegativeButton(android.R.string.no, dialogClickListener).show();
				
				
				// Returning true consumes the long press, so no item click fires after it.
				return true;
			}
		});
    	
    	listView.setDropListener(new DragSortListView.DropListener() {
			
			@Override
			public void drop(int from, int to) {
				// Example: with [A,B,C], from 0 and to 2, removing A gives [B,C] and inserting at
				// 2 gives [B,C,A]; these adapter calls also change noteList, which is then saved.
				Note n = listAdapter.getItem(from);
				listAdapter.remove(n);
				listAdapter.insert(n, to);
				pref.saveNoteList(MainActivity.this, noteList);
				
				checkSync();
			}
		});
	}
	
	/**
	 * Flips drag sorting; invalidateOptionsMenu makes onPrepareOptionsMenu redraw the reorder
	 * icon.
	 */
	public boolean toggleNoteReordering(MenuItem item) {
		if (dsController.isSortEnabled())
			dsController.setSortEnabled(false);
		else
			dsController.setSortEnabled(true);
		invalidateOptionsMenu();
		return true;
	}
	
	public boolean addNote(MenuItem item)
	{
		// Only shows the type chooser; the note itself is created by addNote(int).
		DialogFragment newFragment = new ChooseNoteTypeDialogFragment();
		newFragment.show(getFragmentManager(), "add_note");
		return true;
	}
	
	/**
	 * CHECKLIST_NOTE creates a checklist; any other value creates a text note. The note is
	 * appended, so its index is size()-1. It is saved before the editor opens.
	 */
	public void addNote(int noteType)
	{
		if (noteType == Note.CHECKLIST_NOTE)
		{
			noteList.add(new Note(Note.CHECKLIST_NOTE, ""));
			listAdapter.notifyDataSetChanged();
			pref.saveNoteList(this, noteList);
			Intent intent = new Intent(this, EditChecklistActivity.class);
			intent.putExtra("NOTE_INDEX", noteList.size()-1);
			startActivity(intent);
		}
		else
		{
			noteList.add(new Note(Note.TEXT_NOTE, ""));
			listAdapter.notifyDataSetChanged();
			pref.saveNoteList(this, noteList);
			Intent intent = new Intent(this, EditTextnoteActivity.class);
			intent.putExtra("NOTE_INDEX", noteList.size()-1);
			startActivity(intent);
		}
		
	}
	
	
	protected void onLoginCompleted()
	{
		checkSync();
	}

	/**
	 * Posts the device id under "login". Three outcomes: "ok" marks the session logged and starts
	 * the sync check, "no matching device id" starts registration, and any other reply sets the
	 * error state. If the id cannot be read, no request is sent and cloudState stays as it was.
	 */
	public void login()
	{
		String url = Preferences.baseUrl+"ajax/device.php";
		
		
		String did_sha;
		try {
			did_sha = pref.getDeviceID(this);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
		    	// case response is error => this device may not be registered
		    	if (response.equals("ok"))
				{
					Log.v("debug", "login ok");
					MySingleton.getInstance(MainActivity.this).setLogged(true);
					onLoginCompleted();
				}
				else if (response.equals("no matching device id"))
				{
					// register calls login again after it succeeds, so an unknown device runs
					// login, then register, then login.
					register();
				}
		    	else
		    	{
		    		Log.v("debug", "MainActivity.login() : received => "+response);
		    		cloudState = CloudState.error;
		    		invalidateOptionsMenu();
		    	}
		    }
		}, new Response.ErrorListener()
		{
		    @Override
		    public void onErrorResponse(VolleyError error)
		    {
		    	// TODO implement error handling for varying error subtypes
		    	Log.v("debug", "MainActivity, network error : "+error.toString());
		    	cloudState = CloudState.error;
	    		invalidateOptionsMenu();
		    	
		    	
		    }
		})
		{
	        @Override
	        protected Map<String, String> getParams()
	        {               
	            Map<String, String>  params = new HashMap<String, String>();  
	            params.put("login", did_sha);
	            params.put("device_type", "android");
	            return params;
	        }
        };
        MySingleton.getInstance(this).addToRequestQueue(sr);
		
	}

	/**
	 * Same endpoint as login, but with the "register" key. A reply other than "ok" is only logged,
	 * and cloudState keeps its current value.
	 */
	public void register()
	{
		String url = Preferences.baseUrl+"ajax/device.php";
		
		final String did_sha;
		try
		{
			did_sha = pref.getDeviceID(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
		    	if (response.equals("ok"))
		    	{
		    		Log.v("debug", "registration ok");
		    		// The second login should now get "ok", which leads to the sync check.
		    		login();
		    	}
		    	else
		    	{
		    		Log.v("debug", "MainActivity.register() : received => "+response);
		    	}
		    	   
		     }
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	// TODO implement error handling for varying error subtypes
		    	Log.v("debug", "MainActivity, network error : "+error.toString());
		    	cloudState = CloudState.error;
	    		invalidateOptionsMenu();

		    }
		})
		{
	        @Override
	        protected Map<String, String> getParams()
	        {               
	            Map<String, String>  params = new HashMap<String, String>();  
	            params.put("register", did_sha);
	            params.put("device_type", "android");
	            return params;
	        }
        };
        MySingleton.getInstance(this).addToRequestQueue(sr);
		
	}
	
	/**
	 * Checks in two stages: first it compares the local last-change time with lastServerSyncTs to
	 * catch local edits, then it asks the server for its last sync time.
	 */
	public void checkSync()
	{
		String url = Preferences.baseUrl+"ajax/user.php?getLastSync";
		
		// for closure
		final long localTs = pref.getLastChange(this);
		
		// we enter checkSync either from activity creation, resume or when note list has been modified
		// the latter case is the one-and-only local change that should update server
		if (lastServerSyncTs == 0)
			lastServerSyncTs = localTs; // case "first" access, don't forbid to save
		// Example: lastServerSyncTs is 100 and localTs is 150, meaning a local edit since the last
		// sync, so the upload starts at once; the server query below is still sent.
		if (lastServerSyncTs != localTs)
		{
			cloudState = CloudState.syncing;
			invalidateOptionsMenu();
			uploadNotes();
		}
		
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,new Response.Listener<String>()
			{
			    @Override
			    public void onResponse(String response) {
			    	
			    	
			    	Long serverTs;
			    	
					try
					{
						// On a ParseException the response is ignored and cloudState stays as it
						// was.
						serverTs = Util.SQLtoTimestamp(response);
							    	
						// Example: with localTs 1000 and serverTs 1020 the gap is 20, so the state
						// becomes sync; with serverTs 1050 the gap is 50 and local is older, so
						// notes are downloaded.
						if (Math.abs(localTs - serverTs) > 30) // if more than 30s difference between local and server note modification time, notes need to be synced
						{
							if (localTs < serverTs)
							{
								Log.v("debug", "We need to fetch note from server");
								downloadNotes();
							}
							else
							{
								Log.v("debug", "We should upload note to server");
								uploadNotes();
							}
						}
						else
						{
							cloudState = CloudState.sync;
							invalidateOptionsMenu();
						}
					} catch (ParseException e)
					{
						e.printStackTrace();
					}
			    	
			   
			    }
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// TODO implement error handling for varying error subtypes..
					// session expired on server side: log in again
					if (error.networkResponse!=null && error.networkResponse.statusCode == 403 && MySingleton.getInstance(MainActivity.this).isLogged())
					{
						Log.v("debug", "MainActivity::checkSync() : onErrorResponse got 403, trying to log in again");
						MySingleton.getInstance(MainActivity.this).setLogged(false);
						login();
					}
				}
			});
		MySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}
	
	
	/**
	 * Replaces the whole local list with the server's array, then saves it and marks the state as
	 * sync.
	 */
	protected void downloadNotes()
	{
		cloudState = CloudState.syncing;
		invalidateOptionsMenu();
		
		String url = Preferences.baseUrl+"ajax/note.php?download";
		
		JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
		    @Override
		    public void onResponse(JSONArray ja) {
		            
		        	
		    	// Cleared before parsing. An element that fails to parse is skipped and the rest
		    	// are kept, so the list can come back shorter than the array.
		    	noteList.clear();
				for (int i=0; i < ja.length(); i++)
				{
					try {
						JSONObject jo = ja.getJSONObject(i);
						String type = jo.getString("type");
						String title = jo.getString("title");
						Note n;
						if (type.equals("checklist_note"))
						{
							n = new Note(Note.CHECKLIST_NOTE, title);
							JSONArray ja2 = jo.getJSONArray("content");
							for (int j=0; j < ja2.length(); j++)
							{
								JSONObject jo2 = ja2.getJSONObject(j);
								String content = jo2.getString("content");
								String checked = jo2.getString("checked");
								// The "checked" field is read as a string; only the exact text
								// "true" marks the element checked.
								ChecklistElement ce = new ChecklistElement(content,checked.equals("true"));
								n.contentChecklist.add(ce);
							}
						}
						else
						{
							n = new Note(Note.TEXT_NOTE, title);
							n.content = jo.getString("content");
						}
						
						noteList.add(n);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					
				}
				pref.saveNoteList(MainActivity.this, noteList);
				listAdapter.notifyDataSetChanged();
				
				cloudState = CloudState.sync;
				invalidateOptionsMenu();
				
				// Read after saving so that the next checkSync sees no local change and does not
				// upload the downloaded notes back.
				lastServerSyncTs = pref.getLastChange(MainActivity.this);
				
		        
		    }
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	// TODO implement error handling for varying error subtypes
		    	Log.v("debug", "MainActivity, network error : "+error.toString());
		    	cloudState = CloudState.error;
	    		invalidateOptionsMenu();
		    }
		});
		MySingleton.getInstance(this).addToRequestQueue(request);
	}

	/**
	 * Sends the whole note list and the local last-change date. On "ok" it records localTs as the
	 * synced time; any other reply is only logged and leaves cloudState at syncing.
	 */
	protected void uploadNotes()
	{
		String url = Preferences.baseUrl+"ajax/note.php";
		// Captured when the request is created; a later edit gives a newer last-change time, so
		// checkSync will still see a difference.
		final long localTs = pref.getLastChange(this);
		cloudState = CloudState.syncing;
		invalidateOptionsMenu();
		StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
		    	if (response.equals("ok"))
		    	{
		    		cloudState = CloudState.sync;
		    		invalidateOptionsMenu();
		    		lastServerSyncTs = localTs; // used in checkSync()
		    	}
		    	else
		    	{
		    		Log.v("debug", "MainActivity.uploadNotes() : error => "+response);
		    	}
		    	   
		     }
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	// TODO implement error handling for varying error subtypes
		    	Log.v("debug", "MainActivity, network error : "+error.toString());
		    	cloudState = CloudState.error;
		    	invalidateOptionsMenu();
		    }
		}){
	        @Override
	        protected Map<String, String> getParams()
	        {               
	            Map<String, String>  params = new HashMap<String, String>();  
	            // Volley calls getParams when it builds the body, so the list sent is noteList as
	            // it stands at send time.
	            params.put("upload", Util.noteListToJA(noteList).toString());
	            params.put("last_modification", Util.getDate(pref.getLastChange(MainActivity.this)));
	            return params;
	        }
        };
        MySingleton.getInstance(this).addToRequestQueue(sr);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.sync_status);
		// Both items are looked up with null checks, so the method still works if the menu lacks
		// one of them.
		if(null!=item)
			item.setIcon(getSyncStatusIcon());
		
		final MenuItem item_reordering = menu.findItem(R.id.reorder_notes);
		if(null!=item_reordering)
		{
			// dsController is null until displayNoteList has run.
			if (null!= dsController && dsController.isSortEnabled())
				item_reordering.setIcon(R.drawable.icon_reorder_green);
		}
		return true;
		
	}
	
	
	public int getSyncStatusIcon()
	{
		int i;
		switch (cloudState)
		{
		case connecting:
		case syncing:
			i = R.drawable.cloud_connecting;
			break;
		case sync:
			i = R.drawable.cloud_ok;
			break;
		case error:
		case offline:
			i = R.drawable.cloud_error;
			break;
		default:
			i = R.drawable.cloud;
		}
		return i;
		
	}
	
	public int getSyncStatusText()
	{
		// offline has no case of its own and keeps this initial value.
		int i = R.string.sync_status_offline;
		switch (cloudState)
		{
		case connecting:
			i = R.string.sync_status_connecting;
			break;
		case syncing:
			i = R.string.sync_status_syncing;
			break;
		case sync:
			i = R.string.sync_status_sync;
			break;
		case error:
			i = R.string.sync_status_error;
			break;
		}
		return i;
		
	}
	
	public boolean showSyncStatus(MenuItem item)
	{
		DialogFragment newFragment = new SyncStatusDialogFragment();
		newFragment.show(getFragmentManager(), "sync_status");
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A successful pairing registers the device if it is not logged in; if it is already
		// logged in, it downloads the notes.
		if (requestCode == PAIR_REQUEST)
	    {
			if (resultCode == RESULT_OK)
			{
				// not logged in yet: register this device
				if (!MySingleton.getInstance(this).isLogged())
					register();
				else // already logged, update notes
				{
					downloadNotes();
				}
			}
	    }
	}
	
	private void showTutorial()
	{
	    // Only the OK button marks the tutorial done; closing the dialog any other way shows it
	    // again on the next launch.
	    new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_info)
	        .setTitle(R.string.tutorial_dialog_title)
	        .setMessage(R.string.tutorial_dialog_content)
	        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	pref.setTutorialDone();
	            }

	        })
	        .show();
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Save the last server sync timestamp
		savedInstanceState.putLong("LAST_SERVER_SYNC_TS", lastServerSyncTs);
		
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
    }
	
	// Custom array adapter, shows a row per note with its title and type icon
	protected class MyNoteArrayAdapter extends ArrayAdapter<Note>
	{
		private final Context context;
		private final ArrayList<Note> noteList;

		public MyNoteArrayAdapter(Context context, ArrayList<Note> noteList)
		{
			// The same list is handed to ArrayAdapter, so ArrayAdapter's own operations and
			// this.noteList see one list.
			super(context, R.layout.note_row, noteList);
			this.context = context;
			this.noteList = noteList;
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call.
			View rowView = inflater.inflate(R.layout.note_row, parent, false);
			TextView tv_title = (TextView) rowView.findViewById(R.id.tv_title);
			
			
			
			ImageView imgType = (ImageView) rowView.findViewById(R.id.img_note_type);
			
			final Note note = noteList.get(position);
			tv_title.setText(note.title);
			
			
			// For an empty title, a text note shows its content with line breaks turned into
			// spaces, and a checklist shows its first element cut to 15 characters. Example: "Buy
			// milk and bread today" becomes "Buy milk and br".
			if(note.title.isEmpty())
			{
				if (note.noteType == Note.TEXT_NOTE && note.content!=null)
				{
					String text = note.content.replace("\n", " ");
					
					tv_title.setText(text);
				}
				else if(note.contentChecklist.size()>0)
				{
					String text = note.contentChecklist.get(0).content;
					tv_title.setText(text.substring(0, Math.min(15, text.length())));
				}
			}
			
			
			
			if (noteList.get(position).noteType == Note.TEXT_NOTE)
			{
				imgType.setImageResource(R.drawable.textnote);
			}
				
			else
			{
				imgType.setImageResource(R.drawable.checklist);
			}

			return rowView;
		}
	}
	
}

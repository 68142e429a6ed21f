/*
 * A serialized note that is either a checklist or a text note, chosen by noteType. The constructor
 * allocates only the content field that type uses, and getJSONObject writes type, title and
 * content keys.
 */
package fr.quavedor.titenote;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Note implements Serializable
{
	/**
	 * Notes serialized under a different value fail to deserialize.
	 */
	private static final long serialVersionUID = 3L;
	
	/**
	 * Saved notes hold these values, so they must not change.
	 */
	static final int CHECKLIST_NOTE = 0;
	static final int TEXT_NOTE = 1;
	
	public int noteType;
	public String title;
	
	public ArrayList<ChecklistElement> contentChecklist; // used if noteType == CHECKLIST_NOTE
	public String content; // used if noteType == TEXT_NOTE
	
	public Note(int noteType, String title)
	{
		this.noteType = noteType;
		this.title = title;
		
		// The other content field stays null.
		if (noteType == CHECKLIST_NOTE)
			contentChecklist = new ArrayList<ChecklistElement>();
		else
			content = new String();
	}
	
	public JSONObject getJSONObject()
	{
		JSONObject obj = new JSONObject();
		try {
			// Any type other than CHECKLIST_NOTE is written as "text_note".
			obj.put("type", (noteType==CHECKLIST_NOTE) ? "checklist_note" : "text_note");
			obj.put("title", title);
			if (noteType == CHECKLIST_NOTE)
				obj.put("content", Util.checkListToJA(contentChecklist));
			else
				obj.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
		
	}
}

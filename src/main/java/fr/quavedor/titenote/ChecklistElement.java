/*
 * Holds one checklist line, its text and whether it is ticked, and turns it into a JSON object
 * whose checked value is the string "true" or "false" rather than a JSON boolean; a JSONException
 * is only printed.
 */
package fr.quavedor.titenote;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistElement implements Serializable {

	private static final long serialVersionUID = 2L;

	public String content;
	public boolean checked;

	public ChecklistElement(String content,boolean checked){
		this.content = content;
		this.checked = checked;
	}

	public JSONObject getJSONObject(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("content",content);
			obj.put("checked",checked ? "true" : "false");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}

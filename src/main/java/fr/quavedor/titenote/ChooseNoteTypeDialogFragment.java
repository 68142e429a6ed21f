/*
 * Dialog offering two buttons, each asking the host MainActivity to create a note of one type,
 * checklist or text, through addNote, and then closing itself.
 */
package fr.quavedor.titenote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class ChooseNoteTypeDialogFragment extends DialogFragment {
 	
 	MainActivity activity;
 	
 	@Override
 	public void onAttach(Activity activity){
 		super.onAttach(activity);
 		// The host is cast once on attach; a host other than MainActivity throws
 		// ClassCastException here, and both buttons rely on this field being set before they are
 		// clicked.
 		this.activity = (MainActivity)activity;
 	}
 	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent view is given because the layout only becomes the AlertDialog's content
        // through setView.
        View dialogView = inflater.inflate(R.layout.dialog_choose_note_type,null);
        builder.setView(dialogView);
        
        Button b_checklist = (Button)dialogView.findViewById(R.id.b_checklist);
		b_checklist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.addNote(Note.CHECKLIST_NOTE);
				dismiss();
			}
		});
		
		Button b_textnote = (Button)dialogView.findViewById(R.id.b_textnote);
		b_textnote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.addNote(Note.TEXT_NOTE);
				dismiss();
			}
		});
        
	    return builder.create();
    }
    
    
}

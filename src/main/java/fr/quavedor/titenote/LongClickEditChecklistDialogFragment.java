/*
 * Two-button dialog shown on a long click in the checklist editor: it reads the row position from
 * the POSITION argument, hands it to the host's editItem or deleteItem, then closes.
 */
package fr.quavedor.titenote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class LongClickEditChecklistDialogFragment extends DialogFragment {
	
	EditChecklistActivity activity;
	protected int position;

	@Override
 	public void onAttach(Activity activity){
 		super.onAttach(activity);
 		// The cast requires the host to be EditChecklistActivity; any other host throws
 		// ClassCastException here.
 		this.activity = (EditChecklistActivity)activity;
 	}
 	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        Bundle bundle = getArguments();
        // Without arguments the error is only logged and position keeps its default of 0, so the
        // buttons then act on the first item.
        if(bundle == null)
        	Log.v("debug","LongClickEditChecklistDialogFragment.oncreateDialog() => empty bundle error");
        else
        	position = bundle.getInt("POSITION");
        
        // No parent view is given because the layout only becomes the AlertDialog's content
        // through setView.
        View dialogView = inflater.inflate(R.layout.popup_long_click_edit_checklist,null);
        builder.setView(dialogView);
        
        Button b_edit = (Button)dialogView.findViewById(R.id.b_plcec_edit);
		b_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Edit the item
				activity.editItem(position);
				dismiss();
			}
		});
        
		Button b_delete = (Button)dialogView.findViewById(R.id.b_plcec_delete);
		b_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Delete the item
				activity.deleteItem(position);
				dismiss();
			}
		});
        
	    return builder.create();
    }
}

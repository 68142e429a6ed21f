package fr.quavedor.titenote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class SyncStatusDialogFragment extends DialogFragment {

    /**
     * Set in onAttach. The cast there throws ClassCastException if this fragment is attached to
     * any activity other than MainActivity.
     */
    MainActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // get reference to the activity
        this.activity = (MainActivity) activity;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Null root is acceptable here because the AlertDialog provides the parent container for
        // the view.
        View dialogView = inflater.inflate(R.layout.popup_sync_status, null);

        builder.setView(dialogView);

        // customize dialog with proper icon
        ImageView img = (ImageView) dialogView.findViewById(R.id.img_pss);
        // Icon and text are read once when the dialog is built. They do not refresh while it is
        // open.
        img.setImageResource(activity.getSyncStatusIcon());

        // customize dialog with proper information
        TextView txt = (TextView) dialogView.findViewById(R.id.tv_pss_status);
        txt.setText(activity.getSyncStatusText());

        // add a button listener so the user can force a sync if needed
        Button b_force_sync = (Button) dialogView.findViewById(R.id.b_pss_force_sync);
        b_force_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sync is started on the activity before the dialog closes, so it continues
                // after dismissal.
                activity.downloadNotes();
                dismiss();
            }
        });

        // add a button listener so the device could be paired or unpaired with other devices
        Button b_pair = (Button) dialogView.findViewById(R.id.b_pss_pair);
        b_pair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PairActivity.class);
                // Started from the activity, not the fragment, so the result (PAIR_REQUEST)
                // arrives in the activity's onActivityResult even though this dialog is dismissed
                // right after.
                activity.startActivityForResult(intent, MainActivity.PAIR_REQUEST);
                dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}

/*
 * Builds and fills the substitutes bench dialog through one shared, lazily created instance.
 * create builds the dialog and keeps its ListView in a field. prepare then fills that ListView
 * with a new adapter over the players list from the arguments, so create must have run before
 * prepare.
 */
package dk.tallazo.soccer.general.lineup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ListView;

import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.DialogFactory;

import java.util.List;

public class SubsBenchDialogFactory implements DialogFactory {

    private static DialogFactory instance = null;
    private SubsBenchPlayersListAdapter mListAdapter;
    private ListView mListView;

    private SubsBenchDialogFactory() {
    }

    /**
     * Not synchronized, so the instance is created only once only when this is called from one
     * thread.
     */
    public static DialogFactory getDialogFactory() {
        if (instance == null) {
            instance = new SubsBenchDialogFactory();
        }
        return instance;
    }

    @Override
    public void prepare(final Activity caller, Dialog dialog, Bundle args) {
        // args must hold a List of players under the key players.
        List<PlayerWithItsIncidents> subsList = (List<PlayerWithItsIncidents>) args.getSerializable("players");

        mListAdapter = new SubsBenchPlayersListAdapter(caller, subsList);
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public Dialog create(final Activity caller, int id, Bundle args) {
        Dialog dialog = new Dialog(caller);
        // Window features must be requested before setContentView, which is why this comes first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lineup_subs_popup);
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.sub_list_frame);

        mListView = (ListView) dialog.findViewById(android.R.id.list);

        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return dialog;
    }
}

/*
 * Fills the list with three fixed rows and turns a tap into an activity start. The first two rows
 * open screens on top of the host. The third opens the clone screen with an origin extra and then
 * finishes the host.
 */
package com.zenlalio.coolshare.slide;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.cloneit.CloneitActivity;
import com.zenlalio.coolshare.settings.AboutCoolShare;
import com.zenlalio.coolshare.settings.Settings;

/**
 * The side menu behind MainActivity and CloneitActivity: settings, about and phone clone.
 */
public class SampleListFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The row order matches the positions in onListItemClick.
        String[] rows = new String[] { getString(R.string.settings),
                getString(R.string.about_coolshare), getString(R.string.phone_clone) };
        // getActivity is attached at this point because onActivityCreated runs after the fragment
        // joins its activity.
        setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.side_menu_row, rows));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent;
        // Any position other than 0 or 1 falls through to the clone screen, so a new row needs its
        // own branch here.
        if (position == 0) {
            intent = new Intent(getActivity(), Settings.class);
        } else if (position == 1) {
            intent = new Intent(getActivity(), AboutCoolShare.class);
        } else {
            // The receiving side of the clone waits for this origin.
            intent = new Intent(getActivity(), CloneitActivity.class);
            intent.putExtra(CloneitActivity.FROM_WHICH_ACTIVITY, "CloneitActivity");
        }
        startActivity(intent);
        // The host closes only after startActivity has been called; the first two rows leave it on
        // the back stack to return to.
        if (position == 2) {
            // CloneitActivity is a top-level screen: the one behind it would take the clone's broadcasts too
            getActivity().finish();
        }
    }
}

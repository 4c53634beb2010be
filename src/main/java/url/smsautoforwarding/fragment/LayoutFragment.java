/*
 * Inflates whatever layout resource id it was built with. newInstance stores the id in the
 * fragment's arguments, and onCreateView reads it back from there, so the choice of layout
 * survives when the system recreates the fragment.
 */
package url.smsautoforwarding.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutFragment extends Fragment {

    public static LayoutFragment newInstance(int layoutId) {
        LayoutFragment frag = new LayoutFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", layoutId);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments().getInt("layoutId", -1);
        return inflater.inflate(layoutId, container, false);
    }
}

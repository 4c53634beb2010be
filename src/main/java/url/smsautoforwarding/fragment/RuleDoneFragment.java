/*
 * Shows a confirmation screen after a rule is saved, with one button that opens the rules list.
 * initPreferences takes the hosting activity as context and opens the shared preferences. The
 * click listener relies on that context, since it casts it to MainActivity to set the action bar
 * title. The button replaces the container's fragment and adds the transaction to the back stack,
 * so Back returns to this screen.
 */
package url.smsautoforwarding.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import url.smsautoforwarding.MainActivity;
import url.smsautoforwarding.R;
import url.smsautoforwarding.util.SharedPrefs;

public class RuleDoneFragment extends Fragment {
    Button viewAllRulesButton;
    Context context;
    private SharedPrefs preferences;

    private void initPreferences(View view) {
        context = getActivity();
        preferences = new SharedPrefs(context, "SMSFORWARD_SP");
        preferences.init();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.rule_done, null);
        try {
            initPreferences(view);
            viewAllRulesButton = (Button) view.findViewById(R.id.viewallrules);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If setup threw before the button was found, this line throws, because the catch above
        // does not stop the method.
        viewAllRulesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                RulesListFragment rulesListFragment = new RulesListFragment();
                fragmentTransaction.replace(R.id.container, rulesListFragment).addToBackStack("");
                fragmentTransaction.commit();
                ((MainActivity) context).getSupportActionBar().setTitle("View Rule");
            }
        });


        return view;
    }
}

/*
 * Builds the settings screen: shows today's weekday and date, makes sure an SMSAutoForwarding
 * folder exists on external storage, and wires each row to where it leads. The SIM and profile
 * rows start their activities with a "From" extra set to "Setting", the log link opens
 * LogActivity, help swaps IntroFragment into the main container, and the upgrade row either
 * records the lifetime license or starts the in-app purchase. onResume retitles the action bar and
 * gives the upgrade row its upgraded look once a purchase is found.
 */
package url.smsautoforwarding.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import url.smsautoforwarding.LogActivity;
import url.smsautoforwarding.MainActivity;
import url.smsautoforwarding.ProfileActivity;
import url.smsautoforwarding.R;
import url.smsautoforwarding.SimIDSettingActivity;
import url.smsautoforwarding.purchase.InAppBilling;
import url.smsautoforwarding.purchase.LicenseState;
import url.smsautoforwarding.purchase.LicenseType;
import url.smsautoforwarding.util.AppUtils;
import url.smsautoforwarding.util.SharedPrefs;

public class SettingFragment extends Fragment {

    Context context;

    TextView dateText,logText;
    RelativeLayout simSettingsLayout,profileLayout,helpLayout,upgradeLayout;
    private SharedPrefs prefs;
    ImageView upgradeImage;
    TextView upgradeText;
    /**
     * Adds the swap to the back stack so Back returns to settings; the cast means the host must be
     * MainActivity.
     */
    private void showFragment(FragmentTransaction transaction, Fragment fragment, String title){
        transaction.replace(R.id.container, fragment).addToBackStack("");
        transaction.commit();
        ((MainActivity)context).getSupportActionBar().setTitle(title);
    }
    private void initViews(View view) {
        context = getActivity();
        prefs = new SharedPrefs(context,"SMSFORWARD_SP");
        prefs.init();
        dateText = (TextView) view.findViewById(R.id.dateTv);
        logText = (TextView) view.findViewById(R.id.logTv);
        simSettingsLayout = (RelativeLayout) view.findViewById(R.id.simSettings);
        profileLayout = (RelativeLayout) view.findViewById(R.id.profileRel);
        helpLayout = (RelativeLayout) view.findViewById(R.id.helpPage);
        upgradeLayout = (RelativeLayout) view.findViewById(R.id.upgradeRelative);
        upgradeImage = (ImageView) view.findViewById(R.id.upgradeImg);
        upgradeText = (TextView) view.findViewById(R.id.upgradeTxt);
        // The underline flag is ORed in so the other paint flags on the log text are kept.
        logText.setPaintFlags(logText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment,null);
        try {
            initViews(view);
            // The date is formatted and parsed back only to get a Date for the weekday; "EEEE"
            // gives the full day name in the default locale, shown before the day, short month and
            // year.
            String currentDateTimeString = AppUtils.getCurrentDate("dd/MM/yyyy");
            Date dateObject = new SimpleDateFormat("dd/MM/yyyy").parse(currentDateTimeString);
            String mDayOfWeek = new SimpleDateFormat("EEEE").format(dateObject);
            dateText.setText(mDayOfWeek + ", " + AppUtils.getCurrentDate("dd MMM yyyy"));
            // mkdirs also creates missing parent folders; a failure here, or in the date parsing
            // above, is only printed by the catch below.
            File dir = new File(Environment.getExternalStorageDirectory() + "/SMSAutoForwarding");
            if(!dir.exists()) {
                dir.mkdirs();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        simSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SimIDSettingActivity.class);
                // The "From" extra tells the started activity it was opened from settings.
                intent.putExtra("From","Setting");
                startActivity(intent);
            }
        });
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),ProfileActivity.class);
                intent.putExtra("From","Setting");
                startActivity(intent);
            }
        });
        logText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(getActivity(),LogActivity.class);
                startActivity(intent);
            }
        });
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment fragment = new IntroFragment();
                showFragment(transaction,fragment,"How to use");
            }
        });
        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a purchase is already recorded, LicenseState saves the lifetime type
                // together with the type it currently loads; otherwise the purchase flow for
                // product "nolimit_lifetime" starts, with the context cast to MainActivity.
                if(InAppBilling.checkPurchased(context,prefs))
                    LicenseState.saveType(context, LicenseState.loadType(context), LicenseType.NOLIMIT_LIFETIME);
                else{
                    InAppBilling.getInstance(context).launchPurchase("nolimit_lifetime", (MainActivity) context);
                }

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)context).getSupportActionBar().setTitle("Settings");
        prefs.getBoolean("NOLIMIT_PURCHASED", false);
        LicenseState.loadType(context);
        // There is no else branch: without a purchase the row keeps the image and text from the
        // layout.
        if(InAppBilling.checkPurchased(context,prefs)){
            upgradeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_upgrade));
            upgradeText.setText("You have Upgraded Already.");
        }
    }
}

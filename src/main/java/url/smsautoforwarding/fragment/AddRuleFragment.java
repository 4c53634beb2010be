/*
 * Builds the screen for creating one SMS forwarding rule and saves the result as a Rule row
 * through an OrmLite DAO. The user fills in a sender (typed, picked from contacts, or the word
 * ANY), a body filter text, one or more forward-to rows, and at least one SIM checkbox built from
 * SIM details stored in shared preferences. Pressing submit runs validateInputs and then saveRule,
 * which reads and clears the form, rejects duplicate targets and moves on to RuleDoneFragment.
 * Contact picks come back through onActivityResult, which fills either the sender field or the
 * forward row recorded in pickedIndex.
 */
package url.smsautoforwarding.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import url.smsautoforwarding.MainActivity;
import url.smsautoforwarding.R;
import url.smsautoforwarding.data.DatabaseHelper;
import url.smsautoforwarding.data.Rule;
import url.smsautoforwarding.purchase.InAppBilling;
import url.smsautoforwarding.util.AppUtils;
import url.smsautoforwarding.util.PhoneNumberUtils;
import url.smsautoforwarding.util.SharedPrefs;

/**
 * Fragment that owns the add-rule form, its dynamic forward-to and SIM rows, and a database helper
 * it must release in onDestroy.
 */
public class AddRuleFragment extends Fragment {


    EditText senderEditText;
    EditText havingTextEditText;
    ImageView receivedFromIcon;
    TextView anyMobileLabel;
    TextView anyTextLabel;
    ScrollView scrollView;
    LinearLayout forwardToContainer;
    LinearLayout simCardContainer;
    Button submitButton;
    Context context;
    /**
     * Index of the newest forward-to row; it starts at 0 for the first row, rises when a row is
     * added and falls when one is removed, so it stays one less than the row count.
     */
    int personCount = 0;
    /**
     * Forward-to row whose contact icon was tapped last, kept so onActivityResult for request 222
     * knows which row to fill; -1 until any icon is tapped.
     */
    public int pickedIndex = -1;
    int lastEditedIndex = -1;
    ImageView anyTextQuestionIcon;
    ImageView anyMobileQuestionIcon;
    /**
     * Written into the saved rule as the text "true" or "false"; nothing in this class changes it
     * from true.
     */
    boolean enabled = true;


    /**
     * Obtained lazily from OpenHelperManager and released in onDestroy, so each getHelper call
     * here is matched by one releaseHelper.
     */
    private DatabaseHelper databaseHelper = null;
    private SharedPrefs prefs;

    /**
     * Replaces the container content and adds the change to the back stack so Back returns to this
     * form; the cast requires the host activity to be MainActivity.
     */
    private void showFragment(FragmentTransaction transaction, Fragment fragment, String tag){
        transaction
                .replace(R.id.container, fragment)
                .addToBackStack("");
        transaction.commit();

        ((MainActivity)context).getSupportActionBar().setTitle(tag);
    }

    /**
     * Fills the sender field with a picked number, appending the contact name as "number |( name
     * )", e.g. "12345 |( Ann )"; normalizeNumber later strips the name part again.
     */
    private void fillSender(String name, String number){

        if(!number.isEmpty()){
            if(!name.isEmpty())
                number=number+" |( "+name+" )";
            senderEditText.setText(number);
            // Moves the cursor on to the body text field once a sender is set.
            havingTextEditText.requestFocus();
        }
        else{
            AppUtils.showSnackbar(scrollView,"Number is Not Valid, Please Choose Another Number " + "or Select ANY.");
        }

    }


    /**
     * Keeps the helper to one OpenHelperManager reference per fragment even though initViews and
     * saveRule both call this.
     */
    private void initDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
    }


    private void hideKeyboard(){
        // getCurrentFocus can be null when no view has focus, in which case there is no window
        // token to hide and nothing is done.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Reads the form, builds a Rule and stores it; it assumes validateInputs has already passed,
     * since it does no field checks of its own.
     */
    private void saveRule(){


            String recievedFrom = normalizeNumber(senderEditText.getText().toString().trim());
            String havingText = havingTextEditText.getText().toString().trim();
            // Timestamp text stored on the rule, produced by AppUtils with this pattern.
            String date = AppUtils.getCurrentDate("dd-MMM-yyy HH:mm:ss");
            // This call also unchecks every SIM checkbox as it reads them.
            String selectedSims = getSelectedSimIccs();
                // Turns the list's text form into a plain comma list, e.g. "[89a, 89b]" becomes
                // "89a,89b".
                selectedSims = selectedSims.replace("[","").replace("]","").replace(", ",",");

        try {
            // Builds the "; " separated target list and empties every forward-to field as a side
            // effect.
            String people =   collectForwardNumbers("");

            if (hasNoDuplicates(people)) {
                Rule rule = new Rule();
                rule.simIccId = selectedSims;
                rule.sender = recievedFrom;
                rule.smsBody = havingText;
                rule.forwardTo = people;
                rule.dateTime = date;
                // Stored as a string, so the column holds "true" or "false" rather than a boolean.
                rule.active = enabled+"";
                rule.deleted = false;

                try {
                    initDatabaseHelper();
                    Dao<Rule, String> ruleDao = databaseHelper.getRuleDao();
                    // On failure the method returns before the keyboard is hidden or the form
                    // cleared, leaving only the toast.
                    ruleDao.create(rule);


                } catch (SQLException e) {
                    e.printStackTrace();
                    AppUtils.showToast(context, "Rule could not be saved. Please try again.");
                    return;
                }
                hideKeyboard();
                clearInputs();

                // The action bar title becomes the rule_added string once the done screen is
                // shown.
                showFragment(getActivity().getSupportFragmentManager().beginTransaction(),new RuleDoneFragment(), getString(R.string.rule_added));

            } else {
                AppUtils.showToast(context, getString(R.string.duplicate_forwardto));
            }

        }catch (Exception e){e.printStackTrace();}

    }


    private void clearInputs(){
        senderEditText.setText("");
        havingTextEditText.setText("");

    }


    /**
     * Checks the form in order and stops at the first problem with a toast (and an inline error
     * where one field is at fault); returns true only when every check passes.
     */
    private boolean validateInputs(){
        if(senderEditText.getText().toString().trim().isEmpty()){
            senderEditText.requestFocus();
            senderEditText.setError("Please Enter Sender ID or Mobile Number");
            AppUtils.showToast(context,"Please Enter Sender ID or Mobile Number");
            return false;
        }
        if(havingTextEditText.getText().toString().trim().isEmpty()){
            havingTextEditText.requestFocus();
            havingTextEditText.setError("Please Enter Having Text");
            AppUtils.showToast(context,"Please Enter Having Text");
            return false;
        }

        // Once five rules exist, a sixth is only allowed after the in-app purchase check succeeds.
        if(AppUtils.getRuleCount(context)>=5&&
                !InAppBilling.checkPurchased(context,prefs)){
            AppUtils.showDialog(context, "", getString(R.string.max5rule_validation_msg2));
            return false;
        }


        String recievedFrom = senderEditText.getText().toString().trim();
            recievedFrom = normalizeNumber(recievedFrom);
            // When a saved SIM number is missing, the default is the key text itself, so the
            // contains checks below compare against that text.
            String fSim = prefs.getString("FIRST_SIM_MOBILENUMBER","FIRST_SIM_MOBILENUMBER");
            String sSim = prefs.getString("SECOND_SIM_MOBILENUMBER","SECOND_SIM_MOBILENUMBER");


            int max = forwardToContainer.getChildCount();
            // Each forward-to row must be non-empty, must not contain either saved SIM number, and
            // must differ from the sender after both pass through normalizeNumber.
            for(int loop =0;loop<max;loop++){

                View view = forwardToContainer.getChildAt(loop);
                EditText editText = (EditText)view.findViewById(R.id.forwardto_personET);

                String people =   editText.getText().toString().trim();


                    if (people.isEmpty()) {
                        editText.setError("Please Select or Enter Number.");
                        showKeyboard(editText);
                        AppUtils.showToast(context, "Please Select or Enter Number.");
                        return false;
                    }

                             // A substring check, so "+9112345" is rejected when the saved first
                             // SIM number is "12345".
                             if(!fSim.isEmpty()&&people.contains(fSim)){
                                AppUtils.showToast(context,"Please Select Another Number Apart From FIRST SAVED SIM NUMBER");
                                return false;
                            }

                            if(!sSim.isEmpty()&&people.contains(sSim)){
                                AppUtils.showToast(context,"Please Select Another Number Apart From SECOND SAVED SIM NUMBER");
                                return false;
                            }


                            // Case is ignored so that ANY typed in either case still counts as the
                            // same sender.
                            if(normalizeNumber(people).equalsIgnoreCase(recievedFrom)){
                                AppUtils.showToast(context, "Received From & Forward To Should not be the same number or Sender ID.");
                                return false;
                            }
            }


            boolean isSimNumSelected=false;
            int loopCount = simCardContainer.getChildCount();

            // Scans every SIM row; one checked box is enough to pass.
            for(int loop=0;loop<loopCount;loop++){
                View row = simCardContainer.getChildAt(loop);

                CheckBox checkBox = (CheckBox) row.findViewById(R.id.sim1Cb);
                if(checkBox.isChecked())
                     isSimNumSelected = true;
            }


            if(!isSimNumSelected){
                AppUtils.showToast(context,"Please Select At least 1 SIM Number");
                return false;
            }


        return true;
    }



    /**
     * Splits the collected list on "; " and compares the parts case-insensitively through
     * upper-cased map keys, e.g. "123; 456; 123" returns false on the third part while "123; 456"
     * returns true.
     */
    private boolean hasNoDuplicates(String people){
        String[] numbers = people.split("; ");
        Map<String, String> map = new HashMap<>();

        for(int n=0;n<numbers.length;n++){

            String key = numbers[n].toUpperCase();

            if(map.get(key)!=null){
                System.out.println("Duplicated/Repeated word:"+key);
                return false;}
            map.put(key, key);
        }


        return true;
    }


    /**
     * Rebuilds the SIM checkbox list from the JSON array stored under SIM_DETAILS, adding nothing
     * when that value is empty.
     */
    private void loadSimCards(){
        String simDetails = prefs.getString("SIM_DETAILS","");
        if(!simDetails.isEmpty()){
            try{
                JSONArray simInfoArray = new JSONArray(simDetails);
                // Existing rows are cleared first so reloading does not duplicate checkboxes.
                simCardContainer.removeAllViews();
                for(int loop=0;loop<simInfoArray.length();loop++){
                    JSONObject simInfo = simInfoArray.optJSONObject(loop);
                    // Entries lacking an ICC or a mobile number get no checkbox, so they cannot be
                    // chosen for a rule.
                    if(!simInfo.optString("SIM_ICC_NUMBER").isEmpty()&&!simInfo.optString("SIM_MOBILE_NUMBER").isEmpty()) {

                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.single_checkbox_layout, null);
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.sim1Cb);
                        // Slot numbers are zero-based in the stored data, so slot "0" shows as
                        // "SIM 1 (number)"; a slot that is not an integer throws and ends the loop
                        // through the catch below, skipping the remaining entries.
                        checkBox.setText("SIM " + (Integer.parseInt(simInfo.optString("SIM_SLOT_NUMBER")) + 1) + " " + "("+simInfo.optString("SIM_MOBILE_NUMBER")+")");

                        // The ICC is kept in the tag so getSelectedSimIccs can read it back from a
                        // checked box.
                        checkBox.setTag(simInfo.optString("SIM_ICC_NUMBER"));
                        simCardContainer.addView(view);
                    }
                }

            }
            catch(Exception e){e.printStackTrace();}
        }
    }

    /**
     * Returns the ICC tags of the checked boxes in the list's bracketed text form, e.g. "[89a,
     * 89b]", or "[]" when none are checked, and unchecks each box while reading it.
     */
    private String getSelectedSimIccs(){

        int loopCount = simCardContainer.getChildCount();
        ArrayList<String> selectedIccs = new ArrayList<String>();

        for(int loop=0;loop<loopCount;loop++){
            View row = simCardContainer.getChildAt(loop);

            CheckBox checkBox = (CheckBox) row.findViewById(R.id.sim1Cb);
            if(checkBox.isChecked()) {
                selectedIccs.add(checkBox.getTag().toString().trim());
            }
            checkBox.setChecked(false);

        }

        return selectedIccs.toString();
    }


    /**
     * Returns true only if all seven storage, contacts, SMS and phone-state permissions listed
     * here are granted.
     */
    private  boolean hasPermissions(){

        int writeStoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readContactsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        int readSmsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS);
        int receiveSmsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS);
        int sendSmsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS);
        int phoneStatePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        int readStoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED || readContactsPermission != PackageManager.PERMISSION_GRANTED
                || readSmsPermission != PackageManager.PERMISSION_GRANTED || receiveSmsPermission != PackageManager.PERMISSION_GRANTED ||
                sendSmsPermission != PackageManager.PERMISSION_GRANTED || phoneStatePermission != PackageManager.PERMISSION_GRANTED ||
                readStoragePermission != PackageManager.PERMISSION_GRANTED
                ) {
            return false;
        }

        return true;
    }


    /**
     * Asks for the same seven permissions that hasPermissions checks, with request code 200.
     */
    private void requestPermissions(){
        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        ActivityCompat.requestPermissions(
                getActivity(), PERMISSIONS,200
        );

    }


    /**
     * Writes a picked contact number into the forward-to row at pickedIndex, in the same "number
     * |( name )" form as the sender field; pickedIndex must point at an existing row.
     */
    private void fillForwardTo(String name, String number){

        if(!number.isEmpty()){
        View view = forwardToContainer.getChildAt(pickedIndex);
        EditText editText = (EditText)view.findViewById(R.id.forwardto_personET);
            if(!name.isEmpty())
            number=number+" |( "+name+" )";
        editText.setText(number);
        lastEditedIndex = pickedIndex;

        }
        else{
            AppUtils.showSnackbar(scrollView,"Number is Not Valid, Please Type Number.");
        }
    }



    /**
     * Appends each row's number to the given prefix, joined by "; " with no trailing separator;
     * for "number |( name )" text only the number part is kept with all spaces removed, e.g. rows
     * "98765 43210 |( Ann )" and "12345" give "9876543210; 12345".
     */
    private String collectForwardNumbers(String people){
        int rowCount = forwardToContainer.getChildCount();
        for(int loop=0;loop<rowCount;loop++){

            View view = forwardToContainer.getChildAt(loop);
            EditText editText = (EditText)view.findViewById(R.id.forwardto_personET);

            String numberValue = editText.getText().toString().trim();


            if(numberValue.contains("|")){
                String[] peopleArray = numberValue.split("\\|");
                // The last row gets no separator, so the result never ends with "; ".
                if(loop==rowCount-1){
                    people = people+  peopleArray[0].trim().replaceAll(" ", "");
                }
                else{
                    people = people+peopleArray[0].trim().replaceAll(" ", "")+"; ";
                }
            }
            else{
                if(loop==rowCount-1){
                    people = people+  numberValue.trim();
                }
                else{
                    people = people+numberValue.trim()+"; ";
                }
            }

            // Every field is emptied as it is read, so a second call returns only the prefix
            // passed in.
            editText.setText("");

        }

        return people;

    }


    /**
     * Sets up the context, preferences and database helper, looks up the form views and adds the
     * first forward-to row; onCreateView depends on these fields being set before it wires
     * listeners.
     */
    private void initViews(View view){
        context = getActivity();
        prefs= new SharedPrefs(context,"SMSFORWARD_SP");
        prefs.init();
        initDatabaseHelper();

        context=getActivity();

        senderEditText = (EditText)view.findViewById(R.id.recievedfromEt);
        havingTextEditText = (EditText)view.findViewById(R.id.havingTextEt);

        receivedFromIcon = (ImageView)view.findViewById(R.id.ic_receivedfrom);
        anyMobileLabel = (TextView) view.findViewById(R.id.anyMobileTv);
        anyTextLabel = (TextView) view.findViewById(R.id.anyTextTv);
        scrollView=(ScrollView)view.findViewById(R.id.scrollview);
        forwardToContainer=(LinearLayout)view.findViewById(R.id.forwadto);
        simCardContainer=(LinearLayout)view.findViewById(R.id.addSimCardLinear);
        submitButton=(Button)view.findViewById(R.id.submit);
        anyTextQuestionIcon=(ImageView)view.findViewById(R.id.anytext_question);
        anyMobileQuestionIcon=(ImageView)view.findViewById(R.id.anymobile_question);
        prefs = new SharedPrefs(context,"SMSFORWARD_SP");
        prefs.init();
        // With personCount still 0, this first row is created with its remove control hidden.
        addForwardRow(personCount);
        // Underlining marks the ANY labels as tappable text.
        anyMobileLabel.setPaintFlags(anyMobileLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        anyTextLabel.setPaintFlags(anyTextLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Adds a new forward-to row, but for an index of 0 or more only when the row at that index is
     * non-empty; a negative index skips the check.
     */
    private void addRowIfFilled(int row){
        if(row>-1){
            if(validateRow(row)){
                // The count is raised before addForwardRow so the new row's tags carry the new
                // index.
                personCount =personCount+1;
                addForwardRow(row);
            }
        }
        else{
            personCount =personCount+1;
            addForwardRow(row);
        }

    }


    /**
     * Looks up the first contact whose display name matches exactly and counts its distinct phone
     * numbers; returns 0 when no contact matches or when the lookup fails, showing a toast on
     * failure.
     */
    private int countContactNumbers(String name){

        ArrayList<String> set = new ArrayList<String>();
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor phone = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                    "DISPLAY_NAME = ?", new String[]{name}, null);

            if (phone.moveToNext()) {
                String id = phone.getString(phone.getColumnIndex(ContactsContract.Contacts._ID));
                String s;
                // Second query lists every phone row belonging to that contact id.
                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

                while (phones.moveToNext()) {


                    s=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Duplicate numbers stored more than once for the same contact are counted
                    // once.
                    if(!set.contains(s)){
                        set.add(s);
                    }
                }
                phones.close();
            }
            phone.close();
            return set.size();
        }catch (SecurityException e){
            e.printStackTrace();
            AppUtils.showToast(context,"You need to allow access to the permissions.");
        }catch (Exception e){
            e.printStackTrace();
            AppUtils.showToast(context,"Something wrong to get number!! Please enter manually.");
        }

       return 0;
    }


    /**
     * Same lookup as countContactNumbers but returns the distinct numbers themselves, in the order
     * the provider returns them, and does not catch failures.
     */
    private ArrayList<String> getContactNumbers(String name){
        ArrayList<String> set = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor phone = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                "DISPLAY_NAME = ?", new String[]{name}, null);

        if (phone.moveToNext()) {
            String id = phone.getString(phone.getColumnIndex(ContactsContract.Contacts._ID));
            String s;
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
            while (phones.moveToNext()) {

                s=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if(!set.contains(s)){
                    set.add(s);
                }


                switch (phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {

                }
            }
            phones.close();
        }
        phone.close();
       return set;
    }


    /**
     * Same lookup again, but keeps overwriting the result, so it returns the number from the last
     * phone row read, or an empty string when the contact has none.
     */
    private String getFirstContactNumber(String name){
        ArrayList<String> set = new ArrayList<>();
        String result="";
        ContentResolver cr = context.getContentResolver();
        Cursor phone = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                "DISPLAY_NAME = ?", new String[]{name}, null);

        if (phone.moveToNext()) {
            String id = phone.getString(phone.getColumnIndex(ContactsContract.Contacts._ID));
            String s;
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
            while (phones.moveToNext()) {

                s=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                result = s;

                if(!set.contains(s)){
                    set.add(s);
                }

                switch (phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {

                }
            }
            phones.close();
        }
        phone.close();
        return result;
    }


    /**
     * Runs PhoneNumberUtils.normalize only when PhoneNumberUtils.isValid rejects the input;
     * otherwise the input is returned unchanged.
     */
    private String formatNumber(String number ){
        String result = number;


            if(!PhoneNumberUtils.isValid(number))
           result = PhoneNumberUtils.normalize(number);
            return result;



    }


    // For "number |( name )" entries, keeps only the number part, formatted
    private String normalizeNumber(String number){
        // Input without "|" (typed numbers, ANY, sender ids) is returned exactly as given.
        String result = number;
        if(number.contains("|")){
            number = number.split("\\|")[0];
            number = formatNumber(number.trim());
            result = number;
        }
        return result;
    }



    /**
     * Returns false, focuses the field and shows a toast when the row at the index has empty text;
     * unlike validateInputs it does not trim, so spaces count as filled.
     */
    private boolean validateRow(int index){
        boolean result = true;
        View view = forwardToContainer.getChildAt(index);
        EditText editText = (EditText)view.findViewById(R.id.forwardto_personET);
        if(editText.getText().toString().isEmpty()){
            editText.requestFocus();
            showKeyboard(editText);
            Toast.makeText(getActivity(),"Please Enter Mobile Number or Choose Contact Number", Toast.LENGTH_LONG).show();
            result=false;
        }

        return result;
    }


    /**
     * Inflates one forward-to row, tags its text field and contact icon with the current
     * personCount so handlers can find its index, wires its three controls and appends it.
     */
    private void addForwardRow(int rowId){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.add_forwardperson, null);
        final EditText text = (EditText)view.findViewById(R.id.forwardto_personET);
        final ImageView contactsIcon = (ImageView) view.findViewById(R.id.ic_contacts);
        final TextView removeIcon = (TextView) view.findViewById(R.id.ic_remove);
        final TextView addRow = (TextView) view.findViewById(R.id.plusTv);
        if(personCount ==0){
            removeIcon.setVisibility(View.GONE);
        }

        text.setTag(String.valueOf(personCount));
        contactsIcon.setTag(String.valueOf(personCount));
        contactsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers this row's index so the contact result can be written back into it.
                pickedIndex = Integer.parseInt(String.valueOf(contactsIcon.getTag()));
                final Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                // Request code 222 routes the pick result to fillForwardTo.
                startActivityForResult(contactPickerIntent, 222);
            }
        });
        addRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Additional forward-to rows need the in-app purchase; otherwise a dialog explains
                // the limit.
                if(InAppBilling.checkPurchased(context,prefs)){
                // Passes the newest row index, so the last row must be filled before another is
                // added.
                addRowIfFilled(personCount);
            }
            else{
                AppUtils.showDialog(context, "", context.getResources().getString(R.string.forwardto_messg));
            }

            }
        });


        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetKeyboard();
                String position = String.valueOf(text.getTag());
                // Removes the child whose index is stored in this row's tag, which after
                // renumbering is this row's own position.
                forwardToContainer.removeView(forwardToContainer.getChildAt(Integer.parseInt(position)));
                forwardToContainer.invalidate();

                int rowCount = forwardToContainer.getChildCount();

                // Tags are renumbered after a removal so they keep matching child positions for
                // later removals and contact picks.
                for(int loop=0;loop<rowCount;loop++){
                    View view = forwardToContainer.getChildAt(loop);
                    EditText editText = (EditText)view.findViewById(R.id.forwardto_personET);
                    editText.setTag(String.valueOf(loop));
                    ImageView rowContactsIcon = (ImageView)view.findViewById(R.id.ic_contacts);
                    rowContactsIcon.setTag(String.valueOf(loop));

                }
                // Keeps personCount one less than the remaining row count.
                personCount = personCount -1;
            }
        });



        forwardToContainer.addView(view);

    }



    public void resetKeyboard(){

        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //hide Keyboard
        try {
                // getCurrentFocus can return null, and the resulting exception is caught so the
                // input mode below is still set.
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

        }
        catch(Exception e){e.printStackTrace();}
        // Also tells the window to keep the soft keyboard hidden from then on.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it.
     */
    public void showKeyboard(View view){

        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //show Keyboard
        imm.showSoftInput(view,InputMethodManager.SHOW_IMPLICIT);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure in initViews is only logged, and the listener setup below relies on the
        // fields it sets.
        View view = inflater.inflate(R.layout.add_rule_page2, null);


        try {
            initViews(view);
        }catch (Exception e){e.printStackTrace();}

            receivedFromIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);


                    // Request code 333 routes the pick result to fillSender.
                    startActivityForResult(contactPickerIntent, 333);
                }
            });

            anyMobileLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // ANY is entered as the literal sender text.
                    senderEditText.setText("ANY");
                    hideKeyboard();
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Saving happens only when every validation check passes.
                    if(validateInputs())
                    saveRule();
                }
            });

            anyTextLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    havingTextEditText.setText("ANY");
                    hideKeyboard();
                }
            });

        anyTextQuestionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showDialog(context,"", context.getResources().getString(R.string.anytext_messg));
                hideKeyboard();
            }
        });

        anyMobileQuestionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showDialog(context,"", context.getResources().getString(R.string.anymobile_messg));
                hideKeyboard();
            }
        });


        // SIM details are refreshed into preferences only when all permissions are granted;
        // otherwise the permissions are requested and the SIM list below is built from whatever
        // details were saved before.
        if (!hasPermissions()) {
            requestPermissions();
        }
        else{
           AppUtils.fetchSimDetails(context, prefs);
        }

        loadSimCards();

        return view;
    }

    /**
     * Handles contact picks: code 222 fills the forward-to row at pickedIndex and code 333 fills
     * the sender; cancelled picks are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 222) {

            if (resultCode == Activity.RESULT_OK) {
                // Get the URI that points to the selected contact
                Uri contactUri = data.getData();
                Cursor cursor = getActivity().managedQuery(contactUri, null, null, null, null);
                if (cursor.moveToFirst()) {

                        final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        // A contact with several numbers gets a chooser dialog; one number or none
                        // goes straight to fillForwardTo, where an empty number only shows a
                        // snackbar.
                        if (countContactNumbers(name) > 1) {

                            final ArrayList<String> numbers = getContactNumbers(name);
                            String[] numberArray = new String[numbers.size()];
                            numberArray = numbers.toArray(numberArray);

                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                            builderSingle.setTitle("Select Number");


                            // Item 0 is shown preselected, but a number is written only when the
                            // user taps an item.
                            builderSingle.setSingleChoiceItems(numberArray, 0, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int index) {
                                    String number = numbers.get(index);
                                    fillForwardTo(name, number);
                                    dialog.cancel();
                                }
                            });


                            builderSingle.show();

                        } else {
                            fillForwardTo(name, getFirstContactNumber(name));
                        }

                    }



            }
        }
        // Same flow as request 222, but the chosen number goes to the sender field.
        if (requestCode == 333) {

            if (resultCode == Activity.RESULT_OK) {
                // Get the URI that points to the selected contact
                Uri contactUri = data.getData();
                Cursor cursor = getActivity().managedQuery(contactUri, null, null, null, null);
                if (cursor.moveToFirst()) {

                    final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // Several distinct numbers open a chooser; otherwise the single number, or an
                    // empty one that triggers a snackbar, goes straight to fillSender.
                    if(countContactNumbers(name)>1){

                        final ArrayList<String> numbers = getContactNumbers(name);
                        String[] numberArray = new String[numbers.size()];
                        numberArray = numbers.toArray(numberArray);

                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                        builderSingle.setTitle("Select Number");


                        builderSingle.setSingleChoiceItems(numberArray, 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int index) {
                                String number = numbers.get(index);
                                fillSender(name, number);
                                dialog.cancel();
                            }
                        });


                        builderSingle.show();

                    }
                    else {

                        fillSender(name, getFirstContactNumber(name));
                    }

                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Releases the helper taken in initDatabaseHelper and clears the field so a later init would
     * fetch a fresh one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

}

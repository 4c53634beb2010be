/*
 * Shows one stored forwarding rule read-only and lets the user append more forward-to numbers,
 * then writes the new list back to the database. onCreateView calls initViews, which loads the
 * rule by the "ruleId" argument through buildRuleQuery. It then fills the sender and text fields,
 * adds one disabled row per stored forward number with addForwardToRow and one checkbox per stored
 * SIM id with addSimCheckboxes. A row's plus control, gated by InAppBilling.checkPurchased, calls
 * tryAddForwardRow, which appends editable rows through addForwardRow; lastRowIndex tracks the
 * newest row's index across adds and removals. The update button checks every row, joins the
 * numbers with "; ", rejects duplicates, updates the rule by RuleID and returns to the rules list.
 * The database helper is fetched lazily and released in onDestroy.
 */
package url.smsautoforwarding.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import url.smsautoforwarding.MainActivity;
import url.smsautoforwarding.R;
import url.smsautoforwarding.purchase.InAppBilling;
import url.smsautoforwarding.data.DatabaseHelper;
import url.smsautoforwarding.data.Rule;
import url.smsautoforwarding.util.AppUtils;
import url.smsautoforwarding.util.SharedPrefs;

public class RuleDetailsFragment extends Fragment {
    TextView anyMobileTv;
    TextView anyTextTv;
    EditText receivedFromEt;
    EditText havingTextEt;
    Switch activeRuleSwitch;
    ImageView receivedFromIcon;
    ImageView anyMobileQuestionIcon;
    ImageView anyTextQuestionIcon;
    LinearLayout forwardToLayout;
    LinearLayout simCardLayout;
    ScrollView scrollView;
    Context context;
    int maxForwardIndex = 0;
    /**
     * Row index whose contact picker was opened last; onActivityResult uses it for request 222 to
     * pick the row that receives the chosen number. It stays -1 until a picker is opened.
     */
    public int selectedContactRow = -1;
    /**
     * Set in initViews from the stored Active text and written back as "true" or "false" on save;
     * no listener updates it from the switch, so a save writes back the loaded state.
     */
    boolean ruleActive = true;
    private DatabaseHelper databaseHelper = null;
    private SharedPrefs preferences;
    Button updateButton;
    /**
     * Stays null until initViews finds a matching row; saveRuleChanges and the remove listener
     * read it.
     */
    private Rule rule = null;
    boolean canSave = true;
    /**
     * Index of the last row in forwardToLayout: n-1 after loading n stored numbers, 0 for a single
     * stored number. It is raised before each added row and lowered on each removal, so it must
     * match the row count minus one.
     */
    int lastRowIndex = 0;


    /**
     * Replaces the container's fragment and adds the transaction to the back stack, so Back
     * returns here; the title cast requires the host to be MainActivity.
     */
    private void showFragment(FragmentTransaction fragmentTransaction, Fragment fragment, String title) {
        fragmentTransaction.replace(R.id.container, fragment).addToBackStack("");
        fragmentTransaction.commit();
        ((MainActivity) context).getSupportActionBar().setTitle(title);
    }


    /**
     * Builds a disabled row for an already saved number. With a split list, the plus control shows
     * only on the last element; with a null array (single stored number) it keeps the layout's
     * default visibility. A contact name is shown as "number |( name )", which joinForwardNumbers
     * later splits back on "|".
     */
    private void addForwardToRow(String number, int counter, String[] forwardNumberArray) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.add_forwardperson_details, null);
        EditText toPerson = (EditText) rowView.findViewById(R.id.forwardto_personET);
        TextView remove = (TextView) rowView.findViewById(R.id.ic_remove);
        TextView plus = (TextView) rowView.findViewById(R.id.plusTv);

        String contactName = "";
        if (forwardNumberArray != null) {
            if (counter == forwardNumberArray.length - 1) {
                plus.setVisibility(View.VISIBLE);
            } else {
                plus.setVisibility(View.GONE);
            }
        }

        //Show the name next to number if added from contacts
        if (!lookupContactName(number, context).isEmpty()) {
            contactName = lookupContactName(number, context);
            number = number + " |( " + contactName + " )";
        }

        // Saved numbers get no remove control, so only rows added on this screen can be removed.
        remove.setVisibility(View.GONE);
        toPerson.setText(number);
        toPerson.setEnabled(false); //To Disable Entry
        // Reads the lastRowIndex field at click time, so the row checked is the current last row,
        // not this one.
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InAppBilling.checkPurchased(context, preferences))
                    tryAddForwardRow(lastRowIndex);
                else
                    AppUtils.showDialog(context, "", context.getResources().getString(R.string.forwardto_messg));
            }
        });
        forwardToLayout.addView(rowView);
    }


    /**
     * Builds the new list from every row, rejects it when a number repeats, then updates only
     * ForwardTo, DateTime, Active and Delete for this RuleID; sender and body are not written. On
     * success it clears the rows, hides the keyboard and shows the rules list.
     */
    private void saveRuleChanges() {
        String smsBody = havingTextEt.getText().toString().trim();
        String ruleAddedDate = AppUtils.getCurrentDate("dd-MMM-yyy HH:mm:ss");
        try {
            // Passing "" makes the result the plain joined list, such as "111; 222".
            String forwardTo = joinForwardNumbers("");
            if (areNumbersUnique(forwardTo)) {
                try {
                    ensureDatabaseHelper();
                    UpdateBuilder<Rule, Integer> updateBuilder = databaseHelper.getRuleDao().updateBuilder();
                    updateBuilder.where().eq("RuleID", rule.getRuleId());
                    updateBuilder.updateColumnValue("ForwardTo", forwardTo);
                    updateBuilder.updateColumnValue("DateTime", ruleAddedDate);
                    updateBuilder.updateColumnValue("Active", String.valueOf(ruleActive));
                    updateBuilder.updateColumnValue("Delete", false);
                    // A failed update shows a toast and returns before the fields are cleared, so
                    // the user's entries stay on screen for another try.
                    updateBuilder.update();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppUtils.showToast(context, "Rule could not be updated. Please try again.");
                    return;
                }

                clearForwardToFields();
                AppUtils.showToast(context, getString(R.string.rule_updated));
                hideKeyboard();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                RulesListFragment rulesListFragment = new RulesListFragment();
                showFragment(fragmentTransaction, rulesListFragment, "View Rule");
            } else {
                //Alert other number are Also Present
                AppUtils.showToast(context, getString(R.string.duplicate_forwardto));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Fetches the shared helper once; onDestroy releases it and sets the field back to null.
     */
    private void ensureDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
    }


    /**
     * The switch still shows the loaded state, but taps no longer toggle it.
     */
    private void disableActiveSwitch() {
        activeRuleSwitch.setClickable(false);
    }


    /**
     * The rule stores SIM ids as a comma list; each id gets one disabled checkbox row. A number
     * found in SIM_DETAILS gives a checked "SIM n (number)" label; otherwise the row shows "SIM
     * Not Available" with an error line. Any exception, such as a non-numeric slot, ends the loop
     * and leaves earlier rows in place.
     */
    private void addSimCheckboxes() {
        try {
            String simIccIds[] = rule.getSimIccId().split(",");
            for (int counter = 0; counter < simIccIds.length; counter++) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.single_checkbox_layout, null);
                CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.sim1Cb);
                TextView errorSimtv = (TextView) rowView.findViewById(R.id.errorSIMTv);

                if (!getSimPhoneNumber(simIccIds[counter]).isEmpty()) {
                    //sim is available
                    errorSimtv.setVisibility(View.GONE);
                    String simSlotNumber = getSimSlotNumber(simIccIds[counter]);
                    String simSlot = "";

                    if (!simSlotNumber.isEmpty()) {
                        // Stored slots count from 0: slot "0" becomes "SIM 1 ", so the label reads
                        // "SIM 1  (number)".
                        simSlotNumber = "SIM " + String.valueOf(Integer.parseInt(simSlotNumber) + 1) + " ";//Slot Start from 0, so adding 1 to it
                        simSlot = simSlotNumber;
                    }
                    checkBox.setText(simSlot + " (" + getSimPhoneNumber(simIccIds[counter]) + ")");
                    checkBox.setEnabled(false); //Disable Check-Box
                    checkBox.setTextColor(getResources().getColor(R.color.black));
                    checkBox.setChecked(true);
                } else {
                    checkBox.setText("SIM Not Available");
                    errorSimtv.setVisibility(View.VISIBLE);
                    errorSimtv.setText("This SIM may be Changed or Removed.");
                    checkBox.setEnabled(false);
                    checkBox.setTextColor(getResources().getColor(R.color.black));
                }
                simCardLayout.addView(rowView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Empties the text of each row but keeps the rows themselves.
     */
    private void clearForwardToFields() {
        int totalRow = forwardToLayout.getChildCount();
        for (int i = 0; i < totalRow; i++) {
            View currentRow = forwardToLayout.getChildAt(i);
            EditText forwardToField = (EditText) currentRow.findViewById(R.id.forwardto_personET);
            forwardToField.setText("");
        }
    }


    /**
     * Does nothing when no view has focus.
     */
    private void hideKeyboard() {
        View viewWithFocus = getActivity().getCurrentFocus();
        if (viewWithFocus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), 0);
        }
    }


    /**
     * Static and uses the helper from AppUtils instead of the fragment's field, so it works
     * without a fragment instance; the id is compared to the RuleID column as given.
     */
    public static PreparedQuery<Rule> buildRuleQuery(Context context, String idValue) throws SQLException {
        Dao<Rule, Integer> ruleDao = AppUtils.getDatabaseHelper(context).getRuleDao();

        QueryBuilder<Rule, Integer> queryBuilder = ruleDao.queryBuilder();
        queryBuilder.where().eq("RuleID", idValue);
        return queryBuilder.prepare();
    }


    /**
     * Takes the first contact whose display name equals the name exactly, then walks all its phone
     * rows. num is overwritten on each row, so the last number the cursor yields is returned. The
     * result is "" when no contact matches or it has no phones.
     */
    private String lookupPhoneByName(String name) {
        String num = "";
        ContentResolver contentResolve = context.getContentResolver();
        Cursor cursor = contentResolve.query(ContactsContract.Contacts.CONTENT_URI, null, "DISPLAY_NAME = ?",
                new String[]{String.valueOf(name)}, null);

        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phones = contentResolve.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

            while (phones.moveToNext()) {
                num = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                switch (type) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        break;
                }
            }
            phones.close();
        }
        cursor.close();
        return num;
    }


    /**
     * Order matters: context, preferences and the helper must exist before the rule query and the
     * row builders, which use all three. The update button stays hidden until addForwardRow adds
     * an editable row.
     */
    private void initViews(View view) {
        context = getActivity();
        preferences = new SharedPrefs(context, "SMSFORWARD_SP");
        preferences.init();
        ensureDatabaseHelper();
        context = getActivity();
        receivedFromEt = (EditText) view.findViewById(R.id.recievedfromEt);
        havingTextEt = (EditText) view.findViewById(R.id.havingTextEt);
        receivedFromIcon = (ImageView) view.findViewById(R.id.ic_receivedfrom);
        anyMobileTv = (TextView) view.findViewById(R.id.anyMobileTv);
        anyTextTv = (TextView) view.findViewById(R.id.anyTextTv);
        activeRuleSwitch = (Switch) view.findViewById(R.id.active_rule_switch);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        forwardToLayout = (LinearLayout) view.findViewById(R.id.forwadto);
        simCardLayout = (LinearLayout) view.findViewById(R.id.addSimCardLinear);
        updateButton = (Button) view.findViewById(R.id.updateRule);
        anyTextQuestionIcon = (ImageView) view.findViewById(R.id.anytext_question);
        anyMobileQuestionIcon = (ImageView) view.findViewById(R.id.anymobile_question);

        //Hide Update Button Initially
        updateButton.setVisibility(View.GONE);

        preferences = new SharedPrefs(context, "SMSFORWARD_SP");
        preferences.init();
        Bundle extras = this.getArguments();
        // A missing argument bundle throws here; onCreateView catches it, so the rest of this
        // setup is skipped.
        String ruleId = extras.getString("ruleId");
        try {
            Dao<Rule, Integer> ruleDao = databaseHelper.getRuleDao();
            List<Rule> ruleList = ruleDao.query(RuleDetailsFragment.buildRuleQuery(context, ruleId));
            // No matching rule leaves rule null and builds no rows.
            if (ruleList.size() > 0) {
                rule = ruleList.get(0);
                receivedFromEt.setText(rule.getSender());
                havingTextEt.setText(rule.getSmsBody());
                // Case is ignored; a value other than "True" or "False" leaves the switch in its
                // layout state and ruleActive false.
                if (rule.getActive().equalsIgnoreCase("True"))
                    activeRuleSwitch.setChecked(true);
                if (rule.getActive().equalsIgnoreCase("False"))
                    activeRuleSwitch.setChecked(false);
                ruleActive = rule.getActive().equalsIgnoreCase("True");
                addSimCheckboxes();
                String singleForwardTo[];

                // Stored lists use the "; " separator that joinForwardNumbers writes. Example:
                // "111; 222" splits into two rows, and maxForwardIndex and lastRowIndex become 1.
                if (rule.getForwardTo().contains(";")) {
                    singleForwardTo = rule.getForwardTo().split("; ");
                    maxForwardIndex = singleForwardTo.length-1;
                    for (int counter = 0; counter < singleForwardTo.length; counter++) {
                        addForwardToRow(singleForwardTo[counter], counter, singleForwardTo);
                    }
                    lastRowIndex = singleForwardTo.length - 1;
                } else {
                    // A single stored number gets index 0, and lastRowIndex keeps its initial 0.
                    addForwardToRow(rule.getForwardTo(), 0, null);
                }
                String senderContactName = "";
                String sender = rule.getSender();
                // Shows the sender as "number |( name )" when the number matches a contact.
                if (!lookupContactName(rule.getSender(), context).isEmpty()) {
                    senderContactName = lookupContactName(rule.getSender(), context);
                    sender = rule.getSender() + " |( " + senderContactName + " )";
                }
                // Replaces the plain sender set earlier with the possibly name-annotated form.
                receivedFromEt.setText(sender);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        anyMobileTv.setPaintFlags(anyMobileTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        anyTextTv.setPaintFlags(anyTextTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Saving runs only when no row is empty; areAllRowsFilled focuses the empty row and shows
        // a toast.
        updateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areAllRowsFilled(lastRowIndex))  // Checks All Rows has Text
                    saveRuleChanges();
            }
        });
    }


    /**
     * SIM_DETAILS holds a JSON array of objects keyed SIM_ICC_NUMBER and SIM_MOBILE_NUMBER. The id
     * match ignores case, and the last matching entry wins. The result is "" when the preference
     * is empty, nothing matches or parsing fails; a failure keeps any number matched before it.
     */
    private String getSimPhoneNumber(String iccId) {
        String phNumber = "";
        String simDetails = preferences.getString("SIM_DETAILS", "");
        if (!simDetails.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(simDetails);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject.optString("SIM_ICC_NUMBER").equalsIgnoreCase(iccId))
                        phNumber = jsonObject.optString("SIM_MOBILE_NUMBER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return phNumber;
    }


    /**
     * The parameter hides the field of the same name. A non-negative index adds a row only if that
     * row has text; a negative one skips the check. Example: rows 0 and 1 with row 1 filled raises
     * the field to 2, and addForwardRow tags the new row "2" from the field, not from the
     * argument.
     */
    private void tryAddForwardRow(int lastRowIndex) {
        //Check Last Row is Empty or Not
        if (lastRowIndex > -1) {
            if (isRowFilled(lastRowIndex)) {
                this.lastRowIndex = this.lastRowIndex + 1;
                addForwardRow(lastRowIndex);
            }
        } else {
            this.lastRowIndex = this.lastRowIndex + 1;
            addForwardRow(lastRowIndex);
        }
    }


    /**
     * Same search over SIM_DETAILS as getSimPhoneNumber, but it returns SIM_SLOT_NUMBER: "" when
     * absent, and the last match wins.
     */
    private String getSimSlotNumber(String iccId) {
        String slotNumber = "";
        String simDetails = preferences.getString("SIM_DETAILS", "");
        if (!simDetails.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(simDetails);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject.optString("SIM_ICC_NUMBER").equalsIgnoreCase(iccId))
                        slotNumber = jsonObject.optString("SIM_SLOT_NUMBER");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return slotNumber;
    }


    /**
     * Appends an editable row at the end of forwardToLayout, tagged with the already raised
     * lastRowIndex. The tag gives the row's position for the contact picker and for removal.
     * Adding any such row reveals the update button.
     */
    private void addForwardRow(int counter) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.add_forwardperson, null);
        final EditText toPerson = (EditText) rowView.findViewById(R.id.forwardto_personET);
        final ImageView contacts = (ImageView) rowView.findViewById(R.id.ic_contacts);
        final TextView remove = (TextView) rowView.findViewById(R.id.ic_remove);
        final TextView plus = (TextView) rowView.findViewById(R.id.plusTv);

        // A row at index 0 is the only row, so it cannot be removed.
        if (lastRowIndex == 0)
            remove.setVisibility(View.GONE);

        toPerson.setTag(String.valueOf(lastRowIndex));
        contacts.setTag(String.valueOf(lastRowIndex));
        contacts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read at click time, so renumbering by the remove listener is honored.
                selectedContactRow = Integer.parseInt(String.valueOf(toPerson.getTag()));
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                // Request code 222 brings the picked contact back to onActivityResult, which fills
                // the row at selectedContactRow.
                startActivityForResult(intent, 222);
            }
        });

        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InAppBilling.checkPurchased(context, preferences)) {
                    tryAddForwardRow(lastRowIndex);
                } else {
                    AppUtils.showDialog(context, "", context.getResources().getString(R.string.forwardto_messg));
                }
            }
        });

        // Removes the child at this row's tag, then renumbers every row's text field tag to its
        // current position so later tags match child indexes. When the row count falls back to the
        // stored count, the update button hides again. Example: stored "111; 222" plus one added
        // row (index 2); removing it makes lastRowIndex 1, equal to 2-1, so the button hides.
        remove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndResize();
                String rowTag = String.valueOf(toPerson.getTag());
                // The tag holds the row's child index, as kept by the renumbering below.
                forwardToLayout.removeView(forwardToLayout.getChildAt(Integer.parseInt(rowTag)));//Get Current ViewGroup Row and Remove it.
                forwardToLayout.invalidate();
                int totalRow = forwardToLayout.getChildCount();
                for (int each = 0; each < totalRow; each++) {
                    View singleRow = forwardToLayout.getChildAt(each);
                    EditText forwardTo = (EditText) singleRow.findViewById(R.id.forwardto_personET);
                    forwardTo.setTag(String.valueOf(each));
                }
                lastRowIndex = lastRowIndex - 1;
                String existingForwardTo = rule.getForwardTo();
                String singleForwardTo[] = existingForwardTo.split("; ");
                if (lastRowIndex == singleForwardTo.length - 1) {
                    updateButton.setVisibility(View.GONE);
                }
            }
        });

        forwardToLayout.addView(rowView);

        //Show Button
        updateButton.setVisibility(View.VISIBLE);
    }


    /**
     * Appends each row's trimmed number to the argument, separated by "; " with none after the
     * last. A row with "|" keeps only the text before it, with all spaces removed, while typed
     * numbers keep inner spaces. Example: rows "111 |( Name )" and "222" give "111; 222".
     */
    private String joinForwardNumbers(String forwardTo) {
        int totalRow = forwardToLayout.getChildCount();
        for (int i = 0; i < totalRow; i++) {
            View currentRow = forwardToLayout.getChildAt(i);
            EditText forwardToField = (EditText) currentRow.findViewById(R.id.forwardto_personET);
            String forwardToNumber = forwardToField.getText().toString().trim();
            String[] forwardPhoneName;
            String tempNum;

            if (forwardToNumber.contains("|")) {
                // "|" is a regex metacharacter, so it must be escaped to split on the literal bar.
                forwardPhoneName = forwardToNumber.split("\\|");
                if (i == totalRow - 1)// if it is Last Item Then Don't Add
                    tempNum = forwardPhoneName[0].trim().replaceAll(" ", "");
                else
                    tempNum = forwardPhoneName[0].trim().replaceAll(" ", "") + "; ";
                forwardTo = forwardTo + tempNum;
            } else {
                if (i == totalRow - 1) // if it is Last Item Then Don't Add
                    tempNum = forwardToNumber.trim();
                else
                    tempNum = forwardToNumber.trim() + "; ";
                forwardTo = forwardTo + tempNum;
            }
        }
        return forwardTo;
    }


    /**
     * Text is not trimmed, so a row of only spaces counts as filled. An empty row gets focus, the
     * keyboard and a toast before false is returned.
     */
    private boolean isRowFilled(int lastRowIndex) {
        boolean rowFilled = true;
        View currentRow = forwardToLayout.getChildAt(lastRowIndex);
        EditText forwardToField = (EditText) currentRow.findViewById(R.id.forwardto_personET);

        if (forwardToField.getText().toString().isEmpty()) {
            rowFilled = false;
            forwardToField.requestFocus();
            showKeyboard(forwardToField);
            Toast.makeText(getActivity(), "Please Enter Mobile Number or Choose Contact Number", Toast.LENGTH_LONG).show();
        }
        return rowFilled;
    }


    /**
     * Checks every child row, not just rows up to the argument. Each empty row gets focus and a
     * toast, so the last empty row ends up focused.
     */
    private boolean areAllRowsFilled(int lastRowIndex) {
        boolean allRowFilled = true;
        int totalRows = forwardToLayout.getChildCount();
        for (int i = 0; i < totalRows; i++) {
            View currentRow = forwardToLayout.getChildAt(i);
            EditText forwardToField = (EditText) currentRow.findViewById(R.id.forwardto_personET);

            if (forwardToField.getText().toString().isEmpty()) {
                allRowFilled = false;
                forwardToField.requestFocus();
                showKeyboard(forwardToField);
                Toast.makeText(getActivity(), "Please Enter Mobile Number or Choose Contact Number", Toast.LENGTH_LONG).show();
            }
        }
        return allRowFilled;
    }


    /**
     * Splits on the same "; " separator joinForwardNumbers writes and compares in upper case, so
     * case is ignored. The first repeat returns false. Example: "111; 222; 111" fails at the third
     * entry; "" gives one empty entry and passes.
     */
    private boolean areNumbersUnique(String forwardTo) {
        String[] stringArray = forwardTo.split("; ");
        String word;
        Map<String, Object> wordMap = new HashMap<String, Object>();
        for (int i = 0; i < stringArray.length; i++) {
            word = stringArray[i].toUpperCase();
            if (wordMap.get(word) != null) {
                System.out.println("Duplicated/Repeated word:" + word);
                return false;
            }
            wordMap.put(word, word);
        }
        return true;
    }


    /**
     * Inflates without a parent and catches setup errors so a view is still returned, though the
     * listeners below need the views found in initViews.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.rule_details_page2, null);
        try {
            initViews(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        receivedFromIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        anyMobileTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        anyTextTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        anyTextQuestionIcon = (ImageView) view.findViewById(R.id.anytext_question);
        anyMobileQuestionIcon = (ImageView) view.findViewById(R.id.anymobile_question);

        return view;
    }


    /**
     * Queries the contacts phone lookup with the URL-encoded number and returns the first match's
     * display name. The result is "" for a null cursor, no match or any exception. The cursor is
     * closed in finally, even when reading fails.
     */
    public String lookupContactName(String phoneNumber, Context context) {
        String name = "";
        try {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cursor = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);

            if (cursor != null) {
                try {
                    final int nameIndex =
                            cursor.moveToFirst() ? cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME) : -1;

                    if (nameIndex != -1) {
                        name = cursor.getString(nameIndex);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }


    /**
     * Request 222 comes from a row's contact icon; request 333 fills the sender field. Both
     * resolve the picked contact's name, then its number through lookupPhoneByName, and show
     * "number |( name )". An empty number shows a snackbar and changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 333) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                Cursor cursor = getActivity().managedQuery(uri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String num = lookupPhoneByName(name);
                    if (!num.isEmpty()) {
                        if (!name.isEmpty())
                            num = num + " |( " + name + " )";
                        receivedFromEt.setText(num);
                    } else
                        AppUtils.showSnackbar(scrollView, "Number is Not Valid, Please Choose Another Number or Select ANY.");
                }
            }
        } else if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                Cursor cursor = getActivity().managedQuery(uri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String num = lookupPhoneByName(name);
                    if (!num.isEmpty()) {
                        if (!name.isEmpty())
                            num = num + " |( " + name + " )";
                        // selectedContactRow was set from the row's tag when the picker opened, so
                        // the number lands in that row, which is then locked against typing.
                        View currentRow = forwardToLayout.getChildAt(selectedContactRow);
                        EditText forwardToPerson = (EditText) currentRow.findViewById(R.id.forwardto_personET);
                        forwardToPerson.setText(num);
                        forwardToPerson.setEnabled(false);
                    } else {
                        AppUtils.showSnackbar(scrollView, "Number is Not Valid, Please Type Number.");
                    }
                }
            }
        }
    }


    /**
     * The try covers a null current focus. The soft input mode is set on the activity's window, so
     * it lasts after this fragment is gone.
     */
    public void hideKeyboardAndResize() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Called when validation finds an empty row that has just been given focus.
     */
    public void showKeyboard(View editTextField) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editTextField, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * Runs on every resume, so the title and the locked switch are restored after returning from
     * another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).getSupportActionBar().setTitle("Rule Details");
        disableActiveSwitch();
    }

    /**
     * Releases the helper only if ensureDatabaseHelper fetched one; nulling the field makes a
     * later call fetch it again.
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

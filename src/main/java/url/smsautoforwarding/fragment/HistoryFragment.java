package url.smsautoforwarding.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import url.smsautoforwarding.R;
import url.smsautoforwarding.data.ForwardedSms;
import url.smsautoforwarding.util.AppUtils;

/**
 * The forwarded SMS, newest first.
 */
public class HistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sms_list, container, false);
        List<String> rows = new ArrayList<>();
        try {
            List<ForwardedSms> forwarded = AppUtils.getDatabaseHelper(getActivity()).getOutQueueDao()
                    .queryBuilder().orderBy("Id", false).query();
            for (ForwardedSms sms : forwarded) {
                rows.add("To: " + sms.forwardTo + "\nFrom: " + sms.sender + "\n" + sms.smsBody + "\n" + sms.smsDateTime);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ((ListView) view.findViewById(R.id.smsList)).setAdapter(
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return view;
    }
}

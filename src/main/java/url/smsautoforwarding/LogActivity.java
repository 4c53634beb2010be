package url.smsautoforwarding;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import url.smsautoforwarding.data.InQueue;
import url.smsautoforwarding.util.AppUtils;

/**
 * The received SMS, newest first.
 */
public class LogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_list);
        getSupportActionBar().setTitle("Log");
        List<String> rows = new ArrayList<>();
        try {
            List<InQueue> received = AppUtils.getDatabaseHelper(this).getInQueueDao()
                    .queryBuilder().orderBy("Id", false).query();
            for (InQueue sms : received) {
                rows.add("From: " + sms.sender + "\n" + sms.smsBody + "\n" + sms.smsDateTime);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ((ListView) findViewById(R.id.smsList)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}

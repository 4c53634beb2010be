/*
 * Shows stored Notification2 records from the ORMLite database in a RecyclerView, highest Id
 * first, and narrows them as the user types in a search field. onCreate sets up the toolbar and
 * the shared database helper, binds the views, applies saved preferences, then loads every record
 * through buildQuery into the notifications list. Each text change filters that in-memory list by
 * title, message or sender and sets a fresh adapter, so filtering never queries the database
 * again. onDestroy releases the helper taken in onCreate.
 */
package url.smsautoforwarding;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import url.smsautoforwarding.adapter.NotificationAdapter;
import url.smsautoforwarding.data.DatabaseHelper;
import url.smsautoforwarding.data.Notification2;
import url.smsautoforwarding.util.AppUtils;
import url.smsautoforwarding.util.SharedPrefs;

public class NotificationListActivity extends AppCompatActivity {

    static {
        // Runs once when the class loads, letting AppCompat views in this screen use vector
        // drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Holds the full result of the last database load; filterNotifications always starts from it,
     * so it must never hold a filtered subset.
     */
    public List<Notification2> notifications;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    Context context;
    private DatabaseHelper dbHelper = null;
    private RecyclerView.LayoutManager layoutManager;
    private EditText searchField;

    public static PreparedQuery<Notification2> buildQuery(Context context, Dao<Notification2, Integer> notificationDao) throws SQLException {
        QueryBuilder<Notification2, Integer> queryBuilder =
                notificationDao.queryBuilder();
        // The false argument sorts descending, so a record with Id 12 is listed before one with Id
        // 7.
        queryBuilder.orderBy("Id", false);
        return queryBuilder.prepare();
    }

    private void initViews() {
        context = this;
        // Starts as an empty list so a filter run before any rows load sees size 0.
        notifications = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.orderlist);
        searchField = (EditText) findViewById(R.id.edittextsearch);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Loads the "SMSFORWARD_SP" preferences and applies them through AppUtils each time this
        // screen is created.
        SharedPrefs prefs = new SharedPrefs(context, "SMSFORWARD_SP");
        prefs.init();
        AppUtils.applyPrefs(prefs);
    }

    private void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Notifications");
        getSupportActionBar().setElevation(0.0F);
        context = this;
    }

    private void loadData() {
        try {
            loadAllNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the trimmed, lower-cased search text as a substring of each field; for example "
     * Alert " matches a sender "BANK-ALERTS". An empty query matches every record because
     * contains("") is true. A null title, message or sender throws, and the inner catch prints it
     * and leaves the previous adapter in place.
     */
    private void filterNotifications() {
        try {
            ArrayList<Notification2> filtered = new ArrayList<>();
            try {
                for (int i = 0; i < notifications.size(); i++) {
                    Notification2 notification = notifications.get(i);
                    if (notification.getTitle().toLowerCase().contains(searchField.getText().toString().toLowerCase().trim())
                            || notification.getMessage().toLowerCase().contains(searchField.getText().toString().toLowerCase().trim())
                            || notification.getSender().toLowerCase().contains(searchField.getText().toString().toLowerCase().trim())) {
                        filtered.add(notification);
                    }
                }
                // The check is on the full list, not on filtered, so a search with no hits still
                // sets an empty adapter and clears the screen.
                if (notifications.size() > 0) {
                    adapter = new NotificationAdapter(context, filtered);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs dbHelper and context set first. If the query throws, notifications keeps its previous
     * value. With zero rows no adapter is set and the list stays blank.
     */
    private void loadAllNotifications() {
        try {
            Dao<Notification2, Integer> queryDao = dbHelper.getNotificationDao();
            notifications = queryDao.query(buildQuery(context, queryDao));
            if (notifications.size() > 0) {
                adapter = new NotificationAdapter(context, notifications);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initDbHelper() {
        if (dbHelper == null) {
            // OpenHelperManager counts each getHelper call, so this must be paired with the single
            // releaseHelper in onDestroy.
            dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noti_list);
        // setupToolbar also assigns context, which initDbHelper needs before initViews assigns it
        // again.
        setupToolbar();
        initDbHelper();
        initViews();
        loadData();
    }

    /**
     * This method is to set Toolbar Back Button Click Event handling
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies a search already typed, such as text restored into the field when the activity
        // is recreated.
        if (!searchField.getText().toString().trim().isEmpty()) {
            filterNotifications();
        }
        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Each change rebuilds the result from the full list, so the shown rows depend
                // only on the current text, not on earlier filters.
                filterNotifications();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep the helper from being released twice.
        if (dbHelper != null) {
            OpenHelperManager.releaseHelper();
            dbHelper = null;
        }
    }
}

package url.smsautoforwarding.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "smsautoforwarding.db";
    private static final int DATABASE_VERSION = 1;
    private static final Class<?>[] TABLES = {Rule.class, InQueue.class, ForwardedSms.class, Notification2.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    // Raw, so that callers may take it as Dao<Rule, Integer> or Dao<Rule, String>
    @SuppressWarnings("rawtypes")
    public Dao getRuleDao() throws SQLException {
        return getDao(Rule.class);
    }

    public Dao<InQueue, Integer> getInQueueDao() throws SQLException {
        return getDao(InQueue.class);
    }

    public Dao<ForwardedSms, Integer> getOutQueueDao() throws SQLException {
        return getDao(ForwardedSms.class);
    }

    public Dao<Notification2, Integer> getNotificationDao() throws SQLException {
        return getDao(Notification2.class);
    }

    // Empties every table when which is "All"
    public void clearTables(DatabaseHelper helper, String which) {
        if (!which.equalsIgnoreCase("All")) {
            return;
        }
        try {
            for (Class<?> table : TABLES) {
                TableUtils.clearTable(helper.getConnectionSource(), table);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

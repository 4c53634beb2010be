package url.smsautoforwarding.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A push message.
 */
@DatabaseTable(tableName = "Notification")
public class Notification2 {

    @DatabaseField(generatedId = true, columnName = "Id")
    public int id;

    @DatabaseField(columnName = "Date")
    public String date;

    @DatabaseField(columnName = "Type")
    public String type;

    @DatabaseField(columnName = "Title")
    public String title;

    @DatabaseField(columnName = "Message")
    public String message;

    @DatabaseField(columnName = "URL")
    public String url;

    @DatabaseField(columnName = "Sender")
    public String sender;

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getSender() {
        return sender == null ? "" : sender;
    }
}

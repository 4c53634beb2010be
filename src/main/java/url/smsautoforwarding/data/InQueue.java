package url.smsautoforwarding.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A received SMS.
 */
@DatabaseTable(tableName = "InQueue")
public class InQueue {

    @DatabaseField(generatedId = true, columnName = "Id")
    public int id;

    @DatabaseField(columnName = "Sender")
    public String sender;

    @DatabaseField(columnName = "SmsBody")
    public String smsBody;

    @DatabaseField(columnName = "SimIccId")
    public String simIccId;

    // dd-MMM-yyyy HH:mm:ss
    @DatabaseField(columnName = "SMSDateTime")
    public String smsDateTime;
}

package url.smsautoforwarding.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A forwarded SMS (the "OutQueue"): one row for each forward-to number.
 */
@DatabaseTable(tableName = "ForwardedSms")
public class ForwardedSms {

    @DatabaseField(generatedId = true, columnName = "Id")
    public int id;

    @DatabaseField(columnName = "ForwardTo")
    public String forwardTo;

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

package url.smsautoforwarding.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A forwarding rule: SMS from sender, having smsBody, received on one of simIccId's SIMs, go to forwardTo.
 */
@DatabaseTable(tableName = "Rule")
public class Rule {

    @DatabaseField(generatedId = true, columnName = "RuleID")
    public int ruleId;

    @DatabaseField(columnName = "Sender")
    public String sender;

    @DatabaseField(columnName = "SmsBody")
    public String smsBody;

    // SIM ICC ids joined by ","
    @DatabaseField(columnName = "SimIccId")
    public String simIccId;

    // numbers joined by "; "
    @DatabaseField(columnName = "ForwardTo")
    public String forwardTo;

    @DatabaseField(columnName = "DateTime")
    public String dateTime;

    // "true" or "false"
    @DatabaseField(columnName = "Active")
    public String active;

    @DatabaseField(columnName = "Delete")
    public boolean deleted;

    public int getRuleId() {
        return ruleId;
    }

    public String getSender() {
        return sender;
    }

    public String getSmsBody() {
        return smsBody;
    }

    public String getSimIccId() {
        return simIccId;
    }

    public String getForwardTo() {
        return forwardTo;
    }

    public String getActive() {
        return active;
    }
}

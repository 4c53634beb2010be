/*
 * Stand-in for Google Play billing's purchase details: the stand-in billing never sells, so it holds nothing.
 */
package url.smsautoforwarding.billing;

public class PurchaseDetails {
}

package url.smsautoforwarding.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import url.smsautoforwarding.util.SharedPrefs;

public class FirebaseServiceRestarter extends BroadcastReceiver {

    private SharedPrefs prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Opens the "SMSFORWARD_SP" preference wrapper each time this broadcast arrives.
        prefs       = new SharedPrefs(context,"SMSFORWARD_SP");
   }
}

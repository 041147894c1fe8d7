/*
 * Reads each incoming SMS from the broadcast's pdus extra and sends its body, minus the last
 * character, as an in-app local ACTION_MAIN broadcast with a message extra. Only receivers
 * registered through LocalBroadcastManager for that action see it; the sender number is only
 * logged.
 */
package in.zalrabex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

public class IncomingSms extends BroadcastReceiver {

    // Get the object of SmsManager
    final SmsManager sms = SmsManager.getDefault();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Retrieves a map of extended data from the intent.
        Log.d("dfsdfs","Hello");
        final Bundle bundle = intent.getExtras();

        try {

            if (bundle != null) {

                final Object[] pdusObj = (Object[]) bundle.get("pdus");

                // Each PDU is parsed and forwarded as its own broadcast, so a message split over
                // several PDUs arrives in pieces.
                for (int i = 0; i < pdusObj.length; i++) {

                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();

                     // An empty body makes the substring below throw; the catch logs it, and any
                     // later PDUs in the same batch are dropped.
                     String message = currentMessage.getDisplayMessageBody();
                    // Drop the trailing character of the message body
                    message = message.substring(0,message.length()-1) ;

                    Log.d("SmsReceiver1", "senderNum: "+ phoneNumber);

                    // Forward the message body to local listeners
                    Intent messageIntent = new Intent(Intent.ACTION_MAIN).putExtra("message",message);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
                    Log.d("SmsReceiver3", "message forwarded");



                }
            }

        } catch (Exception e) {
            Log.d("SmsReceiver2", "Exception smsReceiver", e);

        }
    }
}

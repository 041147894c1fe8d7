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

                for (int i = 0; i < pdusObj.length; i++) {

                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();

                    String senderNum = phoneNumber;
                     String message = currentMessage.getDisplayMessageBody();
                    // Drop the trailing character of the message body
                    final String  dot_removed = message.substring(0,message.length()-1) ;
                    message=dot_removed;

                    Log.d("SmsReceiver1", "senderNum: "+ senderNum);

                    // Forward the message body to local listeners
                    String fragmentList = "android.intent.action.MAIN";
                    Intent str = new Intent(fragmentList).putExtra("message",message);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(str);
                    Log.d("SmsReceiver3", "message forwarded");



                }
            }

        } catch (Exception e) {
            Log.d("SmsReceiver2", "Exception smsReceiver", e);

        }
    }
}

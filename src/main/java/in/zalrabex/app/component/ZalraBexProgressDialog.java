/*
 * Provides a spinner-style, non-cancelable progress dialog, shared through a static instance per
 * context. getDialogInstance hands back the same dialog until it is asked for one with a different
 * context, then builds a new one.
 */
package in.zalrabex.app.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

public class ZalraBexProgressDialog extends ProgressDialog{

    private static ZalraBexProgressDialog pDialog;
    private static Context context;

    public ZalraBexProgressDialog(Context context) {
        super(context);
        this.setIndeterminate(true);
        this.setCancelable(false);
        this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public void setMessageAndShow(String message) {
        // A null or empty message leaves the dialog unshown; exceptions from setting the message
        // or showing are printed, not thrown.
        if (!TextUtils.isEmpty(message)) {
            try {
                this.setMessage(message);
                this.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        try {
            if (this.isShowing()) {
                this.cancel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ZalraBexProgressDialog getDialogInstance(Context _context){

        if (null == context) {
            context = _context;
        } else if(null != context && context != _context){
            pDialog = null;
            context = _context;
        }

        if (null == pDialog) {
            pDialog = new ZalraBexProgressDialog(context);
        }
        return pDialog;
    }

}

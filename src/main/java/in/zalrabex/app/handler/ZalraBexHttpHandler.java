/*
 * Passes async HTTP replies to an HttpResponse listener, tagging each result with the identifier
 * given at construction so one listener can tell its requests apart. When a message is passed, a
 * progress dialog is shown at once and closed when the reply arrives; with a null message no
 * dialog exists. The byte-array onSuccess and onFailure overrides turn the body into a string,
 * close any dialog and forward to the listener. On failure a toast is also shown, but only when a
 * body came back.
 */
package in.zalrabex.app.handler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import in.zalrabex.app.R;
import in.zalrabex.app.component.HttpResponse;
import in.zalrabex.app.component.ZalraBexProgressDialog;
import in.zalrabex.app.util.Constants;
import in.zalrabex.app.util.Util;

import org.apache.http.Header;

public class ZalraBexHttpHandler extends AsyncHttpResponseHandler {
    private HttpResponse       httpResponse;
    private int                identifier;
    /**
     * Used only to show toasts and to get the progress dialog.
     */
    private Context            context;
    private ListView           listView;
    private ViewGroup rootView;
    private View               hideView;
    private ZalraBexProgressDialog pDialog;
    private boolean showDialog = false;

    public ZalraBexHttpHandler(Context context, HttpResponse httpResponse, String showMessage, int identifier) {
        this.httpResponse = httpResponse;
        this.identifier = identifier;
        this.context = context;
        if(showMessage != null) {
            this.pDialog = ZalraBexProgressDialog.getDialogInstance(context);
            this.pDialog.setMessageAndShow(showMessage);
        }
    }

    public void setShowDialog(boolean showDialog){
        this.showDialog = showDialog;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
    }

    public void setHideView(View hideView) {
        this.hideView =  hideView;
    }



    public void onSuccess(String response) {

        Util.println("CORE RESPONSE:" + response, Constants.DEBUG_INFO);

        pDialog.close();



        httpResponse.onSuccess(response,identifier);

    }

    public void onFailure(Throwable error, String content) {
        Util.println("CORE RESPONSE ERROR:" + content + "::" + error, Constants.DEBUG_INFO);


        pDialog.close();
        Util.println("Error:" + content, Constants.DEBUG_INFO);
        error.printStackTrace();
        Toast.makeText(context, R.string.failed, Toast.LENGTH_LONG).show();

    }

    /**
     * Closes the dialog and shows a network-failure toast; unlike the other failure paths, it
     * never notifies the listener.
     */
    public void handleFailureMessage(final Throwable error, final String response){
        pDialog.close();
        Toast.makeText(context,R.string.network_failure_check_connection, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The body is decoded with the platform default charset.
        final String response = new String(responseBody);
        Util.println("CORE RESPONSE:" + response, Constants.DEBUG_INFO);

        // The close is wrapped so that a handler built without a message, which has no dialog,
        // still delivers the reply to the listener.
        try {
            pDialog.close();
        } catch (Exception e) {

        }

        httpResponse.onSuccess(response,identifier);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // No dialog exists when the handler was created without a message
        if(responseBody == null){
            if (pDialog != null) {

                pDialog.close();
            }
        } else {
            final String response = new String(responseBody);
            Util.println("CORE RESPONSE ERROR:" + response + "::" + error, Constants.DEBUG_INFO);


            if (pDialog != null) {

                pDialog.close();
            }
            Util.println("Error:" + response, Constants.DEBUG_INFO);
            error.printStackTrace();
            Toast.makeText(context, R.string.failed, Toast.LENGTH_LONG).show();
        }
        // The listener is told of every failure, with or without a body, after the dialog has been
        // handled.
        httpResponse.onFailure();

    }
}

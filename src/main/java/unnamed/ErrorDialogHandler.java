/*
 * Relays the result of a Volley request to optional callbacks and, when no error callback is set,
 * shows a retry/cancel alert for the failure. Setters return the same instance, so a caller can
 * chain them after create and hand the handler to an API method, whose response listeners call
 * notifySuccess or handleError. On error, an ErrorCallback takes over the dialog and the finish
 * step; otherwise the dialog, the no-connection callback and the finish callback run in that
 * order. The static flag and context reference are shared by every instance, so at most one of
 * these dialogs is shown per Context at a time.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galvalin.guidefinder.android.R;

import java.lang.ref.WeakReference;

public final class ErrorDialogHandler {

    public interface SuccessCallback {
        public void onSuccess(String response, boolean isCached);
    }

    public interface FinishCallback {
        public void onFinish();
    }

    public interface CancelCallback {
        public void onCancel();
    }

    public interface RetryCallback {
        public void onRetry();
    }

    public interface ErrorCallback {
        public void onError(VolleyError error, int requestType);
    }

    public interface NoConnectionCallback {
        public void onNoConnection();
    }

    /**
     * Set just before a dialog is shown and cleared by the retry button, the cancel button or a
     * cancel without a button; while set, showErrorDialog returns early for the same Context.
     */
    private static boolean dialogShowing = false;
    // the screen of the showing dialog; a screen closed while its dialog shows never resets the flag
    private static WeakReference<Context> dialogContext = new WeakReference<Context>(null);
    /**
     * Each listener is optional; a null listener means that event is ignored.
     */
    private RetryCallback retryListener;
    private FinishCallback finishListener;
    private ErrorCallback errorListener;
    private SuccessCallback successListener;
    private CancelCallback cancelListener;
    private NoConnectionCallback noConnectionListener;
    /**
     * Used to read strings and to build the dialog, and compared by reference against
     * dialogContext.
     */
    private Context context;
    /**
     * Only consulted when no error listener is set; false suppresses the dialog but not the
     * no-connection and finish callbacks.
     */
    private boolean retryEnabled = true;
    private boolean showNoConnectionDialog = true;

    public ErrorDialogHandler(Context context){
        this.context = context;

    }

    public static ErrorDialogHandler create(Context context){
        return new ErrorDialogHandler(context);
    }

    public ErrorDialogHandler setSuccessListener(SuccessCallback listener){
        this.successListener = listener;
        return this;
    }

    public ErrorDialogHandler setFinishListener(FinishCallback listener){
        this.finishListener = listener;
        return this;
    }

    public ErrorDialogHandler setNoConnectionListener(NoConnectionCallback listener){
        this.noConnectionListener = listener;
        return this;
    }

    public ErrorDialogHandler setCancelListener(CancelCallback listener){
        this.cancelListener = listener;
        return this;
    }

    public ErrorDialogHandler setRetryListener(RetryCallback listener){
        this.retryListener = listener;
        return this;
    }

    public ErrorDialogHandler setRetryEnabled(boolean enable){
        this.retryEnabled = enable;
        return this;
    }

    public ErrorDialogHandler setShowNoConnectionDialog(boolean show){
        this.showNoConnectionDialog = show;
        return this;
    }

    public ErrorDialogHandler setErrorListener(ErrorCallback listener){
        this.errorListener = listener;
        return this;
    }

    /**
     * Only the success callback is invoked; the finish callback is not called on success.
     */
    public void notifySuccess(String response, boolean isCached){
        if(successListener != null){
            successListener.onSuccess(response, isCached);
        }
    }

    /**
     * Example: a TimeoutError with no error listener and retry enabled shows the no-connection
     * dialog, then runs the no-connection callback, which may deliver a cached body through
     * notifySuccess while the dialog is still up, then runs the finish callback.
     */
    public void handleError(VolleyError error, int method){
        if(errorListener != null){
            errorListener.onError(error, method);
        }else{
            // build generic error dialog
            if(retryEnabled){
                showErrorDialog(error, method);
            }
        }

        // notify no connection
        if(error instanceof NoConnectionError || error instanceof TimeoutError) {
            if (noConnectionListener != null) {
                noConnectionListener.onNoConnection();
            }
        }

        // An error listener replaces both the dialog and the finish callback; the no-connection
        // callback runs either way.
        if(finishListener != null && errorListener == null){
            finishListener.onFinish();
        }
    }

    /**
     * Show an diaolog when an error is encountered.
     *
     * Two types of error dialogs can be displayed:
     *
     * 1. TIMEOUT or NO NETWORK CONNECTITY
     * 2. GENERAL error message
     */
    private synchronized void showErrorDialog(VolleyError error, int method){

        // A dialog showing for a different Context does not block this one; the new dialog then
        // takes over the flag and the context reference.
        if(dialogShowing && dialogContext.get() == context){
            return;
        }

        // skip the no connection dialog if it has been disabled
        if(!showNoConnectionDialog && (error instanceof NoConnectionError || error instanceof TimeoutError )){
            // Connection and timeout errors then show nothing here, but handleError still runs the
            // no-connection callback afterwards.
            return;
        }

        dialogShowing = true;
        dialogContext = new WeakReference<Context>(context);
        String title;
        String message;

        if(error instanceof NoConnectionError || error instanceof TimeoutError){
            title = context.getString(R.string.dialog_title_no_connection);
            message = context.getString(R.string.dialog_message_no_connection);
        }else {
            title = context.getString(R.string.dialog_title_problem);
            // Any non-GET method, such as PUT, POST or DELETE, gets the send-failure message.
            if(method == Request.Method.GET){

                message = context.getResources().getString(R.string.dialog_message_error_get);
            }else {
                message = context.getResources().getString(R.string.dialog_message_error_send);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        // Both buttons clear the flag before their callback, so a retry that fails again can show
        // a new dialog.
        builder.setPositiveButton(R.string.dialog_button_retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogShowing = false;
                if(retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });

        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogShowing = false;
                if(cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });

        // Dismissing without a button, for example with the back key, clears the flag but does not
        // notify the cancel listener.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogShowing = false;
            }
        });

        // show creates and displays the dialog; the flag stays set until one of the listeners
        // above runs.
        builder.show();
    }
}

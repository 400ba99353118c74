/*
 * Shows toasts through one shared Toast built from the application context, so a new message
 * replaces the text and duration of that toast instead of queueing another one.
 */
package ads.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class ToastHelper {
    public static Toast sharedToast;

    public static void show(Context context, String msg) {
        showWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(Context context, String msg, int duration) {
        Toast toast = getToast(context);
        if (toast != null) {
            toast.setDuration(duration);
            toast.setText(String.valueOf(msg));
            toast.show();
        } else {
            Log.i("TToast", "toast msg: " + msg);
        }
    }

    @SuppressLint("ShowToast")
    public static Toast getToast(Context context) {
        // A null context returns the shared toast as it stands, which is null until some call
        // passes a non-null context; showWithDuration then only logs the message.
        if (context == null) {
            return sharedToast;
        } else {
            if (sharedToast == null) {
                synchronized (ToastHelper.class) {
                    if (sharedToast == null) {
                        sharedToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                }
            }

            return sharedToast;
        }
    }
}

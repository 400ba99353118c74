/*
 * Handler that passes each non-null message to a listener held only weakly, so pending messages
 * don't keep the listener alive; once the listener is collected, messages are dropped.
 */
package ads.loader;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SafeHandler extends Handler {

    public final WeakReference<MessageListener> listenerRef;

    public SafeHandler(MessageListener listener) {
        // Binds to the Looper of the thread that constructs it.
        super();
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = listenerRef.get();
        if (listener != null && msg != null) {
            listener.onMessage(msg);
        }
    }

    public interface MessageListener {
        void onMessage(Message msg);
    }
}

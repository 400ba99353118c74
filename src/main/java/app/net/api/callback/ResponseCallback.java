package app.net.api.callback;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.shuabu.network.http.Response;
import com.shuabu.network.http.exception.ServerException;
import com.shuabu.ui.BaseViewModel;

/**
 * Receives one reply on the main thread. A callback tied to a lifecycle owner or a view model is
 * dropped once that owner is destroyed or the view model cleared.
 */
public abstract class ResponseCallback<T> {

    private final LifecycleOwner owner;
    private final BaseViewModel viewModel;

    public ResponseCallback() {
        this((LifecycleOwner) null);
    }

    public ResponseCallback(LifecycleOwner owner) {
        this.owner = owner;
        this.viewModel = null;
    }

    public ResponseCallback(BaseViewModel viewModel) {
        this.owner = null;
        this.viewModel = viewModel;
    }

    public boolean isAlive() {
        if (owner != null && owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return false;
        }
        return viewModel == null || !viewModel.isCleared();
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(ServerException exception) {
        onFailure(exception);
    }

    public void onFailure(ServerException exception) {
    }
}

/*
 * Subclasses supply getLayoutId and may override createViewModel and the hooks. StatusFollower
 * ties the view model to the view's lifecycle, not the fragment's, and gives it the host activity
 * as its context, so it is set up again each time the view is recreated.
 */
package com.shuabu.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jm.shuabu.mine.ui.PageRoutesKt;
import com.jm.shuabulib.R;
import com.wall_e.multiStatusLayout.MultiStatusConstraintLayout;

import app.statusbar.StatusBarUtil;

/**
 * A tab or page fragment: inflates getLayoutId(), creates its view model, then runs
 * setupStatusBar, initViews and initData.
 */
public abstract class BaseFragment<VM extends BaseViewModel> extends Fragment {

    protected VM viewModel;

    public abstract int getLayoutId();

    @Nullable
    protected VM createViewModel() {
        return null;
    }

    protected void setupStatusBar() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = createViewModel();
        // onInit runs inside attach, before initViews; a status it sets now is still delivered
        // when setStatusLayout observes later, since LiveData replays its latest value.
        StatusFollower.attach(getViewLifecycleOwner(), requireActivity(), viewModel);
        setupStatusBar();
        initViews();
        initData();
    }

    public <T extends BaseViewModel> T obtainViewModel(Class<T> clazz) {
        // Scoped to this fragment, so the same class gives the same instance while the fragment
        // lives.
        return new ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication())).get(clazz);
    }

    /** The layout follows the view model's page state. */
    public void setStatusLayout(MultiStatusConstraintLayout layout) {
        StatusFollower.follow(getViewLifecycleOwner(), viewModel, layout);
    }

    /** Gives the status_bar_view placeholder the height of the system status bar. */
    protected void initStatusBarHeight() {
        // With no view yet or no status_bar_view in the layout, nothing changes.
        View bar = getView() == null ? null : getView().findViewById(R.id.status_bar_view);
        if (bar != null) {
            bar.getLayoutParams().height = StatusBarUtil.INSTANCE.getStatusBarHeight(requireContext());
            bar.requestLayout();
        }
    }

    public Object navigate(String path, @Nullable Bundle extras) {
        return navigate(path, extras, false);
    }

    /**
     * The two-argument form passes false for greenChannel; openRoute's result is returned as is.
     */
    public Object navigate(String path, @Nullable Bundle extras, boolean greenChannel) {
        return PageRoutesKt.openRoute(path, extras, greenChannel);
    }
}

package com.shuabu.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.jm.common.core.app.runtime.AppRuntime;
import com.wall_e.multiStatusLayout.MultiStatusConstraintLayout;

/**
 * A page with an optional layout (getLayoutId() of -1 sets none) and view model.
 */
public abstract class BaseActivity<VM extends BaseViewModel> extends FragmentActivity {

    protected VM viewModel;

    public abstract int getLayoutId();

    @Nullable
    protected VM createViewModel() {
        return null;
    }

    protected void initView() {
    }

    protected void initData() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        viewModel = createViewModel();
        StatusFollower.attach(this, this, viewModel);
        initView();
        initData();
    }

    /** The page in front is where the dialogs that web pages ask for show. */
    @Override
    protected void onResume() {
        super.onResume();
        AppRuntime.getInstance().attach(this);
    }

    public <T extends BaseViewModel> T obtainViewModel(Class<T> clazz) {
        return new ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(clazz);
    }

    /** A color of -1 keeps the current bar color; dark asks for dark bar icons. */
    public void setStatusBar(int color, boolean dark) {
        if (color != -1) {
            getWindow().setStatusBarColor(color);
        }
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** The layout follows the view model's page state. */
    public void setStatusLayout(MultiStatusConstraintLayout layout) {
        StatusFollower.follow(this, viewModel, layout);
    }
}

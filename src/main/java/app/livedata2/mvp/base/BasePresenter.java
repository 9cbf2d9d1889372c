package app.livedata2.mvp.base;

import app.core.base.arch.view.BaseView;

/** Base of presenters that drive one view of type V. */
public abstract class BasePresenter<V extends BaseView> {
}

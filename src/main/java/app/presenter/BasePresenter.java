/*
 * Holds the view that subclasses report results to from callbacks.
 */
package app.presenter;

import app.view.LoadableView;

public abstract class BasePresenter<T extends LoadableView> {
    protected T view;

    public BasePresenter(T view) {
        this.view = view;
    }
}

/*
 * Lets a presenter receive its view; BasePresenter implements it.
 */
package net.garrimex.mvp.base;

public interface ViewAttacher<V extends MvpView> {
    void attachView(V view);
}

package net.garrimex.mvp.base;

public interface MvpView {

    // 仅为标记接口，便于 BasePresenter<V extends MvpView, R extends DataModel> 泛型约束
}

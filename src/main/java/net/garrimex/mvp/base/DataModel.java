package net.garrimex.mvp.base;

/**
 * BasePresenter builds implementations by reflection, so they need an accessible constructor
 * taking a Context.
 */
public interface DataModel {

    // 仅为标记接口，便于 BasePresenter<V, R extends DataModel> 泛型约束
}

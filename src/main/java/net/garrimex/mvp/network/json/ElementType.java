package net.garrimex.mvp.network.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the element class of a List field, so that JsonUtils.fromJson can fill it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(java.lang.annotation.ElementType.FIELD)
public @interface ElementType {
    Class<?> value();
}

package net.garrimex.core.util.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an Activity or Fragment that receives the answer to the permission request
 * with the same code, called as method(Result, PermissionRequest).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Permission {
    int requestCode();

    /** Where the permission stands before a request. */
    enum State {
        AVAILABLE, RATIONAL, ASKABLE, UNAVAILABLE
    }

    /** The answer handed to the annotated method. */
    enum Result {
        GRANTED, DENIED, GO_SETTING, NONE, RATIONAL
    }
}

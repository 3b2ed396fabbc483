package com.obsatro.navapp.internals;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The API level from which a data type exists. {@link DataObjectInvocationHandler} refuses to build
 * an object of such a type for a lower API level.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Since {
    int value();
}

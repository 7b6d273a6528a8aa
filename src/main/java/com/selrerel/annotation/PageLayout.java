package com.selrerel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于注解 Fragment / Activity
 */

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PageLayout {
    /**
     * -1 means no layout given; runtime retention keeps it readable by reflection.
     */
    int layoutRes() default -1;

    /**
     * Same as layoutRes, for the positional form @PageLayout(R.layout.x).
     */
    int value() default -1;

}

package com.selrerel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 是否启用
 */

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Enabled {
    // Defaults to true; runtime retention lets it be read by reflection.
    boolean enabled() default true;

    // Same as enabled, for the positional form @Enabled(false).
    boolean value() default true;
}

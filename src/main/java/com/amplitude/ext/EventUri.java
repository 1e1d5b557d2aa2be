/*
 * Runtime-retained field annotation holding a uri string, empty by default, readable through
 * reflection.
 */
package com.amplitude.ext;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义Event类型传送的uri
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventUri {
    String uri() default "";
}

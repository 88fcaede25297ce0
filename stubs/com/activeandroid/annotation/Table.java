/*
 * Stand-in for ActiveAndroid's @Table (no registry serves that library): names the SQLite table
 * of a Model. A Model without it uses its class's simple name.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}

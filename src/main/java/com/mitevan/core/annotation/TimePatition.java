/*
 * A runtime type annotation read from the entity class; in the tests Energy uses month on its
 * read_time column, alongside Dimension Time.
 */
package com.mitevan.core.annotation;

import com.mitevan.core.enumeration.TimePatitionType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表时间分区：按 column 列分月表或年表
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TimePatition {
    TimePatitionType type();

    String column();
}

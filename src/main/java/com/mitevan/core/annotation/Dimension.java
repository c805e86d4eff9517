/*
 * A runtime annotation on the entity class that gives its data dimension; Energy in the tests
 * pairs Time with TimePatition.
 */
package com.mitevan.core.annotation;

import com.mitevan.core.enumeration.EMSDimension;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体数据维度，EMSDimension.Time 时按 splitTimeType 分表
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Dimension {
    EMSDimension dimension();
}

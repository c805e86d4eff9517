/*
 * A runtime type annotation found by EMSAnalysis through a classpath scan, where two classes with
 * the same name leave only the last one scanned in its map.
 */
package com.mitevan.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体标识，name 为实体分析信息（EMSAnalysis）中的键
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity {
    String name();
}

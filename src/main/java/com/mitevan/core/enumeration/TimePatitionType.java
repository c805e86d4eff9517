/*
 * Three constants, no, month and year, name the partition choice.
 */
package com.mitevan.core.enumeration;

/**
 * 表时间分区类型
 */
public enum TimePatitionType {
    no, month, year;
}

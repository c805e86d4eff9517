/*
 * Lists the operators that a BusinessObject's specialOperateMap can attach to a property for
 * queries by sample.
 */
package com.mitevan.core.enumeration;

/**
 * 特殊查询操作符
 */
public enum SpecialOperator {
    $in, $gte, $gt, $lte, $lt, $null, $exists
}

/*
 * Represents one condition on a property as an operator and its operand, both stored unchanged.
 */
package com.mitevan.core.mvc.pojo;

import com.mitevan.core.enumeration.SpecialOperator;

/**
 * 一个属性上的特殊查询条件：操作符及其值
 */
public class SpecialOperation {
    private SpecialOperator specialOperator;
    /**
     * The tests pass a list for $in, a bound for the range operators, false for $exists and null
     * for $null.
     */
    private Object value;

    public SpecialOperation(SpecialOperator specialOperator, Object value) {
        this.specialOperator = specialOperator;
        this.value = value;
    }

    public SpecialOperator getSpecialOperator() {
        return specialOperator;
    }

    public Object getValue() {
        return value;
    }
}

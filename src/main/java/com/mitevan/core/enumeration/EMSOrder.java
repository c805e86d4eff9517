/*
 * Pairs each sort direction with an integer and a boolean code: Asc carries 1 and true, Desc
 * carries 0 and false.
 */
package com.mitevan.core.enumeration;

public enum  EMSOrder {
    Asc(1, true),
    Desc(0, false);

    private Integer intValue;
    private Boolean booleanValue;

    EMSOrder(Integer intValue, Boolean booleanValue) {
        this.intValue = intValue;
        this.booleanValue = booleanValue;
    }

    public Integer getIntValue() {
        return intValue;
    }

    public Boolean getBooleanValue() {
        return booleanValue;
    }

}

/*
 * Holds one column's name together with the PropertyDescriptor of the field it came from, as
 * EMSAnalysis builds it.
 */
package com.mitevan.core.dto.analysis;

import java.beans.PropertyDescriptor;

/**
 * 列分析信息：列名及对应属性，按列名排序
 */
public class EMSColumnAnalysis implements Comparable<EMSColumnAnalysis> {
    private String name;
    private PropertyDescriptor propertyDescriptor;

    public EMSColumnAnalysis(String name, PropertyDescriptor propertyDescriptor) {
        this.name = name;
        this.propertyDescriptor = propertyDescriptor;
    }

    public String getName() {
        return name;
    }

    public PropertyDescriptor getPropertyDescriptor() {
        return propertyDescriptor;
    }

    @Override
    public int compareTo(EMSColumnAnalysis other) {
        // Compares by column name alone using String's case-sensitive order, so building_id sorts
        // before meter_id.
        return name.compareTo(other.name);
    }
}

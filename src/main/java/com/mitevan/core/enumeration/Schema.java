/*
 * Names fixed schemas as constants, each with a lower-case text value.
 */
package com.mitevan.core.enumeration;

public enum  Schema {
    EMS,
    UDM,
    EMSVDATA,
    TENANT,
    WORKFLOW,
    ENERGYDATA,
    OBJECTDATA,
    METERDATA,
    ORIGINALDATA,
    SERVICEDATA,
    TENEMENTDATA,
    NONE,
    MAINTENANCE,
    SAAS;

    /**
     * Lower-cases the constant's own name, e.g. EMSVDATA gives emsvdata.
     */
    public String getValue(){
        return this.name().toLowerCase();
    }
}

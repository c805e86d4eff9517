/*
 * Defines five dimension constants: No, Building, BuildingTime, BuildingEnergyTime and Time.
 */
package com.mitevan.core.enumeration;

public enum EMSDimension {
    No,
    Building,
    BuildingTime,
    BuildingEnergyTime,
    Time
}

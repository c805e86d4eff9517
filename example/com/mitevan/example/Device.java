/*
 * Defines a device row in table device of schema ems.dbo, keyed by device_id and indexed on
 * building_id. EMSAnalysis finds the class through its Entity annotation and maps each Column
 * field to a column through the field's getter and setter.
 */
package com.mitevan.example;

import com.mitevan.core.annotation.Dimension;
import com.mitevan.core.annotation.Entity;
import com.mitevan.core.enumeration.EMSDimension;
import com.mitevan.core.mvc.pojo.BusinessObject;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

/** The example's entity, and the DTO its business service reads from JSON. */
@Entity(name = "Device")
@Dimension(dimension = EMSDimension.Building)
@Table(name = "device", schema = "ems.dbo", indexes = @Index(columnList = "building_id"))
public class Device extends BusinessObject {
    /**
     * Because this field carries Id, its column name, device_id, becomes the table's primary key
     * in EMSAnalysis.
     */
    @Id
    @Column(name = "device_id")
    private String deviceId;
    /**
     * This is the only index column, and Example queries and counts by it alone.
     */
    @Column(name = "building_id")
    private Integer buildingId;
    /**
     * The Column name is empty, so EMSAnalysis uses the field name, name, as the column.
     */
    @Column
    private String name;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(Integer buildingId) {
        this.buildingId = buildingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Null fields print as null, e.g. Device{d-1, building null, null} for a sample that sets
        // only the id.
        return "Device{" + deviceId + ", building " + buildingId + ", " + name + "}";
    }
}

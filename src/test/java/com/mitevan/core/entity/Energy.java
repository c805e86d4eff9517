/*
 * A test entity for time-split tables, with Dimension Time, month partitioning on read_time and
 * schema ems. It has a unique index on building_id then read_time but no Id field, so EMSAnalysis
 * records a null primary key.
 */
package com.mitevan.core.entity;

import com.mitevan.core.annotation.Dimension;
import com.mitevan.core.annotation.Entity;
import com.mitevan.core.annotation.TimePatition;
import com.mitevan.core.enumeration.EMSDimension;
import com.mitevan.core.enumeration.TimePatitionType;
import com.mitevan.core.mvc.pojo.BusinessObject;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * ZillionDaoImplTest expects saves to need splitTimeType, and with value 1 to land in table
 * energy_1h. There a second save with the same building and time replaces the value.
 */
@Entity(name = "Energy")
@Dimension(dimension = EMSDimension.Time)
@TimePatition(type = TimePatitionType.month, column = "read_time")
@Table(name = "energy", schema = "ems", indexes = @Index(columnList = "building_id, read_time", unique = true))
public class Energy extends BusinessObject {
    @Column(name = "building_id")
    private Integer buildingId;
    @Column(name = "read_time")
    private Date readTime;
    /**
     * The Column name is empty, so the column is named value after the field.
     */
    @Column
    private Double value;

    public Integer getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(Integer buildingId) {
        this.buildingId = buildingId;
    }

    public Date getReadTime() {
        return readTime;
    }

    public void setReadTime(Date readTime) {
        this.readTime = readTime;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}

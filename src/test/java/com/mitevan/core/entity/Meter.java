/*
 * The test entity for the zillionDao tests, stored in table meter of schema ems.dbo and keyed by
 * meter_id. It has one non-unique index over building_id, meter_type and reading, in that order.
 * ZillionDaoImplTest relies on that order to decide which samples the DAO accepts.
 */
package com.mitevan.core.entity;

import com.mitevan.core.annotation.Dimension;
import com.mitevan.core.annotation.Entity;
import com.mitevan.core.enumeration.EMSDimension;
import com.mitevan.core.mvc.pojo.BusinessObject;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * Its Column fields span String, Integer, Long, Double, Date and Boolean, so the round-trip test
 * covers each of these types.
 */
@Entity(name = "Meter")
@Dimension(dimension = EMSDimension.Building)
@Table(name = "meter", schema = "ems.dbo", indexes = @Index(columnList = "building_id, meter_type, reading"))
public class Meter extends BusinessObject {
    @Id
    @Column(name = "meter_id")
    private String meterId;
    @Column(name = "building_id")
    private Integer buildingId;
    /**
     * meter_type sits in the middle of the index, so the tests expect a sample that sets building
     * and reading without it to be refused.
     */
    @Column(name = "meter_type")
    private Long meterType;
    @Column
    private Double reading;
    /**
     * read_time is stored but belongs to no index.
     */
    @Column(name = "read_time")
    private Date readTime;
    /**
     * active is outside the index, so the tests expect conditions on it to be refused.
     */
    @Column
    private Boolean active;

    public String getMeterId() {
        return meterId;
    }

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }

    public Integer getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(Integer buildingId) {
        this.buildingId = buildingId;
    }

    public Long getMeterType() {
        return meterType;
    }

    public void setMeterType(Long meterType) {
        this.meterType = meterType;
    }

    public Double getReading() {
        return reading;
    }

    public void setReading(Double reading) {
        this.reading = reading;
    }

    public Date getReadTime() {
        return readTime;
    }

    public void setReadTime(Date readTime) {
        this.readTime = readTime;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
}

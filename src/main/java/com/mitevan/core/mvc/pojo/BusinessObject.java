/*
 * The base class of each entity, carrying query controls that are not columns: paging, the time
 * split type, sort order and per-property special conditions. EMSAnalysis reads only fields
 * declared on the entity class itself, so none of these become columns.
 */
package com.mitevan.core.mvc.pojo;

import com.mitevan.core.enumeration.EMSOrder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务对象基类：分页、时间分表类型、排序及按属性名登记的特殊查询条件
 */
public class BusinessObject {
    private Long skip;
    private Long limit;
    /**
     * The tests expect a save of a Time-dimension entity to be refused when this is null or 3, and
     * to go to table energy_1h when it is 1.
     */
    private Integer splitTimeType;
    /**
     * Maps property name to order, and LinkedHashMap keeps the order in which entries were put;
     * the tests sort by reading Desc.
     */
    private LinkedHashMap<String, EMSOrder> sortMap = new LinkedHashMap<String, EMSOrder>();
    /**
     * Maps a property name to its conditions, and one property may hold several, e.g. $gte 5.0 and
     * $lt 9.0 on reading. Both maps start empty, so the getters return null only after a null is
     * set.
     */
    private Map<String, List<SpecialOperation>> specialOperateMap = new HashMap<String, List<SpecialOperation>>();

    public Long getSkip() {
        return skip;
    }

    public void setSkip(Long skip) {
        this.skip = skip;
    }

    public Long getLimit() {
        return limit;
    }

    public void setLimit(Long limit) {
        this.limit = limit;
    }

    public Integer getSplitTimeType() {
        return splitTimeType;
    }

    public void setSplitTimeType(Integer splitTimeType) {
        this.splitTimeType = splitTimeType;
    }

    public LinkedHashMap<String, EMSOrder> getSortMap() {
        return sortMap;
    }

    public Map<String, List<SpecialOperation>> getSpecialOperateMap() {
        return specialOperateMap;
    }

    public void setSpecialOperateMap(Map<String, List<SpecialOperation>> specialOperateMap) {
        this.specialOperateMap = specialOperateMap;
    }
}

/*
 * Holds one entity's table metadata, which is set only through the constructor; the returned map
 * and list can still be changed by callers.
 */
package com.mitevan.core.dto.analysis;

import java.util.List;
import java.util.Map;

/**
 * 表分析信息：表名、schema（如 "ems.dbo"）、主键列名、按属性名索引的列、索引
 */
public class EMSTableAnalysis {
    private String name;
    private String schema;
    /**
     * Holds the column name, not the field name, of the Id field, and is null when no field has
     * Id.
     */
    private String primaryKey;
    /**
     * Keys are field names, e.g. buildingId maps to the building_id entry, in the order
     * getDeclaredFields returned them.
     */
    private Map<String, EMSColumnAnalysis> columnMap;
    /**
     * The list is empty when Table declares no indexes.
     */
    private List<EMSIndexAnalysis> indexList;

    public EMSTableAnalysis(String name, String schema, String primaryKey,
                            Map<String, EMSColumnAnalysis> columnMap, List<EMSIndexAnalysis> indexList) {
        this.name = name;
        this.schema = schema;
        this.primaryKey = primaryKey;
        this.columnMap = columnMap;
        this.indexList = indexList;
    }

    public String getName() {
        return name;
    }

    public String getSchema() {
        return schema;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public Map<String, EMSColumnAnalysis> getColumnMap() {
        return columnMap;
    }

    public List<EMSIndexAnalysis> getIndexList() {
        return indexList;
    }
}

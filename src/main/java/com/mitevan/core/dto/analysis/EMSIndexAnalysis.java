/*
 * Describes one index from a Table annotation, holding its column names in the order written and
 * its unique flag; for Energy these are [building_id, read_time] and true.
 */
package com.mitevan.core.dto.analysis;

import java.util.List;

/**
 * 索引分析信息：按顺序的列名，是否唯一
 */
public class EMSIndexAnalysis {
    private List<String> columnList;
    private Boolean unique;

    public EMSIndexAnalysis(List<String> columnList, Boolean unique) {
        this.columnList = columnList;
        this.unique = unique;
    }

    public List<String> getColumnList() {
        return columnList;
    }

    public Boolean getUnique() {
        return unique;
    }
}

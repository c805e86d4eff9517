/*
 * Wraps the table analysis of one entity, and EMSAnalysis stores one per Entity name.
 */
package com.mitevan.core.dto.analysis;

/**
 * 实体分析信息
 */
public class EMSEntityAnalysis {
    private EMSTableAnalysis table;

    public EMSEntityAnalysis(EMSTableAnalysis table) {
        this.table = table;
    }

    public EMSTableAnalysis getTable() {
        return table;
    }
}

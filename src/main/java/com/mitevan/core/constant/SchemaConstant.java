/*
 * Exposes the Schema enum as a map from constant name to database name, and ZillionDaoImplTest
 * checks each value against the table cache.
 */
package com.mitevan.core.constant;

import com.mitevan.core.enumeration.Schema;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据库常量
 */
public class SchemaConstant {
    /**
     * 每个Schema常量名对应其数据库名，如 EMS 对应 "ems"
     */
    public static Map<String, String> getSchemaMap() {
        // LinkedHashMap keeps the enum's declaration order, and every call builds a new map.
        Map<String, String> schemaMap = new LinkedHashMap<String, String>();
        for (Schema schema : Schema.values()) {
            schemaMap.put(schema.name(), schema.getValue());
        }
        return schemaMap;
    }
}

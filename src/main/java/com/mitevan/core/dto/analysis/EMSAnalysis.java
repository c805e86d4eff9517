/*
 * Builds a startup registry of table metadata for each class under com.mitevan that carries
 * Entity. init scans the classpath, and analyseTable turns each class's Table annotation and
 * Column fields into an EMSTableAnalysis. That analysis is wrapped in an EMSEntityAnalysis and
 * stored under the Entity name. The map is filled once here and afterwards only read through
 * getEntityMap.
 */
package com.mitevan.core.dto.analysis;

import com.mitevan.core.annotation.Entity;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Component;

/**
 * 实体分析：扫描 com.mitevan 下带 @Entity 的类，按 @Entity.name() 登记其表信息
 */
@Component
public class EMSAnalysis {
    /**
     * getEntityMap returns this field itself, so callers share one map.
     */
    private Map<String, EMSEntityAnalysis> entityMap = new HashMap<String, EMSEntityAnalysis>();

    @PostConstruct
    private void init() throws Exception {
        // Passing false turns off the default component filters, so only the Entity filter decides
        // which classes become candidates.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Entity.class));
        for (BeanDefinition definition : scanner.findCandidateComponents("com.mitevan")) {
            // Each class is loaded by its scanned name, and its annotation is then read from the
            // loaded class.
            Class<?> cls = Class.forName(definition.getBeanClassName());
            entityMap.put(cls.getAnnotation(Entity.class).name(), new EMSEntityAnalysis(analyseTable(cls)));
        }
    }

    /**
     * Every Entity class must also carry Table, because its name, schema and indexes are read
     * unconditionally.
     */
    private EMSTableAnalysis analyseTable(Class<?> cls) throws Exception {
        Table table = cls.getAnnotation(Table.class);
        String primaryKey = null;
        Map<String, EMSColumnAnalysis> columnMap = new LinkedHashMap<String, EMSColumnAnalysis>();
        // Only fields declared on the class itself are read, so BusinessObject's paging and sort
        // fields never become columns, and fields without Column are skipped.
        for (Field field : cls.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            // Meter's reading field has an empty name and maps to column reading, while its
            // buildingId field maps to building_id.
            String name = "".equals(column.name()) ? field.getName() : column.name();
            // With several Id fields the last one met wins, and with none the primary key stays
            // null, as it does for Energy.
            if (field.isAnnotationPresent(Id.class)) {
                primaryKey = name;
            }
            // Entries are keyed by field name, not column name, and PropertyDescriptor needs a
            // getter and a setter for the field or it throws IntrospectionException.
            columnMap.put(field.getName(), new EMSColumnAnalysis(name, new PropertyDescriptor(field.getName(), cls)));
        }

        List<EMSIndexAnalysis> indexList = new ArrayList<EMSIndexAnalysis>();
        for (Index index : table.indexes()) {
            // The split on commas absorbs surrounding spaces, so "building_id, read_time" gives
            // [building_id, read_time] in that order.
            indexList.add(new EMSIndexAnalysis(Arrays.asList(index.columnList().trim().split("\\s*,\\s*")), index.unique()));
        }
        // The schema is passed as written, such as ems.dbo, or empty when Table gives none, as for
        // Item.
        return new EMSTableAnalysis(table.name(), table.schema(), primaryKey, columnMap, indexList);
    }

    public Map<String, EMSEntityAnalysis> getEntityMap() {
        return entityMap;
    }
}

/*
 * Exercises the zillionDao bean against the test server, covering startup caching, save and query
 * round trips, and special operators with sorting and paging. It also covers the index rules that
 * refuse criteria, update and remove by sample, raw JSON commands, refused batch calls and
 * time-split tables. Each test uses its own building id or meter id prefix because all tests share
 * one server whose data stays between them.
 */
package com.mitevan.core.mvc.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mitevan.core.TestContext;
import com.mitevan.core.constant.SchemaConstant;
import com.mitevan.core.constant.SystemConstant;
import com.mitevan.core.entity.Energy;
import com.mitevan.core.entity.Meter;
import com.mitevan.core.enumeration.EMSOrder;
import com.mitevan.core.enumeration.SpecialOperator;
import com.mitevan.core.mvc.dao.CoreDao;
import com.mitevan.core.mvc.pojo.BusinessObject;
import com.mitevan.core.mvc.pojo.SpecialOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class ZillionDaoImplTest {
    /**
     * A raw select of building 6 meters in database ems, from which the tests derive the count and
     * failing commands by string replacement.
     */
    private static final String SELECT = "{\"QueryType\":\"combine_select\",\"Database\":\"ems\",\"Datatable\":\"meter\",\"Criterias\":[{\"building_id\":6}]}";
    private static CoreDao dao;

    @BeforeClass
    public static void start() throws Exception {
        dao = TestContext.bean("zillionDao", CoreDao.class);
    }

    /**
     * Null arguments leave that field out of the sample's criteria.
     */
    private static Meter meter(String meterId, Integer buildingId, Long meterType, Double reading) {
        Meter meter = new Meter();
        meter.setMeterId(meterId);
        meter.setBuildingId(buildingId);
        meter.setMeterType(meterType);
        meter.setReading(reading);
        return meter;
    }

    private static <T extends BusinessObject> T with(T sample, String property, SpecialOperator operator, Object value) {
        // Appends one operator to a property's condition list, creating the list on first use, and
        // returns the sample so that calls can nest.
        sample.getSpecialOperateMap().computeIfAbsent(property, p -> new ArrayList<>()).add(new SpecialOperation(operator, value));
        return sample;
    }

    private static List<String> ids(List<Meter> meters) {
        List<String> ids = new ArrayList<>();
        meters.forEach(meter -> ids.add(meter.getMeterId()));
        return ids;
    }

    private static List<Object> tables(String database) throws Exception {
        List<Object> tables = new ArrayList<>();
        // Each table_list row carries a table name under key.
        dao.queryBySql("{\"QueryType\":\"table_list\",\"Database\":\"" + database + "\"}", null).forEach(row -> tables.add(row.get("key")));
        return tables;
    }

    /**
     * Passes only when the call throws and the message contains the given text.
     */
    private static void refused(String message, ThrowingRunnable call) {
        String actual = assertThrows(Exception.class, call).getMessage();
        assertTrue(actual, actual.contains(message));
    }

    @Test
    public void startConnectsAndCachesTheProjectDatabases() {
        assertTrue(TestContext.log.toString().contains("ZillionDaoImpl Zillion已连接"));
        // Each database name from SchemaConstant must be a key of the table cache after startup.
        assertTrue(ZillionDaoImpl.tableMap.keySet().containsAll(SchemaConstant.getSchemaMap().values()));
    }

    @Test
    public void savedObjectComesBackWithEveryFieldAndItsKeyReplaces() throws Exception {
        Meter meter = meter("s-1", 1, 10L, 2.5);
        // Every field is set, including a Date and a Boolean, so the JSON comparison below covers
        // each column type.
        meter.setReadTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 08:30:15"));
        meter.setActive(true);
        assertEquals(1, dao.save(meter));
        // Meter's schema is ems.dbo, yet the new table is listed under database ems.
        assertTrue(tables("ems").contains("meter"));

        List<Meter> found = dao.query(meter("s-1", null, null, null));
        assertEquals(1, found.size());
        // Serializing both objects with the same mapper compares every property at once, including
        // the inherited paging and sort fields.
        assertEquals(SystemConstant.jsonMapper.writeValueAsString(meter), SystemConstant.jsonMapper.writeValueAsString(found.get(0)));

        // A save with the same key s-1 replaces the row, so the first match now reads 3.5.
        dao.save(meter("s-1", 1, 10L, 3.5));
        assertEquals(Double.valueOf(3.5), dao.query(meter("s-1", null, null, null)).get(0).getReading());
    }

    @Test
    public void savedListIsCountedBySample() throws Exception {
        // Saving a list returns the total, 3.
        assertEquals(3, dao.save(Arrays.asList(meter("l-1", 2, 10L, 1.0), meter("l-2", 2, 20L, 2.0), meter("l-3", 2, 30L, 3.0))));
        assertEquals(3, dao.count(meter(null, 2, null, null)));
    }

    @Test
    public void queryBySampleTakesInRangeNullSortAndPaging() throws Exception {
        // The types and readings are chosen so that each query below selects a known subset, and
        // q-5 has no meter type.
        dao.save(Arrays.asList(meter("q-1", 3, 10L, 1.0), meter("q-2", 3, 20L, 5.0), meter("q-3", 3, 20L, 9.0),
                meter("q-4", 4, 10L, 7.0), meter("q-5", 3, null, 4.0), meter("q-6", 4, 30L, 7.0)));

        // $in on the first two index columns, buildings 3 or 4 with type 10, gives q-1 and q-4.
        Meter in = with(with(new Meter(), "buildingId", SpecialOperator.$in, Arrays.asList(3, 4)), "meterType", SpecialOperator.$in, Arrays.asList(10L));
        assertEquals(Arrays.asList("q-1", "q-4"), ids(dao.query(in)));

        // Equality on building 3 and type 20 plus a range on reading, the last index column, keeps
        // q-2 at 5.0 and drops q-3 at 9.0 through the exclusive $lt.
        Meter range = with(with(meter(null, 3, 20L, null), "reading", SpecialOperator.$gte, 5.0), "reading", SpecialOperator.$lt, 9.0);
        assertEquals(Arrays.asList("q-2"), ids(dao.query(range)));

        // $null and $exists false both match the one building 3 row with no meter type, q-5.
        assertEquals(Arrays.asList("q-5"), ids(dao.query(with(meter(null, 3, null, null), "meterType", SpecialOperator.$null, null))));
        assertEquals(Arrays.asList("q-5"), ids(dao.query(with(meter(null, 3, null, null), "meterType", SpecialOperator.$exists, false))));

        // Building 3 sorted by reading descending is q-3 9.0, q-2 5.0, q-5 4.0, q-1 1.0, so
        // skipping 1 and taking 2 leaves q-2 and q-5.
        Meter page = meter(null, 3, null, null);
        page.getSortMap().put("reading", EMSOrder.Desc);
        page.setSkip(1L);
        page.setLimit(2L);
        assertEquals(Arrays.asList("q-2", "q-5"), ids(dao.query(page, false)));
    }

    @Test
    public void criteriaThatFitNoIndexAreRefused() {
        // A range on buildingId followed by an equality on meterType is refused.
        refused("只有最后一个查询条件可以做范围查询", () -> dao.query(with(meter(null, null, 10L, null), "buildingId", SpecialOperator.$gte, 1)));
        // active is not an index column.
        refused("查询条件不在索引字段内", () -> dao.query(with(new Meter(), "active", SpecialOperator.$in, Arrays.asList(true))));
        // Building and reading without meter_type between them skip an index column.
        refused("查询条件不符合索引字段排序", () -> dao.query(meter(null, 1, null, 2.0)));
        // Unlike $exists false, $exists true is refused.
        refused("不支持is not null查询", () -> dao.query(with(meter(null, 1, null, null), "meterType", SpecialOperator.$exists, true)));
    }

    @Test
    public void updateAndRemoveBySample() throws Exception {
        dao.save(Arrays.asList(meter("u-1", 5, 10L, 1.0), meter("u-2", 5, 20L, 2.0)));
        Meter values = new Meter();
        values.setReading(8.5);
        // The sample for building 5 with type 10 picks u-1 alone, and values sets only reading, so
        // one row changes.
        assertEquals(1, dao.update(meter(null, 5, 10L, null), values));
        assertEquals(Double.valueOf(8.5), dao.query(meter("u-1", null, null, null)).get(0).getReading());

        // Removing by building 5 deletes both u rows.
        assertEquals(2, dao.remove(meter(null, 5, null, null)));
        assertEquals(0, dao.count(meter(null, 5, null, null)));
    }

    @Test
    public void rawCommandsRunAndAreLogged() throws Exception {
        dao.save(meter("r-1", 6, 10L, 1.0));
        String insert = "{\"QueryType\":\"insert\",\"Database\":\"ems\",\"Datatable\":\"meter\",\"InsertObject\":{\"meter_id\":\"r-2\",\"building_id\":6}}";
        assertEquals(1, dao.executeUpdate(insert, null));
        // The row from the raw insert is read back second, after r-1 saved as an object.
        assertEquals("r-2", dao.queryBySql(SELECT, null).get(1).get("meter_id"));
        assertEquals(Arrays.asList("r-1", "r-2"), ids(dao.query(SELECT, null, Meter.class)));
        assertEquals(2, dao.count(SELECT.replace("combine_select", "combine_select_count"), null));
        // A count command queried into Meter objects yields no rows.
        assertTrue(dao.query(SELECT.replace("combine_select", "combine_select_count"), null, Meter.class).isEmpty());
        // Raw commands appear verbatim in the log that TestContext captures.
        assertTrue(TestContext.log.toString().contains(insert));
        // Renaming the table to missing makes the insert fail with the failure prefix.
        refused("操作失败", () -> dao.executeUpdate(insert.replace("meter\"", "missing\""), null));
    }

    @Test
    public void batchOperationsAreRefused() {
        List<Meter> list = Collections.singletonList(meter("b-1", 7, null, null));
        // Both batchUpdate forms, batchQuery and remove of a list are refused with the same
        // message, while the single-object forms work.
        refused("暂不支持此操作！", () -> dao.batchUpdate("{}", null));
        refused("暂不支持此操作！", () -> dao.batchUpdate(list, list));
        refused("暂不支持此操作！", () -> dao.batchQuery(list, new LinkedHashMap<>(), 0L, 1L));
        refused("暂不支持此操作！", () -> dao.remove(list));
    }

    @Test
    public void timeTablesAreSplitBySplitTimeTypeAndKeyedByTheUniqueIndex() throws Exception {
        Energy energy = new Energy();
        energy.setBuildingId(8);
        energy.setReadTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 09:00:00"));
        energy.setValue(1.0);
        // This Time-dimension entity cannot be saved while splitTimeType is null, and 3 is refused
        // with a message listing the accepted values.
        refused("splitTimeType值不能为空", () -> dao.save(energy));
        energy.setSplitTimeType(3);
        refused("合法值为0/1/2/4", () -> dao.save(energy));

        energy.setSplitTimeType(1);
        // The two saves share building and read time, the unique index columns, so one row remains
        // with the latest value, 2.0.
        dao.save(energy);
        energy.setValue(2.0);
        dao.save(energy);
        // With splitTimeType 1 the rows are stored in table energy_1h.
        assertTrue(tables("ems").contains("energy_1h"));
        // The sample sets splitTimeType 1 as the saves did, and finds the single row.
        Energy sample = new Energy();
        sample.setBuildingId(8);
        sample.setSplitTimeType(1);
        assertEquals(Double.valueOf(2.0), dao.query(sample).get(0).getValue());
        assertEquals(1, dao.count(sample));
    }
}

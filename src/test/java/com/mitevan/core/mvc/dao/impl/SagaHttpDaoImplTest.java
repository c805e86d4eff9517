/*
 * Checks the sagaHttpDao bean against the server that TestContext starts, for raw JSON commands
 * and for object operations on Item, which has no schema. The tests share one server and
 * ZillionDaoImpl's static tableMap, so tables made in one test, such as raw and item, stay for the
 * others.
 */
package com.mitevan.core.mvc.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mitevan.core.TestContext;
import com.mitevan.core.entity.Item;
import com.mitevan.core.mvc.dao.CoreDao;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SagaHttpDaoImplTest {
    private static CoreDao dao;

    @BeforeClass
    public static void start() throws Exception {
        // TestContext starts the server and the single Spring context on first use, so this class
        // and ZillionDaoImplTest share them.
        dao = TestContext.bean("sagaHttpDao", CoreDao.class);
    }

    private static List<String> ids(List<Item> items) {
        List<String> ids = new ArrayList<>();
        items.forEach(item -> ids.add(item.getItemId()));
        return ids;
    }

    @Test
    public void startCachesTheServerTablesUnderTheEmptyDatabase() {
        assertTrue(TestContext.log.toString().contains("SagaHttpDaoImpl Zillion已连接"));
        // probe was created on the server before the context started, so it must already be cached
        // under Item's database key.
        assertTrue(ZillionDaoImpl.tableMap.get("").contains("probe"));
    }

    @Test
    public void rawCommandsGoOverHttp() throws Exception {
        // queryBySql also carries a table_create command, so raw exists before the insert below.
        dao.queryBySql("{\"QueryType\":\"table_create\",\"Datatable\":\"raw\",\"Definition\":{\"Key\":[\"item_id\"]}}", null);
        String insert = "{\"QueryType\":\"insert\",\"Datatable\":\"raw\",\"InsertObject\":{\"item_id\":\"x\",\"group_id\":1,\"score\":0.5}}";
        // These commands carry no Database key, like those for an entity with no schema.
        assertEquals(1, dao.executeUpdate(insert, null));
        String select = "{\"QueryType\":\"combine_select\",\"Datatable\":\"raw\",\"Criterias\":[{\"group_id\":1}]}";
        assertEquals("x", dao.queryBySql(select, null).get(0).get("item_id"));
        assertEquals(Double.valueOf(0.5), dao.query(select, null, Item.class).get(0).getScore());
        // Swapping the query type for combine_select_count turns the same criteria into a count,
        // which is 1 here.
        assertEquals(1, dao.count(select.replace("combine_select", "combine_select_count"), null));

        // A command on a missing table fails: executeUpdate's message starts with a fixed prefix,
        // while query's message includes the server's table not found text.
        String message = assertThrows(Exception.class, () -> dao.executeUpdate(insert.replace("raw", "absent"), null)).getMessage();
        assertTrue(message, message.startsWith("操作失败"));
        message = assertThrows(Exception.class, () -> dao.query(select.replace("raw", "absent"), null, Item.class)).getMessage();
        assertTrue(message, message.contains("table not found"));
    }

    @Test
    public void objectOperationsGoOverHttpForAnEntityWithNoSchema() throws Exception {
        // Each save returns 1, and the first one creates table item, which then shows up in the
        // cache.
        assertEquals(1, dao.save(new Item("a", 1, 1.0)));
        assertEquals(1, dao.save(new Item("b", 1, 2.0)));
        assertTrue(ZillionDaoImpl.tableMap.get("").contains("item"));
        // The assertion depends on the rows coming back in the order a, b for group 1.
        assertEquals(Arrays.asList("a", "b"), ids(dao.query(new Item(null, 1, null))));
        assertEquals(2, dao.count(new Item(null, 1, null)));

        // The first Item picks the row with id a, and the second sets only score, so group_id
        // keeps its value.
        assertEquals(1, dao.update(new Item("a", null, null), new Item(null, null, 5.0)));
        assertEquals(Double.valueOf(5.0), dao.query(new Item("a", null, null)).get(0).getScore());
        // Removing by group 1 deletes both rows, so the count drops to 0.
        assertEquals(2, dao.remove(new Item(null, 1, null)));
        assertEquals(0, dao.count(new Item(null, 1, null)));
    }

    @Test
    public void destroyingStopsNoAgentItNeverStarted() throws Exception {
        // destory is private and is called through reflection, and it must return without error on
        // this bean.
        Method destory = ZillionDaoImpl.class.getDeclaredMethod("destory");
        destory.setAccessible(true);
        destory.invoke(dao);
    }
}

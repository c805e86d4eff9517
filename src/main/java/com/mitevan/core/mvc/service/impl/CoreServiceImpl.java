/*
 * Registers the Spring bean coreService, which forwards every call with unchanged arguments and
 * result to the CoreDao bean named zillionDao. It adds no state, checks or transaction handling,
 * so each rule and error comes from that DAO. ZillionDaoImplTest shows those rules, such as
 * criteria that must fit an index and refused batch calls.
 */
package com.mitevan.core.mvc.service.impl;

import com.mitevan.core.enumeration.EMSOrder;
import com.mitevan.core.mvc.dao.CoreDao;
import com.mitevan.core.mvc.pojo.BusinessObject;
import com.mitevan.core.mvc.service.CoreService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 核心服务：每个调用交给 zillionDao
 * @see CoreService
 */
@Service("coreService")
public class CoreServiceImpl implements CoreService {

    /**
     * The DAO is bound by bean name, so pointing the service at another CoreDao means changing
     * this name.
     */
    @Resource(name = "zillionDao")
    private CoreDao coreDao;

    @Override
    public int executeUpdate(String sql, List<Object> params) throws Exception {
        // In the tests the text is a JSON command, params are null, and the result is the affected
        // count.
        return coreDao.executeUpdate(sql, params);
    }

    @Override
    public List<Map<String, Object>> queryBySql(String sql, List<Object> params) throws Exception {
        // Each row comes back as a map keyed by column name, e.g. item_id.
        return coreDao.queryBySql(sql, params);
    }

    @Override
    public <T extends BusinessObject> List<T> query(String sql, List<Object> params, Class<T> wrapper) throws Exception {
        // Rows are mapped onto wrapper, and a count command sent through this path gives an empty
        // list in the tests.
        return coreDao.query(sql, params, wrapper);
    }

    @Override
    public <T extends BusinessObject> int save(T object) throws Exception {
        // In the tests this returns 1, and saving again with the same key replaces the row.
        return coreDao.save(object);
    }

    @Override
    public <T extends BusinessObject> List<T> query(T sample) throws Exception {
        // Set fields act as equality conditions, and specialOperateMap, sortMap, skip and limit
        // are added to them. The tests expect criteria that do not fit an index to throw.
        return coreDao.query(sample);
    }

    @Override
    public <T extends BusinessObject> List<T> query(T sample, Boolean indexFlag) throws Exception {
        return coreDao.query(sample, indexFlag);
    }

    @Override
    public <T extends BusinessObject> int remove(T sample) throws Exception {
        // Returns the number of rows removed, e.g. 2 for a sample that matches two meters.
        return coreDao.remove(sample);
    }

    @Override
    public <T extends BusinessObject> int remove(T sample, Boolean cascade) throws Exception {
        return coreDao.remove(sample, cascade);
    }

    @Override
    public <T extends BusinessObject> int update(T oldObject, T newObject) throws Exception {
        // oldObject selects rows as a sample does, and the set fields of newObject are written to
        // them.
        return coreDao.update(oldObject, newObject);
    }

    @Override
    public int count(String sql, List<Object> params) throws Exception {
        // Takes a count command such as combine_select_count and returns its number.
        return coreDao.count(sql, params);
    }

    @Override
    public <T extends BusinessObject> int count(T sample) throws Exception {
        return coreDao.count(sample);
    }

    @Override
    public <T extends BusinessObject> int save(List<T> objects) throws Exception {
        // For a three-element list the tests expect 3.
        return coreDao.save(objects);
    }

    @Override
    public <T extends BusinessObject> int remove(List<T> objects) throws Exception {
        // zillionDao refuses this list form in the tests, while remove by sample works.
        return coreDao.remove(objects);
    }

    @Override
    public int[] batchUpdate(String sql, List<Object[]> batchArgs) throws Exception {
        // zillionDao refuses this call in the tests.
        return coreDao.batchUpdate(sql, batchArgs);
    }

    @Override
    public <T extends BusinessObject> List<T> batchQuery(List<T> newList, LinkedHashMap<String, EMSOrder> orderMap, Long startTime, Long endTime) throws Exception {
        // zillionDao refuses this call in the tests.
        return coreDao.batchQuery(newList, orderMap, startTime, endTime);
    }
}

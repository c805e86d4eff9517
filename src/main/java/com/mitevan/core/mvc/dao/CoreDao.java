package com.mitevan.core.mvc.dao;

import com.mitevan.core.enumeration.EMSOrder;
import com.mitevan.core.mvc.pojo.BusinessObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access contract with two styles. The sql and params methods run a statement as given. The
 * object methods take a BusinessObject sample whose filled fields act as values or conditions.
 * indexFlag true means every condition field is indexed, and cascade true also removes related
 * objects. batchUpdate(newList, oldList) needs at least one of the two lists non-empty. batchQuery
 * sorts each returned object by orderMap in its iteration order, and startTime and endTime are
 * milliseconds. Every method may throw, so callers handle failures themselves.
 */
public interface CoreDao {

    /** 执行Update操作
     *
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    int executeUpdate(String sql, List<Object> params) throws Exception;

    /**
     * 查询操作
     * 根据传入sql和参数，查询出结果的 Map列表
     *
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    List<Map<String,Object>> queryBySql(String sql, List<Object> params) throws Exception;

    /**
     * 查询操作
     * 根据传入sql和参数，放回类的列表
     *
     * @param sql
     * @param params
     * @param wrapper
     * @param <T>
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> List<T> query(String sql, List<Object> params, Class<T> wrapper) throws Exception;

    /**
     * 查询操作
     * 根据传入的dto，放回类的列表
     *
     * @param object
     * @param <T>
     * @return
     */
    <T extends BusinessObject> List<T> query(T object) throws Exception;

    /** 根据传入的dto，以及是否要排序的标志（即所有字段加索引），放回类的列表
     *
     * @param object
     * @param indexFlag true 为根据所有字段加索引
     * @param <T>
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> List<T> query(T object, Boolean indexFlag) throws Exception;

    /**
     * 保存一个dto
     *
     * @param object
     * @param <T>
     * @return
     */
    <T extends BusinessObject> int save(T object) throws Exception;

    /**
     * 删除一个dto
     *
     * @param object
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> int remove(T object) throws Exception;

    /**删除一个dto， 可以选择是否强制删除
     *
     * @param object
     * @param cascade true为强制删除所有相关DTO
     * @param <T>
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> int remove(T object, Boolean cascade) throws Exception;

    /**
     * 根据就dto，更新一个dto
     *
     * @param oldObject
     * @param targetObject
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> int update(T oldObject, T targetObject) throws Exception;

    /**
     * 根据sql语句，返回某值的数量
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    int count(String sql, List<Object> params) throws Exception;

    /**
     * 根据Dto，返回某值的数量
     * @param object
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> int count( T object) throws Exception;

    /** 批量更新操作
     *
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    int[] batchUpdate(String sql, List<Object[]> params) throws Exception;

    /**
     * 批量增删改操作（ 新旧dtoList至少有一个非空）
     *
     * @param newList
     * @param oldList
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> int batchUpdate(List<T> newList, List<T> oldList) throws Exception;

    /**通用的带排序的批量查询
     *
     * @param newList,返回lsit中的每一个对象都是按orderMap排序
     * @param orderMap
     * @param startTime  为毫秒时间
     * @param endTime    为毫秒时间
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> List<T> batchQuery(List<T> newList, LinkedHashMap<String, EMSOrder> orderMap, Long startTime, Long endTime) throws Exception;

    /**
     * 保存List
     *
     * @param list
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> int save(List<T> list) throws Exception;

    /**
     * 删除List
     *
     * @param list
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> int remove(List<T> list) throws Exception;


}

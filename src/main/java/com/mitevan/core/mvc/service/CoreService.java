package com.mitevan.core.mvc.service;

import com.mitevan.core.enumeration.EMSOrder;
import com.mitevan.core.mvc.pojo.BusinessObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Service contract that mirrors CoreDao. The sql methods run a statement with params. The object
 * methods use a BusinessObject sample whose filled fields act as values or conditions. In update,
 * oldObject is the entity being changed and newObject holds the new values and conditions. cascade
 * true forces removal of related data, and indexFlag true indexes every condition value.
 * batchQuery returns objects sorted by orderMap in iteration order, with start and end times in
 * milliseconds. All methods propagate exceptions to the caller.
 */
public interface CoreService {
    /**执行更新操作
     *
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    int executeUpdate(String sql, List<Object> params) throws Exception;

    /** 将结果查询后转为Map
     *
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    List<Map<String,Object>> queryBySql(String sql, List<Object> params) throws Exception;

    /**
     * 将结果转化并封装为自定义类的列表
     *
     * @param sql
     * @param params
     * @param wrapper
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> List<T> query(String sql, List<Object> params, Class<T> wrapper) throws Exception;

    /**
     * saga风格的插入一个数据对象数据
     *
     * @param object
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> int save(T object) throws Exception;

    /**
     * saga风格的查询一个数据对象数据
     *
     * @param sample
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> List<T> query(T sample) throws Exception;

    /**查询数据对象，并返回列表
     *
     * @param sample
     * @param indexFlag,true,表使条件内所有值均去建立租引
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> List<T> query(T sample, Boolean indexFlag) throws Exception;

    /** 删除一个数据对象
     *
     * @param sample
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> int remove(T sample) throws Exception;

    /** 删除一个数据对象，并可以选择确定要不要能联删除
     *
     * @param sample
     * @param cascade true，表示强制删除所有相关数据
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> int remove(T sample, Boolean cascade) throws Exception;

    /**更新一个实体
     *
     * @param oldObject 旧的将被更新的实体
     * @param newObject 含有值和条件的实体
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> int update(T oldObject, T newObject) throws Exception;

    /**统计sql
     *
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    int count(String sql, List<Object> params) throws Exception;

    /**统计实体
     *
     * @param sample
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> int count(T sample) throws Exception;

    /**插入多个数据对象
     *
     * @param objects
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> int save(List<T> objects) throws Exception;

    /**删除多个数据对象
     *
     * @param objects
     * @return
     * @throws Exception
     */
    <T extends BusinessObject> int remove(List<T> objects) throws Exception;

    /**
     * 通用的更新（增删改）
     *
     * @param sql
     * @param batchArgs
     * @return
     * @throws Exception
     */
    int[] batchUpdate(String sql, List<Object[]> batchArgs) throws Exception;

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

}

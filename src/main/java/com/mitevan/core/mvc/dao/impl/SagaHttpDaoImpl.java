/*
 * Implements the data-access calls over HTTP: each statement string is posted unchanged as the
 * request body to one server URL, and the JSON reply must carry Result "success" before its
 * Content rows or Count are read. init runs after construction, builds that URL and, when access
 * is enabled, sets the inherited isConnect flag and fills a table-name set in the inherited
 * tableMap by running a table-list query through queryBySql. Each request method first calls the
 * inherited check(), then logs the statement when systemSetting asks for it.
 */
package com.mitevan.core.mvc.dao.impl;

import com.mitevan.core.annotation.Entity;
import com.mitevan.core.constant.SystemConstant;
import com.mitevan.core.dto.analysis.EMSColumnAnalysis;
import com.mitevan.core.dto.analysis.EMSEntityAnalysis;
import com.mitevan.core.dto.analysis.EMSTableAnalysis;
import com.mitevan.core.mvc.dao.CoreDao;
import com.mitevan.core.mvc.pojo.BusinessObject;
import com.mitevan.core.utils.CommonUtils;
import com.mitevan.core.utils.HttpUtils;
import com.sagacloud.json.JSONArray;
import com.sagacloud.json.JSONObject;
import com.sagacloud.json.JSONValue;

import java.beans.PropertyDescriptor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

@Repository(value = "sagaHttpDao")
public class SagaHttpDaoImpl extends ZillionDaoImpl implements CoreDao {
    private static Logger log = Logger.getLogger(SagaHttpDaoImpl.class);

    /**
     * Full request URL with systemId and secret query parameters; null until init runs, and set
     * whatever the access flag holds.
     */
    private String server = null;

    /**
     * Runs once after Spring builds the bean; keys missing from the properties file fall back to
     * built-in defaults.
     */
    @PostConstruct
    private void init() throws Exception {
        log.info("SagaHttp初始化开始......");
        Properties properties = CommonUtils.loadProperties("/config/system.properties");
        String sagaZillionServer = properties.getProperty("saga.zillion.server", "http://192.168.20.225:8080/database/execute");
        String sagaZillionServerAccess = properties.getProperty("saga.zillion.server.access", "false");
        String sagaZillionServerUser = properties.getProperty("saga.zillion.server.user", "YOUR_SYSTEM_ID");
        String sagaZillionServerSecret = properties.getProperty("saga.zillion.server.secret", "YOUR_SECRET");

        server = sagaZillionServer + "?systemId=" + sagaZillionServerUser + "&secret=" + sagaZillionServerSecret;

        // 连接配置
        if (new Boolean(sagaZillionServerAccess)) {
            // new Boolean(String) is true only for "true" in any letter case; every other value
            // skips the connection step.
            isConnect = true;
            // The synchronized set is put into tableMap before the query runs, so names are added
            // to the already registered object.
            Set<String> tableSet = Collections.synchronizedSet(new HashSet<>());
            tableMap.put("", tableSet);
            Map zillionMap = new LinkedHashMap();
            // The request is a JSON object whose QueryType is table_list, serialized with the
            // shared mapper.
            zillionMap.put("QueryType", "table_list");
            String zillionSql = SystemConstant.jsonMapper.writeValueAsString(zillionMap);
            try {
                List<Map<String, Object>> tableList = this.queryBySql(zillionSql, null);
                for(Map<String, Object> table : tableList) {
                    // queryBySql wraps each non-object array element as a one-entry map under
                    // "key", which is how plain table names arrive here.
                    String tableName = (String)table.get("key");
                    tableSet.add(tableName);
                }
                log.info("Zillion已连接......");
            } catch(Exception  e) {
                // Any failure clears the flag; names added before the failure stay in the set.
                isConnect = false;
                log.error("Zillion未连接......[error]" + e);
            }
        } else {
            log.info("Zillion未连接......");
        }

        log.info("SagaHttp初始化结束......");
    }

    @Override
    public <T extends BusinessObject >List<T> query(String sql, List<Object> params, Class<T> wrapper) throws Exception {
        check();
        if (systemSetting.getSystemPrintSql()) {
            log.info(sql);
        }

        String resultJson = HttpUtils.postJson(server, sql);
        JSONObject result = (JSONObject) JSONValue.parse(resultJson);
        // Any Result other than exactly "success", including a missing one, throws with the whole
        // reply in the message.
        if (!"success".equals(result.get("Result"))) {
            throw new Exception("操作失败：" + result);
        }
        // Created per call, so no formatter instance is shared between concurrent calls; Date
        // columns must arrive as text in this pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // 获取实体类的分析信息。
        Entity entity = wrapper.getAnnotation(Entity.class);
        // wrapper must carry @Entity and its name must be a key of the entity map, otherwise this
        // line or the next throws a NullPointerException.
        EMSEntityAnalysis entityAnalysis = analysis.getEntityMap().get(entity.name());
        EMSTableAnalysis tableAnalysis = entityAnalysis.getTable();
        Map<String, EMSColumnAnalysis> columnMap = tableAnalysis.getColumnMap();
        Set<Map.Entry<String, EMSColumnAnalysis>> set = columnMap.entrySet();

        List<T> list = new ArrayList<>();
        // As in queryBySql, a single-object Content is one row and a missing Content no rows.
        Object content = result.get("Content");
        JSONArray jsonArray = new JSONArray();
        if (content instanceof JSONObject) {
            jsonArray.add(content);
        } else if (content != null) {
            jsonArray = (JSONArray) content;
        }
        // Each element must be a JSON object; the cast throws otherwise.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject map = (JSONObject) jsonArray.get(i);
            T object = wrapper.newInstance();
            // Values are looked up by database column name, not by property name.
            for (Map.Entry<String, EMSColumnAnalysis> entry : set) {
                EMSColumnAnalysis column = entry.getValue();
                PropertyDescriptor property = column.getPropertyDescriptor();
                Class type = property.getPropertyType();
                Object columnValue = null;
                Object value = map.get(column.getName());
                // An absent or null value skips the setter, leaving whatever the no-argument
                // constructor set.
                if (value != null) {
                    if (type.equals(Integer.class)) {
                        // Numbers are narrowed through Number, so 2.7 read into an Integer
                        // property becomes 2.
                        columnValue = ((Number)value).intValue();
                    } else if (type.equals(Long.class)) {
                        columnValue = ((Number)value).longValue();
                    } else if (type.equals(Double.class)) {
                        columnValue = ((Number)value).doubleValue();
                    } else if (type.equals(Date.class)) {
                        columnValue = sdf.parse((String)value);
                    } else if (type.equals(Boolean.class)) {
                        // Boolean and String values are passed on as parsed; the setter call fails
                        // if the JSON type differs.
                        columnValue = value;
                    } else if (type.equals(String.class)) {
                        columnValue = value;
                    }
                    // For any other property type columnValue stays null and the setter is still
                    // called with null.
                    property.getWriteMethod().invoke(object, columnValue);
                }
            }
            list.add(object);
        }
        return list;
    }

    /**
     * Returns the affected-row count, summed over the per-statement results when Content holds
     * them.
     */
    @Override
    public int executeUpdate(String sql, List<Object> params) throws Exception {
        check();
        if (systemSetting.getSystemPrintSql()) {
            log.info(sql);
        }

        String resultJson = HttpUtils.postJson(server, sql);
        JSONObject result = (JSONObject) JSONValue.parse(resultJson);
        if (!"success".equals(result.get("Result"))) {
            throw new Exception("操作失败：" + result.toJSONString());
        }
        // Content, when present, must be a JSON array for this cast.
        JSONArray content = (JSONArray) result.get("Content");
        Long count;
        // A non-empty Content array is summed from each element's Count, e.g. Counts 2 and 3 give
        // 5; otherwise the top-level Count is used.
        if (content != null && content.size() > 0) {
            count = 0L;
            if (content != null) {
                for (int i = 0; i < content.size(); i++) {
                    JSONObject sub = (JSONObject) content.get(i);
                    count += (Long) sub.get("Count");
                }
            }
        } else {
            count = (Long) result.get("Count");
        }

        // Totals above Integer.MAX_VALUE wrap when narrowed to int.
        return count.intValue();
    }

    /**
     * Reads only the top-level Count of the reply.
     */
    @Override
    public int count(String sql, List<Object> params) throws Exception {
        check();
        if (systemSetting.getSystemPrintSql()) {
            log.info(sql);
        }

        String resultJson = HttpUtils.postJson(server, sql);
        JSONObject result = (JSONObject) JSONValue.parse(resultJson);
        if (!"success".equals(result.get("Result"))) {
            throw new Exception("操作失败：" + result);
        }
        Number count = (Number) result.get("Count");
        // A missing Count gives 0; any numeric JSON type is accepted through Number.
        return count == null ? 0 : count.intValue();
    }

    /**
     * Turns Content into a list of insertion-ordered maps, one per row.
     */
    @Override
    public List<Map<String, Object>> queryBySql(String sql, List<Object> params) throws Exception {
        check();
        if (systemSetting.getSystemPrintSql()) {
            log.info(sql);
        }

        String resultJson = HttpUtils.postJson(server, sql);
        JSONObject result = (JSONObject) JSONValue.parse(resultJson);
        if (!"success".equals(result.get("Result"))) {
            throw new Exception("操作失败：" + result);
        }
        Object content = result.get("Content");
        JSONArray jsonArray = null;
        // No Content gives an empty list, a single object becomes one row, and any other type
        // throws.
        if (content != null) {
            if (content instanceof JSONObject) {
                jsonArray = new JSONArray();
                jsonArray.add(content);
            } else if (content instanceof JSONArray) {
                jsonArray = (JSONArray) content;
            } else {
                throw new Exception("Content不能辨析！");
            }
        }

        List<Map<String, Object>> list = new ArrayList<>();
        if (jsonArray != null) {
            // Keys come from the first object row and are reused for every later row, so with a
            // first row {a,b} a later row {b,c} yields {a:null, b:its b}, dropping c.
            List<String> keyList = null;
            for (int i = 0; i < jsonArray.size(); i++) {
                Object obj = jsonArray.get(i);
                Map<String, Object> map = new LinkedHashMap<>();
                if (obj instanceof JSONObject) {
                    JSONObject value = (JSONObject) obj;
                    if (keyList == null) {
                        keyList = new ArrayList<>(value.keySet());
                    }
                    for (String key : keyList) {
                        map.put(key, value.get(key));
                    }
                } else {
                    // Non-object elements, such as plain strings, become a one-entry map under
                    // "key", which init reads table names from.
                    map.put("key", obj);
                }
                list.add(map);
            }
            return list;
        }
        return list;
    }
}

/*
 * Implements CoreDao on top of a Zillion agent. It turns annotated BusinessObject templates into
 * JSON command maps, sends them through the agent and maps the JSON replies back into row maps or
 * entity objects. Startup (init) connects only when the zillion.access property is true. It then
 * fills the static tableMap with the table names of databases listed in SchemaConstant's schema
 * map. Every CoreDao method calls check first. Object-based calls build a command with
 * createZillionMap, which may create a missing table. They add criteria from buildCriteria,
 * reorder them with matchIndex, serialize with SystemConstant.jsonMapper, and pass the text to
 * queryBySql, query, executeUpdate or count.
 */
package com.mitevan.core.mvc.dao.impl;

import com.mitevan.core.annotation.Dimension;
import com.mitevan.core.annotation.Entity;
import com.mitevan.core.annotation.TimePatition;
import com.mitevan.core.constant.SchemaConstant;
import com.mitevan.core.constant.SystemConstant;
import com.mitevan.core.constant.SystemSetting;
import com.mitevan.core.dto.analysis.EMSAnalysis;
import com.mitevan.core.dto.analysis.EMSColumnAnalysis;
import com.mitevan.core.dto.analysis.EMSEntityAnalysis;
import com.mitevan.core.dto.analysis.EMSIndexAnalysis;
import com.mitevan.core.dto.analysis.EMSTableAnalysis;
import com.mitevan.core.enumeration.EMSDimension;
import com.mitevan.core.enumeration.EMSOrder;
import com.mitevan.core.enumeration.SpecialOperator;
import com.mitevan.core.enumeration.TimePatitionType;
import com.mitevan.core.mvc.dao.CoreDao;
import com.mitevan.core.mvc.pojo.BusinessObject;
import com.mitevan.core.mvc.pojo.SpecialOperation;
import com.mitevan.core.utils.CommonUtils;
import com.sagacloud.json.JSONArray;
import com.sagacloud.json.JSONObject;
import com.sagacloud.json.JSONValue;
import com.zillion.database.agent.ZillionAgent;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

/**
 * 功能：核心持久层zillion实现类
 * @see CoreDao
 */
@Repository("zillionDao")
public class ZillionDaoImpl implements CoreDao {
	private static Logger log = Logger.getLogger(ZillionDaoImpl.class);

	// 是否初始化
	protected Boolean isConnect = false;
		
	// 表缓存
	protected static Map<String, Set<String>> tableMap = new ConcurrentHashMap<String, Set<String>>();
	
	// 字段类型映射
	private static Map<Class, String> typeMap = new HashMap<Class, String>();
	static{
		// Used only when a table is created. Integer widens to Long, and Date is stored as String,
		// matching the yyyyMMddHHmmss text that buildCriteria writes. A property type not listed
		// here makes table creation throw.
		typeMap.put(Long.class, "Long");
		typeMap.put(Integer.class, "Long");
		typeMap.put(String.class, "String");
		typeMap.put(Boolean.class, "Boolean");
		typeMap.put(Double.class, "Double");
		typeMap.put(Date.class, "String");
	}
	
	// 客户端
	private ZillionAgent agent;
	
	@Resource
	protected EMSAnalysis analysis;
	
	/**
	 * Read only to decide whether each command text is logged before it is sent.
	 */
	@Resource
	protected SystemSetting systemSetting;
	
	/**
	 * 功能：初始化对象
	 * @throws Exception
	 */
	@PostConstruct
	@SuppressWarnings("deprecation")
	private void init() throws Exception {
		// Only an exact ZillionDaoImpl instance connects and fills the static table cache.
		// Subclass instances return here without touching the agent.
		if(this.getClass() != ZillionDaoImpl.class){
			return;
		}
		
		log.info("Zillion初始化开始......");
		System.out.println(this.getClass().getName());
		// 获取配置信息
		Properties properties = CommonUtils.loadProperties("/config/system.properties");
		// Defaults to "false", and new Boolean(String) is true only for "true" in any case. Any
		// other value leaves isConnect false, so every later DAO call throws from check.
		String zillionAccess = properties.getProperty("zillion.access", "false");
		if(new Boolean(zillionAccess)){
			// 访问的数据库列表
			Set<String> databaseSet = new HashSet<String>();
			// The values of the schema map are the database names to cache. Databases the server
			// lists that are not among them are skipped below.
			Map<String, String> schemaMap = SchemaConstant.getSchemaMap();
			for (Entry<String, String> entry : schemaMap.entrySet()) {
				databaseSet.add(entry.getValue());
			}
			
			// 初始化Zillion
			Configuration configuration = HBaseConfiguration.create();
			ZillionAgent agent = new ZillionAgent(configuration);
			agent.Start();
			// isConnect has to be set before the queryBySql calls below, because those calls go
			// through check and would otherwise throw.
			this.isConnect = true;
			this.agent = agent;
			
			// 等待一秒
			CommonUtils.sleep(1000);
			
			// One map is reused. It is first sent as a database_list command. Then QueryType is
			// overwritten and Database is replaced on each pass, so each table_list_strict command
			// names one database.
			Map zillionMap = new LinkedHashMap();
			zillionMap.put("QueryType", "database_list");
			String zillionSql = SystemConstant.jsonMapper.writeValueAsString(zillionMap);
			List<Map<String,Object>>	list = this.queryBySql(zillionSql, null);
			
			zillionMap.put("QueryType", "table_list_strict");
			for(Map<String,Object> database : list){
				// queryBySql wraps each plain array element in a map under "key", which is how
				// database and table names arrive here.
				String databaseName = (String)database.get("key");
				if(!databaseSet.contains(databaseName)){
					continue;
				}
				
				log.info("初始化Hbase："+databaseName);
				// A set already present is kept and extended. It is synchronized because
				// createZillionMap later adds names to the same set.
				Set<String> set = tableMap.get(databaseName);
				if(set == null){
					set = Collections.synchronizedSet(new HashSet<String>());
					tableMap.put(databaseName, set);
				}
				
				zillionMap.put("Database", databaseName);
				zillionSql = SystemConstant.jsonMapper.writeValueAsString(zillionMap);
				
				List<Map<String,Object>> tableList = this.queryBySql(zillionSql, null);
				for(Map<String,Object> table : tableList){
					String tableName = (String)table.get("key");
					set.add(tableName);
				}
			}
			
			log.info("Zillion已连接......");
		}
		else{
			log.info("Zillion未连接......");
		}
		
		log.info("Zillion初始化结束......");
	}
	
	/**
	 * 功能：销毁对象
	 */
	@PreDestroy
	private void destory(){
		// The agent is null when zillion.access was not true or for subclass instances, so Stop is
		// only called on a started agent.
		if(this.agent != null){
			this.agent.Stop();
		}
	}
	
	/**
	 * 功能：检查连接状态
	 * @throws Exception
	 */
	protected void check() throws Exception {
		// Guard used by every CoreDao method. It fails fast while init has not connected the
		// agent.
		if(!isConnect){
			throw new Exception("zillion客户端未连接！");
		}
	}
	
	/////////////////////////////CoreDao接口基本方法实现////////////////
	@Override
	public int executeUpdate(String sql, List<Object> args) throws Exception {
		// The sql argument is JSON command text, not SQL, and args is not read. Any Result other
		// than "success" throws with the whole response.
		this.check();
		
		if(systemSetting.getSystemPrintSql()){
			log.info(sql);
		}
		
		JSONObject json = (JSONObject) JSONValue.parse(sql);
		JSONObject result = this.agent.Query(json);
		
		if(!"success".equals(result.get("Result"))){
			throw new Exception("操作失败：" + result.toJSONString());
		}
		
		// When Content is a non-empty array, the Count of each element is summed; for example,
		// [{Count:2},{Count:3}] gives 5. If an element has no Count, the top-level Count replaces
		// the running sum and the loop stops. Without Content, the top-level Count is used
		// directly, and it must be a Long for the cast.
		Long count = 0L;
		JSONArray content = (JSONArray)result.get("Content");
		if(content!=null&&content.size()>0){
			if(content!=null){
				for(int i=0;i<content.size();i++){
					JSONObject sub = (JSONObject)content.get(i);
					Object o = sub.get("Count");
					if(o==null){
						count = (Long)result.get("Count");
						break;
					}
					count += (Long)sub.get("Count");
				}
			}
		}
		else{
			count = (Long)result.get("Count");
		}

		// A count beyond the int range wraps when narrowed here.
		return count.intValue();
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public List<Map<String, Object>> queryBySql(String sql, List<Object> args) throws Exception {
		this.check();
		
		if(systemSetting.getSystemPrintSql()){
			log.info(sql);
		}
		
		JSONObject json = (JSONObject) JSONValue.parse(sql);
		JSONObject result = this.agent.Query(json);
		
		if(!"success".equals(result.get("Result"))){
			throw new Exception("操作失败：" + result);
		}
		
		// Content may be a single object, which becomes a one-row array, or an array. When Content
		// is absent the result is an empty list. Any other JSON type throws.
		Object content = result.get("Content");
		JSONArray jsonArray = null;
		if(content != null){
			if(content instanceof JSONObject){
				jsonArray = new JSONArray();
				jsonArray.add(content);
			}
			else if(content instanceof JSONArray){
				jsonArray = (JSONArray)content;
			}
			else{
				throw new Exception("Content不能辨析！");
			}
		}
		
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		if(jsonArray != null){
			// The column list comes from the first object row only. Later rows keep exactly those
			// keys: keys they lack become null, and extra keys are dropped. For example, rows
			// {a:1,b:2} and {a:3,c:4} give {a:1,b:2} and {a:3,b:null}.
			List<String> keyList = null;
			for(int i=0; i< jsonArray.size(); i++){
				Object obj = jsonArray.get(i);
				
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				if(obj instanceof JSONObject){
					JSONObject value = (JSONObject)obj;
					if(keyList == null){
						keyList = new ArrayList<String>(value.keySet());
					}
					
					for (String key : keyList) {
						map.put(key, value.get(key));
					}
				}
				else{
					// Scalar elements, such as the names returned by list commands, are stored
					// under the single key "key".
					map.put("key", obj);
				}
				
				list.add(map);
			}
			
			return list;
		}
		
		return list;
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public <T extends BusinessObject> List<T> query(String sql, List<Object> args,
			Class<T> cls) throws Exception {
		this.check();
		
		if(systemSetting.getSystemPrintSql()){
			log.info(sql);
		}
		
		JSONObject json = (JSONObject) JSONValue.parse(sql);
		JSONObject result = this.agent.Query(json);
		
		if(!"success".equals(result.get("Result"))){
			throw new Exception("操作失败：" + result);
		}
		
		// Date columns must arrive as text in this pattern; any other text makes parse throw
		// ParseException. A new formatter is created per call because SimpleDateFormat is not
		// thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		
		// 实体配置信息
		Entity entity = cls.getAnnotation(Entity.class);
		// Same metadata lookup as buildCriteria, so a row's keys are matched by column name while
		// values are written through property setters.
		EMSEntityAnalysis entityAnalysis = analysis.getEntityMap().get(entity.name());
		EMSTableAnalysis tableAnalysis = entityAnalysis.getTable();
		Map<String, EMSColumnAnalysis>  columnMap =  tableAnalysis.getColumnMap();
		Set<Entry<String, EMSColumnAnalysis>> set = columnMap.entrySet();
		List<T> list = new ArrayList<T>();
		// As in queryBySql, a single-object Content is one row and a missing Content no rows.
		// Columns absent or null in a row leave the property unset, and numbers are narrowed to
		// the setter's type.
		Object content = result.get("Content");
		JSONArray jsonArray = new JSONArray();
		if(content instanceof JSONObject){
			jsonArray.add(content);
		}
		else if(content != null){
			jsonArray = (JSONArray)content;
		}
		for(int i=0; i<jsonArray.size(); i++){
			// 取一行数据
			JSONObject map = (JSONObject) jsonArray.get(i);
			
			// 对象实体化
			T object = cls.newInstance();
			// Walks every mapped column, not the row's keys. Row keys without a mapped column are
			// ignored.
			for (Entry<String, EMSColumnAnalysis> entry : set) {
				EMSColumnAnalysis column = entry.getValue();
				
				// 获取属性描述对象
				PropertyDescriptor property = column.getPropertyDescriptor();
				Class type = property.getPropertyType();
				
				Object columnValue = null;
				Object value  = map.get(column.getName());
				if(value != null){
					if(type.equals(Integer.class)){
						// 对于接收类型为整型的，强转成number然后就可以自动拆箱了
						Number number = (Number)value;
						columnValue = number.intValue();
					}
					else if(type.equals(Long.class)){
						// 对于接收类型为长整型的，强转成number然后就可以自动拆箱了
						Number number = (Number)value;
						columnValue = number.longValue();
					}
					else if(type.equals(Double.class)){
						// 对于接收类型为浮点型的，强转成number然后就可以自动拆箱了
						Number number = (Number)value;
						columnValue = number.doubleValue();
					}
					else if(type.equals(Date.class)){
						columnValue = sdf.parse((String)value);
					}
					else if(type.equals(Boolean.class)){
						columnValue = value;
					}
					else if(type.equals(String.class)){
						columnValue = value;
					}
					
					// 通过写方法给属性值设定内容
					property.getWriteMethod().invoke(object, columnValue);
				}
			}
			
			// Each row yields one new instance, so cls needs an accessible no-argument constructor
			// for newInstance.
			list.add(object);
		}
		
		return list;
	}
	
	@Override
	public <T extends BusinessObject> List<T> query(T object) throws Exception {
		this.check();
		
		return this.query(object, false);
	}
	
	@Override
	public <T extends BusinessObject> List<T> query(T object, Boolean isCascade)
			throws Exception {
		this.check();

		if(object == null){
			throw new Exception("查询对象模板不能为空！");
		}
		
		// 创建zillion命令对象
		Map<String, Object> zillionMap = this.createZillionMap(object);
		
		// 创建查询条件list
		List<Map<String, Object>> criteriaList = buildCriteria(object);
		
		// 生成zillion的条件
		matchIndex(criteriaList, object.getClass());
		
		// Criterias may hold several maps when buildCriteria expanded $in lists. matchIndex has
		// already put every map in the same index column order.
		zillionMap.put("QueryType", "combine_select");
		zillionMap.put("Criterias", criteriaList);
		
		// 生成zillion语句
		String zillionSql = SystemConstant.jsonMapper.writeValueAsString(zillionMap);
		// The rows are mapped back into the template's own runtime class.
		return this.query(zillionSql, null, (Class<T>)object.getClass());
	}
	
	@Override
	public <T extends BusinessObject> int save(T object) throws Exception {
		this.check();
		
		if(object == null){
			throw new Exception("查询对象模板不能为空！");
		}
		
		// 生成新的操作对象信息
		Map<String, List<SpecialOperation>> specialOperateMap = new HashMap<String, List<SpecialOperation>>();
		// The caller's object is changed in place. An empty special-operation map means only
		// non-null properties are emitted, so buildCriteria returns exactly one map. Clearing skip
		// and limit keeps Limit out of the command.
		object.setSpecialOperateMap(specialOperateMap);
		object.setSkip(null);
		object.setLimit(null);
		
		// 创建zillion命令对象
		Map<String, Object> zillionMap = this.createZillionMap(object);
		
		zillionMap.put("QueryType", "insert");
		// Index 0 is the only map, because no $in lists remain after the reset above.
		zillionMap.put("InsertObject", buildCriteria(object).get(0));
		
		// 生成zillion语句
		String zillionSql = SystemConstant.jsonMapper.writeValueAsString(zillionMap);
		return this.executeUpdate(zillionSql, null);
	}

	@Override
	public <T extends BusinessObject> int remove(T object) throws Exception {
		this.check();
		
		return this.remove(object, false);
	}
	
	@Override
	public <T extends BusinessObject> int remove(T object, Boolean isCascade)
			throws Exception {
		this.check();
		
		// 放弃分页信息
		object.setSkip(null);
		object.setLimit(null);
		
		// 创建zillion命令对象
		Map<String, Object> zillionMap = this.createZillionMap(object);
		
		// 创建查询条件list
		List<Map<String, Object>> criteriaList = buildCriteria(object);
		
		// 生成zillion的条件
		matchIndex(criteriaList, object.getClass());
		
		zillionMap.put("QueryType", "combine_delete");
		zillionMap.put("Criterias", criteriaList);
		
		// 生成zillion语句
		String zillionSql = SystemConstant.jsonMapper.writeValueAsString(zillionMap);
		return this.executeUpdate(zillionSql, null);
	}

	@Override
	public <T extends BusinessObject> int update(T objectCriteria, T objectUpdate)
			throws Exception {
		this.check();
		
		if(objectCriteria == null){
			throw new Exception("查询对象模板不能为空！");
		}
		
		if(objectUpdate == null){
			throw new Exception("更新对象模板不能为空！");
		}
		
		// 放弃分页信息
		objectCriteria.setSkip(null);
		objectCriteria.setLimit(null);
		objectUpdate.setSkip(null);
		objectUpdate.setLimit(null);
		
		// 创建zillion命令对象
		Map<String, Object> zillionMap = this.createZillionMap(objectCriteria);
		
		// 创建查询条件列表
		List<Map<String, Object>> criteriaList = buildCriteria(objectCriteria);
		
		// 创建更新值map
		Map<String, Object> zillionSetMap = buildCriteria(objectUpdate).get(0);
		
		// 生成zillion的条件
		matchIndex(criteriaList, objectCriteria.getClass());
		
		zillionMap.put("QueryType", "combine_update");
		zillionMap.put("Criterias", criteriaList);
		zillionMap.put("Set", zillionSetMap);
		
		// 生成zillion语句
		String zillionSql = SystemConstant.jsonMapper.writeValueAsString(zillionMap);
		return this.executeUpdate(zillionSql, null);
	}

	@Override
	public <T extends BusinessObject> int batchUpdate(
			List<T> criteriaList, List<T> updateList) throws Exception {
		this.check();
		
		// Refused in every case once the connection check passes.
		throw new Exception("暂不支持此操作！");
	}

	@Override
	public int count(String sql, List<Object> args) throws Exception {
		this.check();
		
		if(systemSetting.getSystemPrintSql()){
			log.info(sql);
		}
		
		JSONObject json = (JSONObject) JSONValue.parse(sql);
		JSONObject result = this.agent.Query(json);
		
		if(!"success".equals(result.get("Result"))){
			throw new Exception("操作失败：" + result);
		}
		
		// Reads only the top-level Count, as any Number. A missing Count returns 0.
		Number count = (Number)result.get("Count");
		if(count == null){
			return 0;
		}
		return count.intValue();
	}

	@Override
	public <T extends BusinessObject> int count(T object) throws Exception {
		this.check();
		
		if(object == null){
			throw new Exception("查询对象模板不能为空！");
		}
		
		// 创建zillion命令对象
		Map<String, Object> zillionMap = this.createZillionMap(object);
		
		// 创建查询条件list
		List<Map<String, Object>> criteriaList = buildCriteria(object);
		
		// 生成zillion的条件
		matchIndex(criteriaList, object.getClass());
		
		// Same criteria pipeline as query(object), but the server returns a count instead of rows.
		zillionMap.put("QueryType", "combine_select_count");
		zillionMap.put("Criterias", criteriaList);
		
		// 生成zillion语句
		String zillionSql = SystemConstant.jsonMapper.writeValueAsString(zillionMap);
		return this.count(zillionSql, null);
	}
	
	///////////////////不支持的操作////////////////////////////////////////
	
	@Override
	public int[] batchUpdate(String sql, List<Object[]> batchArgs)
			throws Exception {
		this.check();
		throw new Exception("暂不支持此操作！");
	}
	
	@Override
	public <T extends BusinessObject> List<T> batchQuery(List<T> objectList,LinkedHashMap<String, EMSOrder> sortMap, Long skip, Long limit) throws Exception
	{
		this.check();
		if(objectList == null || objectList.size()==0){
			throw new Exception("查询对象模板不能为空！");
		}
		// Validates that the list is non-empty, then refuses the operation.
		throw new Exception("暂不支持此操作！");
	}
	
	@Override
	public <T extends BusinessObject> int save(List<T> objectList)
			throws Exception {
		this.check();
		
		if(objectList == null || objectList.size()==0){
			throw new Exception("查询对象模板不能为空！");
		}
		
		// A single element goes through save(object), which sends an insert rather than
		// batch_insert.
		if(objectList.size() == 1){
			return this.save(objectList.get(0));
		}
		else{
			// Only the first object is reset and supplies the database and table. The other
			// elements are used unchanged, so their own special operations still shape their maps,
			// and an $in on one of them adds several insert maps.
			T object =  objectList.get(0);
			
			// 生成新的操作对象信息
			Map<String, List<SpecialOperation>> specialOperateMap = new HashMap<String, List<SpecialOperation>>();
			object.setSpecialOperateMap(specialOperateMap);
			object.setSkip(null);
			object.setLimit(null);
			
			List<Map<String, Object>>  criteriaList = new ArrayList<Map<String,Object>>();
			for (T temp : objectList) {
				criteriaList.addAll(this.buildCriteria(temp));
			}
			
			// 创建zillion命令对象
			Map<String, Object> zillionMap = this.createZillionMap(object);
			
			zillionMap.put("QueryType", "batch_insert");
			zillionMap.put("InsertObjects", criteriaList);
			
			// 生成zillion语句
			String zillionSql = SystemConstant.jsonMapper.writeValueAsString(zillionMap);
			return this.executeUpdate(zillionSql, null);
		}
	}
	
	@Override
	public <T extends BusinessObject> int remove(List<T> objectList)
			throws Exception {
		this.check();
		
		if(objectList == null || objectList.size()==0){
			throw new Exception("查询对象模板不能为空！");
		}
		
		// Validates that the list is non-empty, then refuses the operation.
		throw new Exception("暂不支持此操作！");
	}
	
	/////////////////////////////支持方法////////////////////////
	@SuppressWarnings("unchecked")
	private <T extends BusinessObject> List<Map<String, Object>> buildCriteria(T object) throws Exception{
		// Property values are read by reflection for each mapped column. Date values are written
		// as yyyyMMddHHmmss text, and non-null values become equality entries keyed by column
		// name. Special operations are looked up by property name and consulted only when the
		// property is null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Class cls = object.getClass();
		Entity entity = (Entity) cls.getAnnotation(Entity.class);
		EMSEntityAnalysis entityAnalysis = analysis.getEntityMap().get(entity.name());
		EMSTableAnalysis tableAnalysis = entityAnalysis.getTable();
		Map<String, EMSColumnAnalysis>  columnMap =  tableAnalysis.getColumnMap();
		
		Map<String, Object> criteria = new HashMap<String, Object>();
		Map<String, Map<String, Object>> rangeCriteria = new HashMap<String, Map<String, Object>>();
		Integer index = 0;
		List<List> listCriteria = new ArrayList<List>();
		Map<Integer, String> indexMap = new LinkedHashMap<Integer, String>();
		
		for(Entry<String, EMSColumnAnalysis> columnEntry:columnMap.entrySet()){
			String propertyName = columnEntry.getKey();
			String column = columnEntry.getValue().getName();
			
			// 获取属性描述对象
			PropertyDescriptor property = new PropertyDescriptor(propertyName, object.getClass());
			
			// 获取属性读取方法
			Method readMethod = property.getReadMethod();
			
			// 获取属性值
			Object value = null;
			Object temp = readMethod.invoke(object);
			if(temp != null && temp instanceof Date){
				value = sdf.format(temp);
			}
			else{
				value = temp;
			}
			
			// A non-null property value always wins: any special operations registered for that
			// property are ignored.
			if(value != null){
				criteria.put(column, value);
			}
			else{
				List<SpecialOperation> list = object.getSpecialOperateMap().get(property.getName());
				
				if(list != null && list.size()>0){
					for (SpecialOperation operation : list) {
						SpecialOperator specialOperator = operation.getSpecialOperator();
						
						if(specialOperator == SpecialOperator.$in){
							List objectValueList = (List) operation.getValue();
							List valueList = new ArrayList();
							for(Object obj:objectValueList){
								Object inValueTemp = null;
								if(obj !=null && obj instanceof Date){
									inValueTemp = sdf.format(obj);
								}
								else{
									inValueTemp = obj;
								}
								valueList.add(inValueTemp);
							}
							// indexMap ties each $in list's position in listCriteria to its
							// column, so that listRecursive can name the value at each level.
							indexMap.put(index, column);
							listCriteria.add(valueList);
							index++;
						}
						else if(specialOperator == SpecialOperator.$gte 
								|| specialOperator == SpecialOperator.$gt
								|| specialOperator == SpecialOperator.$lte
								|| specialOperator == SpecialOperator.$lt){
							// Range bounds for one column are collected into a nested map keyed by
							// operator name. For example, $gte 1 and $lt 5 on column v give
							// v:{"$gte":1,"$lt":5}, and repeating an operator overwrites the
							// earlier bound.
							Object rangeValue = operation.getValue();
							Object valueTemp = null;
							if(rangeValue != null && rangeValue instanceof Date){
								valueTemp = sdf.format(rangeValue);
							}
							else{
								valueTemp = rangeValue;
							}
							
							Map<String, Object> tempCriteria = rangeCriteria.get(column);
							if(tempCriteria == null){
								tempCriteria = new LinkedHashMap<String, Object>();
								rangeCriteria.put(column, tempCriteria);
							}
							
							tempCriteria.put(specialOperator.name(), valueTemp);
						}
						else if(specialOperator == SpecialOperator.$null){
							// $null and $exists=false both become a null equality on the column.
							criteria.put(column, null);
						}
						else if(specialOperator == SpecialOperator.$exists){
							// 禁止使用is not null
							Object obj = operation.getValue();
							// $exists=true is rejected. Any operator not handled above also
							// throws.
							if((Boolean)obj){
								throw new Exception("不支持is not null查询！");
							}
							else{
								criteria.put(column, null);
							}
						}
						else{
							throw new Exception("目前只支持$in、$gte、$gt、$lte、$lt、$exists=false操作！");
						}
					}
				}
			}
		}
		
		List<Map<String, Object>> criteriaList = new ArrayList<Map<String,Object>>();
		this.buildFinalCriteriaList(criteria, rangeCriteria, listCriteria, indexMap, criteriaList);
		return criteriaList;
	}
	
	
	/**
	 * Merges three sources into the final list. With $in lists there is one map per combination,
	 * for example {a:1} plus b in [x,y] gives {a:1,b:x} and {a:1,b:y}. putAll order means that for
	 * a shared column the $in value overrides the equality and the range map overrides both. An
	 * empty $in list produces no combinations and leaves criteriaList empty.
	 */
	private void buildFinalCriteriaList(Map<String, Object> criteria,
										Map<String, Map<String, Object>> rangeCriteria,
										List<List> listCriteria, 
										Map<Integer, String> indexMap, 
										List<Map<String, Object>> criteriaList) {
		if(listCriteria.size()>0){
			// 笛卡尔积队列
			List<Map<String, Object>> descartes = new ArrayList<Map<String,Object>>();
			Map<String, Object> tempMap = new HashMap<String, Object>();
			this.listRecursive(0, tempMap, indexMap, listCriteria, descartes);
			
			for (Map<String, Object> descarte : descartes) {
				Map<String, Object> criteriaFinal = new LinkedHashMap<String, Object>();
				
				criteriaFinal.putAll(criteria);
				criteriaFinal.putAll(descarte);
				criteriaFinal.putAll(rangeCriteria);
				criteriaList.add(criteriaFinal);
			}
		}
		else{
			Map<String, Object> criteriaFinal = new LinkedHashMap<String, Object>();
			criteriaFinal.putAll(criteria);
			criteriaFinal.putAll(rangeCriteria);
			criteriaList.add(criteriaFinal);
		}
	}

	/**
	 * Depth-first expansion in which level indexes listCriteria. Each value copies the accumulated
	 * map, adds its column and either recurses or, at the last level, records a complete map. For
	 * example, lists [1,2] and [x,y] give four maps in the order 1x, 1y, 2x, 2y.
	 */
	private void listRecursive(Integer level, Map<String, Object> map,
			Map<Integer, String> indexMap, List<List> list, List<Map<String, Object>> descartes) {
		List valueList = list.get(level);
		String column = indexMap.get(level);
		
		for (Object value : valueList) {
			Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
			
			valueMap.putAll(map);
			valueMap.put(column, value);
			
			if(level == list.size() - 1){
				descartes.add(valueMap);
			}
			else{
				listRecursive(level+1, valueMap, indexMap, list, descartes);
			}
		}
	}

	@SuppressWarnings({ "unchecked" })
	private void matchIndex(List<Map<String, Object>> criteriaList, Class cls) throws Exception {
		// Reorders criteria to fit one declared index. The first map is the template for the
		// others: the method finds the first index whose leading columns are exactly the criteria
		// columns, with a range allowed only on the last one. The first map is then rewritten in
		// index order, and every other map is rebuilt with the same keys.
		Map<String, Object> criteria = criteriaList.get(0);
		
		// 无条件的时候，直接返回
		if(criteria.size() == 0){
			return;
		}
		
		Set<Entry<String, Object>> entrySet = criteria.entrySet();
		
		// 实体配置信息
		Entity entity = (Entity) cls.getAnnotation(Entity.class);
		EMSEntityAnalysis entityAnalysis = analysis.getEntityMap().get(entity.name());
		EMSTableAnalysis tableAnalysis = entityAnalysis.getTable();
		
		// 条件只有主键时，不需要改变query参数
		String primaryKey = tableAnalysis.getPrimaryKey();
		// Criteria holding only a non-null primary key are accepted as they are. A primary key
		// combined with other columns must still match an index.
		if(primaryKey != null && !"".equals(primaryKey)){
			if(criteria.get(primaryKey) != null){
				if(criteria.size() == 1){
					// 完全满足主键条件，不需要改变query参数
					return;
				}
			}
		}
		
		// e keeps the reason from the last rejected index, and that reason is thrown if no index
		// matches. When the table has no indexes, e stays null and the criteria pass through
		// unchanged.
		Exception e = null; 
		
		// condition，0开始，中间不允许穿插范围条件
		for (EMSIndexAnalysis index : tableAnalysis.getIndexList()) {
			Map<String, Object> criteriaTemp = new LinkedHashMap<>();
			
			List<String> columnList = index.getColumnList();
			Map<String, Integer> indexMap = new HashMap<String, Integer>();
			for (int i=0; i< columnList.size(); i++) {
				indexMap.put(columnList.get(i), i);
			}
			
			// 查询条件数大于索引个数，不可能匹配
			if(criteria.size() > columnList.size()){
				e = new Exception("查询条件个数大于索引字段个数判定为不匹配索引！\n" + criteria);
				continue;
			}
			
			// 如果query参数不在索引中，说明不匹配
			Boolean notInIndex = false;
			// The TreeMap orders the criteria by their position in the index, whatever their order
			// in the map.
			Map<Integer, Entry<String, Object>> criteriaSorted = new TreeMap<Integer, Entry<String,Object>>();
			for (Map.Entry<String, Object> entry : entrySet) {
				Integer idx = indexMap.get(entry.getKey());
				if(idx == null){
					notInIndex = true;
					e = new Exception("查询条件不在索引字段内判定为不匹配索引！\n" + criteria);
					break;
				}
				criteriaSorted.put(idx, entry);
			}
			
			if(notInIndex){
				continue;
			}
			
			Boolean outOfOrder = false;
			int sorted = 0;
			int rangePosition = -1;
			for (Entry<Integer, Entry<String, Object>> entry : criteriaSorted.entrySet()) {
				// Positions must run 0, 1, 2 without gaps, so the criteria must cover a leading
				// prefix of the index. For example, index (a,b,c) with criteria {a,c} yields
				// positions 0 and 2 and is rejected at 2.
				if(entry.getKey() != sorted){
					outOfOrder = true;
					e = new Exception("查询条件不符合索引字段排序排定不匹配索引！\n" + criteria);
					break;
				}
				
				String key = entry.getValue().getKey();
				Object value = entry.getValue().getValue();
				
				// buildCriteria represents a range as a nested Map. The first such position is
				// recorded and checked against the last position used.
				if(rangePosition == -1 && value instanceof Map){
					rangePosition = entry.getKey();
				}
				criteriaTemp.put(key, value);
				sorted++;
			}
			
			if(outOfOrder){
				continue;
			}
			
			// 如果有范围条件的话，范围条件必须是最后一个，参数
			if(rangePosition != -1 && rangePosition != sorted - 1){
				// A range is allowed only on the last index column used. For {a range, b} on
				// (a,b), rangePosition is 0 and sorted is 2, so the index is rejected.
				e = new Exception("只有最后一个查询条件可以做范围查询！\n" + criteria);
				continue;
			}
			
			// Clearing and refilling the LinkedHashMap makes its insertion order, and therefore
			// the serialized JSON, follow the index column order.
			e = null;
			criteria.clear();
			criteria.putAll(criteriaTemp);
			break;
		} 
		
		if(e != null){
			throw e;
		}
		
		// 如果条件多于1，那么后面的参数需要和第一个参数进行同步
		entrySet = criteria.entrySet();
		// The remaining maps come from $in expansion. Each is rebuilt with the template's keys in
		// the same order, and a key it lacks becomes null.
		for(int i=1; i<criteriaList.size(); i++){
			Map<String, Object> criteriaOld = criteriaList.get(i);
			Map<String, Object> criteriaNew = new LinkedHashMap<String, Object>();
			
			for (Map.Entry<String, Object> entry : entrySet) {
				criteriaNew.put(entry.getKey(), criteriaOld.get(entry.getKey()));
			}
			criteriaOld.clear();
			criteriaOld.putAll(criteriaNew);
		}
	}
	
	@SuppressWarnings({ "unchecked"})
	private <T extends BusinessObject> Map<String, Object> createZillionMap(T object) throws Exception{
		// 实体配置信息
		Entity entity = object.getClass().getAnnotation(Entity.class);
		EMSEntityAnalysis entityAnalysis = analysis.getEntityMap().get(entity.name());
		EMSTableAnalysis tableAnalysis = entityAnalysis.getTable();
		Map<String, EMSColumnAnalysis>  columnMap =  tableAnalysis.getColumnMap();
		
		// replaceAll takes a regex, so the dot matches any character. For example, "abc.dbo"
		// becomes "abc", and the result must be a key of tableMap.
		String schema = tableAnalysis.getSchema().replaceAll(".dbo", "");
		String tableName = tableAnalysis.getName();

		// 维度数据处理
		Dimension dimension = object.getClass().getAnnotation(Dimension.class);
		
		// 对于时间序列数据，首先判断
		TimePatition timePatition = object.getClass().getAnnotation(TimePatition.class);
		// The class must carry @Dimension. For the Time dimension, splitTimeType picks a table
		// suffix: 0 gives _15min, 1 gives _1h, 2 gives _1d and 4 gives _1m, so table data with 1
		// becomes data_1h. The value 3 and any other value throw.
		if(dimension.dimension() == EMSDimension.Time){
			Integer splitTimeType = object.getSplitTimeType();
			if(splitTimeType == null){
				throw new Exception("分表类型为EMSDimension.Time，所以对象必须明确标识splitTimeType值不能为空！");
			}
			
			if(splitTimeType == 0){
				tableName += "_15min";
			}
			else if(splitTimeType == 1){
				tableName += "_1h";
			}
			else if(splitTimeType == 2){
				tableName += "_1d";
			}
			else if(splitTimeType == 4){
				tableName += "_1m";
			}
			else{
				throw new Exception("分表类型为EMSDimension.Time，所以zillion的splitTimeType合法值为0/1/2/4！");
			}
		}
		
		
		// 排序参数
		List<Map<String,Object>> sortList = new ArrayList<Map<String,Object>>();
		// Sort keys are property names, looked up in the column map and emitted under their column
		// names with the order's boolean as Asc.
		for (Entry<String, EMSOrder> entry : object.getSortMap().entrySet()) {
			String field = entry.getKey();
			EMSOrder order = entry.getValue();
			
			EMSColumnAnalysis column = columnMap.get(field);
			
			Map<String, Object> sortMap = new LinkedHashMap<String, Object>();
			sortMap.put("Column", column.getName());
			sortMap.put("Asc", order.getBooleanValue());
			sortList.add(sortMap);
		}
		
		// 添加分页参数
		Map<String, Long> limitMap = new LinkedHashMap<String, Long>();
		// Skip and Count are each optional. Limit is added only when at least one of them is set.
		if(object.getSkip() != null){
			limitMap.put("Skip", object.getSkip());
		}
		if(object.getLimit() != null){
			limitMap.put("Count", object.getLimit());
		}
		
		Map<String, Object> zillionMap = new LinkedHashMap<String, Object>();
		zillionMap.put("Database", schema);
		zillionMap.put("Datatable", tableName);
		
		// 检查并初始化表
		Set tableSet = tableMap.get(schema);
		if(!tableSet.contains(tableName)){
			// 如果不在表列表中，需要进行二次检索
			Boolean find = false;
			
			Map reCheckMap = new LinkedHashMap();
			reCheckMap.put("QueryType", "table_list_strict");
			reCheckMap.put("Database", schema);
			String reCheckZillionSql = SystemConstant.jsonMapper.writeValueAsString(reCheckMap);
			List<Map<String,Object>> tableList = this.queryBySql(reCheckZillionSql, null);
			for(Map<String,Object> table : tableList){
				String tableNameTemp = (String)table.get("key");
				if(tableNameTemp.equals(tableName)){
					// 找到了，那么需要把表同步入cache
					find = true;
					
					tableSet.add(tableName);
					log.info("ZillionDao同步表：" + schema + "." + tableName);
					break;
				}
			}
			
			// 如果没有找到表，说明表确实没有创建，那么进行初始化
			if(!find){
				log.info("ZillionDao创建表：" + schema + "." + tableName);
				List<Map> columns = new ArrayList<Map>();
				List<String> key = new ArrayList<String>();
				List<Map> indexes = new ArrayList<Map>();
				
				Map definition = new LinkedHashMap();
				// The table type defaults to index_data. A TimePatition of month or year switches
				// it to split_month or split_year. split_column is added whenever the annotation
				// is present, even for a type that keeps index_data.
				definition.put("table_type", "index_data");
				
				// 如果有月表或者年表需求，那么进行针对配置的
				if(timePatition != null){
					if(timePatition.type() == TimePatitionType.month){
						definition.put("table_type", "split_month");
					}
					else if(timePatition.type() == TimePatitionType.year){
						definition.put("table_type", "split_year");
					}
					definition.put("split_column", timePatition.column());
				}
				
				definition.put("Columns", columns);
				definition.put("Key", key);
				definition.put("Indexes", indexes);
				
				// 建表命令
				Map tableCreate = new LinkedHashMap();
				tableCreate.put("QueryType", "table_create");
				tableCreate.put("Database", schema);
				tableCreate.put("Datatable", tableName);
				tableCreate.put("Definition", definition);
				
				List<EMSColumnAnalysis> columnList = new ArrayList<EMSColumnAnalysis>();
				for(Entry<String, EMSColumnAnalysis> columnEntry:tableAnalysis.getColumnMap().entrySet()){
					columnList.add(columnEntry.getValue());
				}
				
				// 对字段进行排序
				Collections.sort(columnList);
				for (EMSColumnAnalysis columnAnalysis : columnList) {
					Map column = new LinkedHashMap();
					String type = typeMap.get(columnAnalysis.getPropertyDescriptor().getPropertyType());
					if(type == null){
						throw new Exception("不支持" + columnAnalysis.getPropertyDescriptor().getPropertyType().getName() + "类型！");
					}
					column.put("Name", columnAnalysis.getName());
					column.put("Type", type);
					
					columns.add(column);
				}
				
				// 如果主键不空
				String primaryKey = tableAnalysis.getPrimaryKey();
				if(primaryKey != null && !"".equals(primaryKey)){
					key.add(primaryKey);
				}
				
				for(EMSIndexAnalysis indexAnalysis : tableAnalysis.getIndexList()){
					Boolean unique = indexAnalysis.getUnique();
					// A unique index becomes the table key only when there is no primary key, and
					// several such unique indexes are joined into one key list. Every other index
					// gets a random 32-character name made from a UUID without hyphens.
					if(unique != null && unique && (primaryKey == null  || "".equals(primaryKey))){
						key.addAll(indexAnalysis.getColumnList());
					}
					else{
						Map index = new LinkedHashMap();
						index.put("Name", UUID.randomUUID().toString().replace("-", ""));
						index.put("Columns", indexAnalysis.getColumnList());
						indexes.add(index);
					}
				}
				
				// 生成zillionSql
				String zillionSql = SystemConstant.jsonMapper.writeValueAsString(tableCreate);
				// queryBySql throws on a failed create, so the name is cached below only after the
				// server accepted the command.
				this.queryBySql(zillionSql, null);
				
				tableSet.add(tableName);
			}
		}

		// OrderBy and Limit are added after the table check. The map's key order is Database,
		// Datatable, then these, and callers append QueryType and their own parts last.
		if(sortList.size()>0){
			zillionMap.put("OrderBy", sortList);
		}
		if(limitMap.size()>0){
			zillionMap.put("Limit", limitMap);
		}
		
		return zillionMap;
	}

	/**
	 * Returns null until init has connected, and always null for subclass instances, which skip
	 * init.
	 */
	public ZillionAgent getAgent() {
		return agent;
	}
}

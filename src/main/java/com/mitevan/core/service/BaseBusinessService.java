/*
 * Converts a JSON string into the DTO type that a concrete subclass names as its type argument,
 * then passes that object and the caller's list to the subclass's typed handle method.
 */
package com.mitevan.core.service;

import com.mitevan.core.component.JsonObjectMapper;
import com.mitevan.core.mvc.service.CoreService;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.log4j.Logger;

public abstract class BaseBusinessService<DTO> implements BusinessService {

    private static final Logger log = Logger.getLogger(BaseBusinessService.class);

    /**
     * 按子类声明的泛型参数把 JSON 转成实体，再交给子类处理
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handle(String jsonString, List content) throws Exception {
        // 参数初始化
        Type type = this.getClass().getGenericSuperclass();
        // This works only when the runtime class directly extends this one with a concrete type
        // argument; otherwise the cast to ParameterizedType fails.
        Class<DTO> cls = (Class<DTO>) ((ParameterizedType) type).getActualTypeArguments()[0];

        // 实体转化
        DTO dto = objectMapper.readValue(jsonString, cls);
        log.debug("参数转化对象：" + dto);

        // 传递实体业务处理
        handle(dto, content);
    }

    public abstract void handle(DTO dto, List content) throws Exception;

    @Resource(name = "objectMapper")
    protected JsonObjectMapper objectMapper;

    @Resource(name = "coreService")
    protected CoreService coreService;

    protected final SimpleDateFormat standard = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * This is set once when the service object is built, not on each call.
     */
    protected final Date currentTime = new Date();
}

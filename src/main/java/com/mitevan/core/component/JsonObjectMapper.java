/*
 * A Jackson ObjectMapper with default settings, registered as the Spring bean objectMapper so that
 * it can be injected by that name.
 */
package com.mitevan.core.component;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.stereotype.Component;

/**
 * JSON转换器，业务服务用它把JSON转成实体
 */
@Component("objectMapper")
public class JsonObjectMapper extends ObjectMapper {
    private static final long serialVersionUID = 1L;
}

package com.mitevan.core.constant;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 系统常量
 */
public class SystemConstant {
    // 生成zillion命令的JSON转换器
    public static final ObjectMapper jsonMapper = new ObjectMapper();
}

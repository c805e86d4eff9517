/*
 * A Spring bean that reads the print flag once from the classpath properties file after
 * construction, so the flag stays false until init has run.
 */
package com.mitevan.core.constant;

import com.mitevan.core.utils.CommonUtils;

import java.util.Properties;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

/**
 * 系统设置，读取 config/system.properties
 */
@Component
public class SystemSetting {
    // 是否打印zillion命令
    private Boolean systemPrintSql = false;

    @PostConstruct
    private void init() throws Exception {
        // If the file is missing, loadProperties throws and bean creation fails.
        Properties properties = CommonUtils.loadProperties("/config/system.properties");
        // A missing key gives false, and Boolean.valueOf returns true only for "true" in any case.
        systemPrintSql = Boolean.valueOf(properties.getProperty("system.print.sql", "false"));
    }

    public Boolean getSystemPrintSql() {
        return systemPrintSql;
    }
}

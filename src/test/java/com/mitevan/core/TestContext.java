package com.mitevan.core;

import com.mitevan.core.utils.HttpUtils;
import com.zillion.database.agent.ZillionHttpServer;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * One Spring context over com.mitevan for every test (tableMap is static and a new agent starts
 * empty), started after the HTTP stand-in on the port config/system.properties names, which
 * already holds table "probe". The log is kept for the tests to read.
 */
public class TestContext {
    public static final StringWriter log = new StringWriter();
    private static AnnotationConfigApplicationContext context;

    public static synchronized <T> T bean(String name, Class<T> type) throws Exception {
        if (context == null) {
            Logger.getRootLogger().addAppender(new WriterAppender(new PatternLayout("%c{1} %m%n"), log));
            ZillionHttpServer.start(18080);
            HttpUtils.postJson("http://localhost:18080/database/execute",
                    "{\"QueryType\":\"table_create\",\"Datatable\":\"probe\",\"Definition\":{}}");
            context = new AnnotationConfigApplicationContext("com.mitevan");
        }
        return context.getBean(name, type);
    }
}

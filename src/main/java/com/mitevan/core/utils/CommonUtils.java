/*
 * Provides static helpers that load a properties file from the classpath and sleep the current
 * thread.
 */
package com.mitevan.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * 从classpath读取配置文件，如 "/config/system.properties"
     */
    public static Properties loadProperties(String path) throws IOException {
        // A leading slash resolves from the classpath root, while a path without one is relative
        // to this class's package.
        InputStream in = CommonUtils.class.getResourceAsStream(path);
        // A missing resource gives null here, which becomes an IOException that carries the path.
        if (in == null) {
            throw new IOException("配置文件不存在：" + path);
        }
        Properties properties = new Properties();
        // A UTF-8 reader replaces Properties.load on the raw stream, which assumes ISO-8859-1, and
        // closing the reader also closes the stream.
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    public static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }
}

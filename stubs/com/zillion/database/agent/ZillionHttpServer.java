/*
 * Stand-in for the HTTP server named by saga.zillion.server: each POSTed JSON command goes to its
 * own in-memory ZillionAgent and the agent's answer is the reply. systemId and secret are taken
 * without any check, as a sign-in service is not rebuilt here.
 */
package com.zillion.database.agent;

import com.sagacloud.json.JSONObject;
import com.sagacloud.json.JSONValue;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.hadoop.hbase.HBaseConfiguration;

public class ZillionHttpServer {

    public static HttpServer start(int port) throws IOException {
        ZillionAgent agent = new ZillionAgent(HBaseConfiguration.create());
        agent.Start();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/database/execute", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject reply = agent.Query((JSONObject) JSONValue.parse(new String(body.toByteArray(), StandardCharsets.UTF_8)));
            byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Zillion HTTP stand-in on http://localhost:" + port + "/database/execute");
    }
}

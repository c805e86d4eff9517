/*
 * Stand-in for the com.sagacloud.json library, which no registry serves. parse gives JSONObject,
 * JSONArray, String, Boolean, null, Long for integers and Double for decimals; Jackson reads and
 * writes the text.
 */
package com.sagacloud.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Iterator;
import java.util.Map;

public class JSONValue {
    private static final ObjectMapper mapper = new ObjectMapper();

    public static Object parse(String text) {
        try {
            return toValue(mapper.readTree(text));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("JSON不能解析：" + text, e);
        }
    }

    static String toJSONString(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object toValue(JsonNode node) {
        if (node.isObject()) {
            JSONObject object = new JSONObject();
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                object.put(field.getKey(), toValue(field.getValue()));
            }
            return object;
        }
        if (node.isArray()) {
            JSONArray array = new JSONArray();
            for (JsonNode element : node) {
                array.add(toValue(element));
            }
            return array;
        }
        if (node.isIntegralNumber()) {
            return node.longValue();
        }
        if (node.isNumber()) {
            return node.doubleValue();
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        return node.isTextual() ? node.textValue() : null;
    }
}

/*
 * Stand-in for the com.sagacloud.json library, which no registry serves: a JSON object with the
 * members this project calls. Parsing and writing are handed to Jackson.
 */
package com.sagacloud.json;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JSONObject {
    @JsonValue
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public Object get(String key) {
        return map.get(key);
    }

    public Object put(String key, Object value) {
        return map.put(key, value);
    }

    /** The keys in insertion order. */
    public Set<String> keySet() {
        return map.keySet();
    }

    public String toJSONString() {
        return JSONValue.toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}

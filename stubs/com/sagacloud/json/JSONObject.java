/*
 * Stand-in for the com.sagacloud.json library, which no registry serves: a JSON object with the
 * members this project calls. Parsing and writing are handed to Jackson.
 */
package com.sagacloud.json;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
    public List<String> keySet() {
        return new ArrayList<String>(map.keySet());
    }

    public String toJSONString() {
        return JSONValue.toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}

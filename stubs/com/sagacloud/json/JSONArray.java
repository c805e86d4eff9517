/*
 * Stand-in for the com.sagacloud.json library, which no registry serves: a JSON array as a list.
 */
package com.sagacloud.json;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;

    public String toJSONString() {
        return JSONValue.toJSONString(this);
    }
}

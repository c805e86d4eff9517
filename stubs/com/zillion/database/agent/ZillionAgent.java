/*
 * Stand-in for the Zillion client, which no registry serves: an in-memory Zillion that answers the
 * JSON commands this project sends. Databases named by the Configuration key zillion.databases
 * (stubs/hbase-site.xml) exist from Start; tables live until the agent is dropped.
 */
package com.zillion.database.agent;

import com.sagacloud.json.JSONArray;
import com.sagacloud.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.hadoop.conf.Configuration;

public class ZillionAgent {
    private static final List<String> TABLE_QUERIES = Arrays.asList("insert", "batch_insert", "combine_select",
            "combine_select_count", "combine_update", "combine_delete");
    private final Configuration configuration;
    private final Map<String, Map<String, Table>> databases = new LinkedHashMap<String, Map<String, Table>>();
    private boolean started = false;

    public ZillionAgent(Configuration configuration) {
        this.configuration = configuration;
    }

    public synchronized void Start() {
        for (String database : configuration.getTrimmedStrings("zillion.databases")) {
            database(database);
        }
        started = true;
    }

    public synchronized void Stop() {
        started = false;
    }

    /** Runs one command and answers {Result: success, Content, Count} or {Result: failure, ResultMsg}. */
    public synchronized JSONObject Query(JSONObject command) {
        Object content = null;
        Long count = null;
        try {
            if (!started) {
                throw new IllegalStateException("agent not started");
            }
            String queryType = (String) command.get("QueryType");
            String database = command.get("Database") == null ? "" : (String) command.get("Database");
            String datatable = (String) command.get("Datatable");
            Map<String, Table> tables = databases.get(database);
            if ("database_list".equals(queryType)) {
                content = names(databases.keySet());
            } else if ("table_list".equals(queryType) || "table_list_strict".equals(queryType)) {
                content = tables == null ? new JSONArray() : names(tables.keySet());
            } else if ("table_create".equals(queryType)) {
                if (tables != null && tables.containsKey(datatable)) {
                    throw new IllegalStateException("table exists: " + database + "." + datatable);
                }
                JSONObject definition = (JSONObject) command.get("Definition");
                database(database).put(datatable, new Table((JSONArray) definition.get("Key")));
            } else if (!TABLE_QUERIES.contains(queryType)) {
                throw new IllegalArgumentException("unknown QueryType: " + queryType);
            } else {
                Table table = tables == null ? null : tables.get(datatable);
                if (table == null) {
                    throw new IllegalStateException("table not found: " + database + "." + datatable);
                }
                JSONArray criterias = (JSONArray) command.get("Criterias");
                if ("insert".equals(queryType)) {
                    table.insert((JSONObject) command.get("InsertObject"));
                    count = 1L;
                } else if ("batch_insert".equals(queryType)) {
                    JSONArray rows = (JSONArray) command.get("InsertObjects");
                    for (Object row : rows) {
                        table.insert((JSONObject) row);
                    }
                    count = (long) rows.size();
                } else if ("combine_select".equals(queryType)) {
                    content = table.select(criterias, (JSONArray) command.get("OrderBy"), (JSONObject) command.get("Limit"));
                } else if ("combine_select_count".equals(queryType)) {
                    count = (long) table.select(criterias, null, null).size();
                } else if ("combine_update".equals(queryType)) {
                    count = table.update(criterias, (JSONObject) command.get("Set"));
                } else {
                    count = table.delete(criterias);
                }
            }
        } catch (RuntimeException e) {
            JSONObject failure = new JSONObject();
            failure.put("Result", "failure");
            failure.put("ResultMsg", String.valueOf(e.getMessage()));
            return failure;
        }
        JSONObject result = new JSONObject();
        result.put("Result", "success");
        if (content != null) {
            result.put("Content", content);
        }
        if (count != null) {
            result.put("Count", count);
        }
        return result;
    }

    private Map<String, Table> database(String name) {
        Map<String, Table> tables = databases.get(name);
        if (tables == null) {
            tables = new LinkedHashMap<String, Table>();
            databases.put(name, tables);
        }
        return tables;
    }

    private static JSONArray names(Collection<String> names) {
        JSONArray array = new JSONArray();
        for (String name : new TreeSet<String>(names)) {
            array.add(name);
        }
        return array;
    }

    private static class Table {
        private final List<Object> key;
        private final List<JSONObject> rows = new ArrayList<JSONObject>();

        Table(JSONArray key) {
            this.key = key == null ? new ArrayList<Object>() : key;
        }

        /** A row with the same Key values as a stored one replaces it. */
        void insert(JSONObject row) {
            if (!key.isEmpty()) {
                for (Iterator<JSONObject> it = rows.iterator(); it.hasNext(); ) {
                    JSONObject old = it.next();
                    boolean same = true;
                    for (Object column : key) {
                        same &= equal(old.get((String) column), row.get((String) column));
                    }
                    if (same) {
                        it.remove();
                    }
                }
            }
            rows.add(copy(row));
        }

        JSONArray select(JSONArray criterias, JSONArray orderBy, JSONObject limit) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject row : rows) {
                if (matches(row, criterias)) {
                    found.add(row);
                }
            }
            if (orderBy != null) {
                found.sort((a, b) -> {
                    for (Object order : orderBy) {
                        String column = (String) ((JSONObject) order).get("Column");
                        int c = compareNullsFirst(a.get(column), b.get(column));
                        if (c != 0) {
                            return Boolean.TRUE.equals(((JSONObject) order).get("Asc")) ? c : -c;
                        }
                    }
                    return 0;
                });
            }
            long skip = limit == null || limit.get("Skip") == null ? 0 : (Long) limit.get("Skip");
            long max = limit == null || limit.get("Count") == null ? Long.MAX_VALUE : (Long) limit.get("Count");
            JSONArray content = new JSONArray();
            for (int i = (int) Math.min(skip, found.size()); i < found.size() && content.size() < max; i++) {
                content.add(copy(found.get(i)));
            }
            return content;
        }

        long update(JSONArray criterias, JSONObject set) {
            long count = 0;
            for (JSONObject row : rows) {
                if (matches(row, criterias)) {
                    for (String column : set.keySet()) {
                        row.put(column, set.get(column));
                    }
                    count++;
                }
            }
            return count;
        }

        long delete(JSONArray criterias) {
            long count = 0;
            for (Iterator<JSONObject> it = rows.iterator(); it.hasNext(); ) {
                if (matches(it.next(), criterias)) {
                    it.remove();
                    count++;
                }
            }
            return count;
        }
    }

    /** A row matches when it matches any criteria map; no Criterias matches every row. */
    private static boolean matches(JSONObject row, JSONArray criterias) {
        if (criterias == null) {
            return true;
        }
        for (Object criteria : criterias) {
            if (matchesAll(row, (JSONObject) criteria)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesAll(JSONObject row, JSONObject criteria) {
        for (String column : criteria.keySet()) {
            Object expected = criteria.get(column);
            Object actual = row.get(column);
            if (expected == null) {
                if (actual != null) {
                    return false;
                }
            } else if (expected instanceof JSONObject) {
                JSONObject range = (JSONObject) expected;
                for (String operator : range.keySet()) {
                    if (actual == null || !inRange(operator, compare(actual, range.get(operator)))) {
                        return false;
                    }
                }
            } else if (!equal(actual, expected)) {
                return false;
            }
        }
        return true;
    }

    private static boolean inRange(String operator, int c) {
        if ("$gte".equals(operator)) {
            return c >= 0;
        } else if ("$gt".equals(operator)) {
            return c > 0;
        } else if ("$lte".equals(operator)) {
            return c <= 0;
        } else if ("$lt".equals(operator)) {
            return c < 0;
        }
        throw new IllegalArgumentException("unknown operator: " + operator);
    }

    private static boolean equal(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Numbers compare as numbers, anything else as text. */
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return a.toString().compareTo(b.toString());
    }

    private static int compareNullsFirst(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return compare(a, b);
    }

    private static JSONObject copy(JSONObject row) {
        JSONObject copy = new JSONObject();
        for (String column : row.keySet()) {
            copy.put(column, row.get(column));
        }
        return copy;
    }
}

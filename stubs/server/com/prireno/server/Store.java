/*
 * Part of the stand-in for the app's server (see AppServer): its in-memory data, tables of JSON
 * records with ids given in insertion order.
 */
package com.prireno.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class Store {

    private final Map<String, Table> tables = new ConcurrentHashMap<>();
    /** Files uploaded to the image host, by key. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    public Table table(String name) {
        return tables.computeIfAbsent(name, n -> new Table());
    }

    /** The rows from index {@code from}, at most {@code count} of them: one page of a list answer. */
    public static <T> List<T> slice(List<T> rows, int from, int count) {
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + count, rows.size())));
    }

    public static class Table {
        private final Map<Integer, JSONObject> rows = new LinkedHashMap<>();
        private int nextId = 1;

        public synchronized JSONObject insert(JSONObject row) {
            int id = nextId++;
            row.put("id", id);
            rows.put(id, row);
            return row;
        }

        public synchronized JSONObject get(int id) {
            return rows.get(id);
        }

        public synchronized List<JSONObject> where(Predicate<JSONObject> filter) {
            List<JSONObject> result = new ArrayList<>();
            for (JSONObject row : rows.values()) {
                if (filter.test(row)) {
                    result.add(row);
                }
            }
            return result;
        }

        public JSONObject first(Predicate<JSONObject> filter) {
            List<JSONObject> found = where(filter);
            return found.isEmpty() ? null : found.get(0);
        }

        public List<JSONObject> all() {
            return where(row -> true);
        }

        public synchronized boolean delete(int id) {
            return rows.remove(id) != null;
        }

        public synchronized void clear() {
            rows.clear();
        }
    }
}

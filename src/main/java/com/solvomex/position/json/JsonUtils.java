/*
 * Converts between objects and JSON through a Gson that writes null fields and reads boxed and
 * primitive integer, boolean, double and long values through the package's own type adapters. A
 * new Gson is built on every call.
 */
package com.solvomex.position.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.solvomex.position.json.adapter.BooleanAdapter;
import com.solvomex.position.json.adapter.DoubleAdapter;
import com.solvomex.position.json.adapter.IntegerAdapter;
import com.solvomex.position.json.adapter.LongAdapter;

import java.lang.reflect.Type;

public class JsonUtils {

    /**
     * The return type is inferred from the call site, so a type that does not match the assigned
     * variable fails only with a ClassCastException at runtime.
     */
    public static <T> T fromJson(String json, Type type) {
        return buildGson().fromJson(json, type);
    }

    public static String toJson(Object src) {
        return buildGson().toJson(src);
    }

    public static Gson buildGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        // Both the boxed class and the primitive TYPE are registered because Gson matches adapters
        // by exact type, so fields declared long and Long each need an entry.
        builder.registerTypeAdapter(Integer.class, new IntegerAdapter());
        builder.registerTypeAdapter(Integer.TYPE, new IntegerAdapter());
        builder.registerTypeAdapter(Boolean.class, new BooleanAdapter());
        builder.registerTypeAdapter(Boolean.TYPE, new BooleanAdapter());
        builder.registerTypeAdapter(Double.class, new DoubleAdapter());
        builder.registerTypeAdapter(Double.TYPE, new DoubleAdapter());
        builder.registerTypeAdapter(Long.class, new LongAdapter());
        builder.registerTypeAdapter(Long.TYPE, new LongAdapter());
        return builder.create();
    }
}

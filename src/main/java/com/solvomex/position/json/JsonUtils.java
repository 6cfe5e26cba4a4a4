package com.solvomex.position.json;

import b.b.a.f_2;
import b.b.a.g;

import com.solvomex.position.json.adapter.BooleanAdapter;
import com.solvomex.position.json.adapter.DoubleAdapter;
import com.solvomex.position.json.adapter.IntegerAdapter;
import com.solvomex.position.json.adapter.LongAdapter;

import java.lang.reflect.Type;

public class JsonUtils {

    /**
     * A new builder and converter are created on every call; nothing is cached between calls.
     */
    public static <T> T fromJson(String json, Type type) {
        return buildGson().j(json, type);
    }

    public static String toJson(Object src) {
        return buildGson().r(src);
    }

    public static f_2 buildGson() {
        g builder = new g();
        builder.d();
        // Each adapter is given for both the wrapper class and its primitive TYPE, so boxed and
        // primitive fields of these four types are read the same way.
        builder.c(Integer.class, new IntegerAdapter());
        builder.c(Integer.TYPE, new IntegerAdapter());
        builder.c(Boolean.class, new BooleanAdapter());
        builder.c(Boolean.TYPE, new BooleanAdapter());
        builder.c(Double.class, new DoubleAdapter());
        builder.c(Double.TYPE, new DoubleAdapter());
        builder.c(Long.class, new LongAdapter());
        builder.c(Long.TYPE, new LongAdapter());
        f_2 gson = builder.b();
        return gson;
    }
}

/*
 * Gson adapter for Integer that accepts numbers and quoted numbers. It returns 0 for an
 * unparseable string and null for a JSON null. Writing passes the value through.
 */
package com.solvomex.position.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerAdapter extends TypeAdapter<Integer> {
    @Override
    public Integer read(JsonReader in) throws IOException {

        // A JSON null is consumed and returned as a null Integer.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Quoted numbers are accepted: "12" gives 12, while an unparseable string gives 0.
        if (in.peek() == JsonToken.STRING) {
            try {
                // Integer.valueOf takes only whole decimal text, so "1.5" or "3000000000" also
                // become 0 here rather than failing.
                return Integer.valueOf(in.nextString().trim());
            } catch (NumberFormatException n) {
                return 0;
            }
        }
        // A non-integer or out-of-range number fails here and is rethrown wrapped.
        try {
            // A boolean, array or object token makes nextInt throw IllegalStateException, which
            // passes through uncaught.
            return in.nextInt();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        out.value(value);
    }
}

/*
 * Reads a JSON long that may arrive as a number, a quoted string or null, and writes a Long back
 * as a number or null.
 */
package com.solvomex.position.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LongAdapter extends TypeAdapter<Long> {
    @Override
    public Long read(JsonReader in) throws IOException {

        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // A quoted value is parsed as a decimal long, so "42" becomes 42, while one that fails,
        // such as "12a", becomes 0 rather than an error.
        if (in.peek() == JsonToken.STRING) {
            try {
                return Long.valueOf(in.nextString());
            } catch (NumberFormatException n) {
                return 0l;
            }
        }
        try {
            // A non-integral number such as 1.5 makes nextLong throw NumberFormatException, which
            // is rethrown as JsonSyntaxException.
            return in.nextLong();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        out.value(value);
    }
}

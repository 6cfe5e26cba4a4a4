/*
 * Gson adapter that reads loosely typed booleans. It peeks the token type and converts JSON
 * booleans, numbers and strings to a Boolean, giving false for text it cannot interpret. Writing
 * passes the value straight through.
 */
package com.solvomex.position.json.adapter;

import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanAdapter extends TypeAdapter<Boolean> {
    @Override
    public Boolean read(JsonReader in) throws IOException {

        JsonToken token = in.peek();
        // A JSON null is consumed and returned as a null Boolean.
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) {
            return in.nextBoolean();
        }
        // Numbers count as true when not 0, so 1 gives true and 0 gives false.
        if (token == JsonToken.NUMBER) {
            return parseNumber(in.nextString());
        }
        // Strings: "true"/"false" in any case, or a number as above; anything else gives false.
        String text = in.nextString().trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text)) {
            return false;
        }
        return parseNumber(text);
    }

    /**
     * Any parseable nonzero double counts as true. For example, "0.0" gives false, "-2" and "1e3"
     * give true, and "abc" gives false instead of an error.
     */
    private static boolean parseNumber(String text) {
        try {
            return Double.parseDouble(text) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }
}

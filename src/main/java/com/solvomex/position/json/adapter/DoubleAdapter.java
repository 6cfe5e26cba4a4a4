/*
 * Gson adapter for Double that accepts numbers and quoted numbers. It returns 0 for an unparseable
 * string and null for a JSON null. Writing passes the value through.
 */
package com.solvomex.position.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleAdapter extends TypeAdapter<Double> {
    @Override
    public Double read(JsonReader in) throws IOException {

        // A JSON null is consumed and returned as a null Double.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Quoted numbers are accepted: "1.5" gives 1.5, while an unparseable string gives 0.
        if (in.peek() == JsonToken.STRING) {
            try {
                // Double.valueOf also accepts text such as "1e3", which gives 1000.0.
                return Double.valueOf(in.nextString().trim());
            } catch (NumberFormatException n) {
                return 0d;
            }
        }
        // Boolean, array or object tokens make nextDouble throw IllegalStateException, which is
        // not caught here.
        try {
            return in.nextDouble();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        out.value(value);
    }
}

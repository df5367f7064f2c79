package eu.mc.sync.rest.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Nur ein JSON-String zaehlt als Text. Jeder andere Wert wird uebersprungen
 * und als {@code null} gelesen, damit er nie zu Text wird.
 */
public final class StrictText extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        // A null value is written as JSON null.
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.STRING) {
            return in.nextString();
        }
        // skipValue() consumes the whole value, arrays and objects included, so the reader stays
        // in step for the next field.
        in.skipValue();
        return null;
    }
}

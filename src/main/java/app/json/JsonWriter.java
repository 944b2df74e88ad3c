/*
 * Declares a streaming JSON writer whose structure and value methods return a JsonWriter, so calls
 * can be chained. Values can come from primitives, strings, a Value or a ValueSource, and
 * getOutput returns the written text as a String.
 */
package app.json;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.IOException;

import api.ValueSource;

public interface JsonWriter extends Closeable {

    void flush() throws IOException;

    @NonNull
    JsonWriter beginArray() throws IOException;

    @NonNull
    JsonWriter endArray() throws IOException;

    @NonNull
    JsonWriter jsonValue(@NonNull Value instance) throws IOException;

    @NonNull
    JsonWriter name(@NonNull String instance) throws IOException;

    @NonNull
    JsonWriter beginObject() throws IOException;

    @NonNull
    JsonWriter valueSource(@NonNull ValueSource instance) throws IOException;

    @NonNull
    JsonWriter endObject() throws IOException;

    @NonNull
    JsonWriter value(long instance) throws IOException;

    @NonNull
    JsonWriter value(double instance) throws IOException;

    @NonNull
    JsonWriter value(@NonNull String instance) throws IOException;

    @NonNull
    JsonWriter value(boolean instance) throws IOException;

    /**
     * Writes a JSON null, since value(String) accepts only non-null strings.
     */
    @NonNull
    JsonWriter nullValue() throws IOException;

    @NonNull
    String getOutput();

    @NonNull
    JsonWriter value(int instance) throws IOException;

}

package app.json;

import De.l_2;

import java.io.Closeable;
import java.io.IOException;

import api.ValueSource;

/**
 * Extends Closeable, so it can be managed by try-with-resources.
 */
public interface JsonWriter extends Closeable {

    void flush() throws IOException;

    @l_2
    JsonWriter beginArray() throws IOException;

    @l_2
    JsonWriter endArray() throws IOException;

    @l_2
    JsonWriter jsonValue(@l_2 Value instance) throws IOException;

    @l_2
    JsonWriter name(@l_2 String instance) throws IOException;

    @l_2
    JsonWriter beginObject() throws IOException;

    @l_2
    JsonWriter valueSource(@l_2 ValueSource instance) throws IOException;

    @l_2
    JsonWriter endObject() throws IOException;

    @l_2
    JsonWriter value(long instance) throws IOException;

    @l_2
    JsonWriter value(double instance) throws IOException;

    @l_2
    JsonWriter value(@l_2 String instance) throws IOException;

    @l_2
    JsonWriter value(boolean instance) throws IOException;

    @l_2
    JsonWriter nullValue() throws IOException;

    @l_2
    String getOutput();

    /**
     * Java overload choice: char, byte and short arguments widen to this int version, a float goes
     * to value(double), and a long stays with value(long).
     */
    @l_2
    JsonWriter value(int instance) throws IOException;

}

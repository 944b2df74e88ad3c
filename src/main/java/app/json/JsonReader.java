package app.json;

import De.l_2;
import De.m_2;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * Extends Closeable, so it works in try-with-resources; close may throw IOException.
 */
public interface JsonReader extends Closeable {

    @l_2
    Token2 peek() throws IOException;

    @l_2
    JsonReader beginObject() throws IOException;

    @l_2
    JsonReader endObject() throws IOException;

    double nextDouble() throws IOException;

    long nextLong() throws IOException;

    boolean hasNext() throws IOException;

    @l_2
    String nextName() throws IOException;

    boolean nextBoolean() throws IOException;

    /**
     * Void has no instances, so a normal return is always null.
     */
    @m_2
    Void nextNull() throws IOException;

    int nextInt() throws IOException;

    @m_2
    String nextString() throws IOException;

    @l_2
    JsonReader beginArray() throws IOException;

    @l_2
    JsonReader endArray() throws IOException;

    @l_2
    List<Object> getPath();

    void rewind();

    void skipValue() throws IOException;

    @l_2
    Value nextValue() throws IOException;

    int selectName(@l_2 List<String> order) throws IOException;

    enum Token2 {
        BEGIN_ARRAY,
        END_ARRAY,
        BEGIN_OBJECT,
        END_OBJECT,
        NAME,
        STRING,
        NUMBER,
        LONG,
        BOOLEAN,
        NULL,
        END_DOCUMENT,
        ANY;

        /**
         * Builds a fresh array on every call, in declaration order, so callers may change it
         * without affecting others.
         */
        public static Token2[] getAll() {
            return new Token2[]{BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, LONG, BOOLEAN, NULL, END_DOCUMENT, ANY};
        }
    }

}

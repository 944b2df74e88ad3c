/*
 * Declares a pull-style streaming JSON reader. Callers look at the kind of the next element with
 * peek, then consume it with a begin, end, next or skip method. The begin and end methods for
 * objects and arrays return a JsonReader, so calls can be chained. Token lists the kinds that peek
 * can report.
 */
package app.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public interface JsonReader extends Closeable {

    @NonNull
    Token peek() throws IOException;

    @NonNull
    JsonReader beginObject() throws IOException;

    @NonNull
    JsonReader endObject() throws IOException;

    double nextDouble() throws IOException;

    long nextLong() throws IOException;

    boolean hasNext() throws IOException;

    @NonNull
    String nextName() throws IOException;

    boolean nextBoolean() throws IOException;

    @Nullable
    Void nextNull() throws IOException;

    int nextInt() throws IOException;

    @Nullable
    String nextString() throws IOException;

    @NonNull
    JsonReader beginArray() throws IOException;

    @NonNull
    JsonReader endArray() throws IOException;

    @NonNull
    List<Object> getPath();

    void rewind();

    void skipValue() throws IOException;

    @NonNull
    Value nextValue() throws IOException;

    int selectName(@NonNull List<String> order) throws IOException;

    enum Token {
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
         * Builds a new array on each call, so a caller may change it without affecting other
         * callers. The constants appear in the same order as they are declared.
         */
        public static Token[] getAll() {
            return new Token[]{BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, LONG, BOOLEAN, NULL, END_DOCUMENT, ANY};
        }
    }

}

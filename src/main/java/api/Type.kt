package api

/** A GraphQL type in compiled selections: a named type, or a wrapper around one. */
abstract class Type {
    @Deprecated(message = "Use rawType instead", replaceWith = ReplaceWith(expression = "rawType()"))
    abstract fun rawTypeCompat(): NamedType

    /** The named type under any wrappers. */
    abstract fun rawType(): NamedType
}

/** An object type that a [UnionType] can be. */
class Member(name: String) : NamedType(name)

/** Writes operation data as JSON, through its operation's response adapter. */
object ObjectWriter {
    /** Writes [data] with the response adapter of the operation that declares its class (one without variables). */
    @Suppress("UNCHECKED_CAST")
    fun writeData(
        data: com.apollographql.apollo3.api.Operation.Data,
        writer: com.apollographql.apollo3.api.json.JsonWriter,
        customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters,
    ) {
        val operation = data.javaClass.enclosingClass.getDeclaredConstructor().newInstance()
            as com.apollographql.apollo3.api.Operation<com.apollographql.apollo3.api.Operation.Data>
        operation.adapter().toJson(writer, customScalarAdapters, data)
    }
}

/** A file's content that a JSON writer streams as an upload. */
interface ValueSource {
    val contentType: String
    val contentLength: Long
    val fileName: String?
    fun writeTo(sink: okio.BufferedSink)
}

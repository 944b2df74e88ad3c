/*
 * Tells Glance where each widget's state lives and how to read and write it. getDataStore maps a
 * key to a file under appWidgetState and returns the cached DataStore for that file, creating it
 * on first use. The serializer converts the state to and from JSON text.
 */
package de.jalvenex.android.widget

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import androidx.datastore.dataStoreFile
import androidx.glance.state.GlanceStateDefinition
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Each widget's [AppWidgetState], kept as JSON in a DataStore file of its own; Loading until one is
 * written. One DataStore per file, as DataStore allows no second one on the same file.
 */
object AppWidgetStateDefinition : GlanceStateDefinition<AppWidgetState> {
    /**
     * Entries are never removed, so each store lives as long as the process.
     */
    private val dataStores = ConcurrentHashMap<File, DataStore<AppWidgetState>>()

    override suspend fun getDataStore(context: Context, fileKey: String): DataStore<AppWidgetState> =
        getLocation(context, fileKey).let { file ->
            dataStores.getOrPut(file) { DataStoreFactory.create(serializer = StateSerializer, produceFile = { file }) }
        }

    /**
     * The same key always maps to the same file, so a widget finds its state again after the
     * process restarts.
     */
    override fun getLocation(context: Context, fileKey: String): File = context.dataStoreFile("appWidgetState/$fileKey")

    private object StateSerializer : Serializer<AppWidgetState> {
        override val defaultValue: AppWidgetState = AppWidgetState.Loading

        // Text that Json cannot decode into AppWidgetState is rethrown as CorruptionException,
        // DataStore's type for unreadable data. Other I/O errors pass through unchanged.
        override suspend fun readFrom(input: InputStream): AppWidgetState = try {
            Json.decodeFromString(AppWidgetState.serializer(), input.readBytes().decodeToString())
        } catch (e: SerializationException) {
            throw CorruptionException("unreadable widget state", e)
        }

        // Writes UTF-8 bytes, matching decodeToString on the read side.
        override suspend fun writeTo(t: AppWidgetState, output: OutputStream) =
            output.write(Json.encodeToString(AppWidgetState.serializer(), t).toByteArray())
    }
}

// Stand-in for FirebaseDatabase of Firebase Realtime Database (not served): an in-memory JSON
// tree. Its start content is read from the JSON file that the system property
// "stubs.firebase.database.json" names (unset: an empty tree). Writes change only the memory copy.
// Listeners are answered on the calling thread: at once when added, and again after each write
// that changes their node.
package com.google.firebase.database

import androidx.annotation.VisibleForTesting
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class FirebaseDatabase private constructor(private var root: Any?) {

    private val lock = Any()
    private val listeners = ArrayList<Pair<List<String>, ValueEventListener>>()

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, splitPath(path))

    internal fun read(path: List<String>): Any? = synchronized(lock) { copy(nodeAt(path)) }

    internal fun addListener(path: List<String>, listener: ValueEventListener) {
        synchronized(lock) { listeners.add(path to listener) }
        listener.onDataChange(DataSnapshot(read(path)))
    }

    internal fun write(path: List<String>, value: Any?) {
        // Values of any other class throw here; Firebase instead stores a bean's public fields and
        // getters as a map.
        val newValue = normalize(value, System.currentTimeMillis())
        val changed = ArrayList<Pair<ValueEventListener, Any?>>()
        synchronized(lock) {
            // Listeners on the written node, above it or below it may see their node change.
            val related = listeners.filter { isPrefix(it.first, path) || isPrefix(path, it.first) }
            val before = related.map { copy(nodeAt(it.first)) }
            root = put(root, path, 0, newValue)
            related.forEachIndexed { i, (listenerPath, listener) ->
                val after = copy(nodeAt(listenerPath))
                if (after != before[i]) changed.add(listener to after)
            }
        }
        changed.forEach { (listener, after) -> listener.onDataChange(DataSnapshot(after)) }
    }

    private fun nodeAt(path: List<String>): Any? {
        var node = root
        for (key in path) {
            val current = node
            node = when (current) {
                is Map<*, *> -> current[key]
                is List<*> -> key.toIntOrNull()?.let { current.getOrNull(it) }
                else -> null
            }
        }
        return node
    }

    /** Returns the node with value set at path; a node left empty is removed, as the service does. */
    @Suppress("UNCHECKED_CAST")
    private fun put(node: Any?, path: List<String>, index: Int, value: Any?): Any? {
        if (index == path.size) return value
        val map: HashMap<String, Any> = when (node) {
            is HashMap<*, *> -> node as HashMap<String, Any>
            // A list written into becomes a map keyed by the indexes.
            is List<*> -> HashMap<String, Any>().also { m ->
                node.forEachIndexed { i, v -> if (v != null) m[i.toString()] = v }
            }
            else -> HashMap()
        }
        val key = path[index]
        val child = put(map[key], path, index + 1, value)
        if (child == null) map.remove(key) else map[key] = child
        return if (map.isEmpty()) null else map
    }

    companion object {
        /** Path of the JSON file that holds the start content of the tree. */
        const val SETTING_JSON_FILE = "stubs.firebase.database.json"

        private var instance: FirebaseDatabase? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseDatabase =
            instance ?: FirebaseDatabase(loadStartContent()).also { instance = it }

        /** Drops the tree, so the next getInstance() reads the start content again. */
        @VisibleForTesting
        @JvmStatic
        @Synchronized
        fun resetInstance() {
            instance = null
        }

        private fun loadStartContent(): Any? {
            val path = System.getProperty(SETTING_JSON_FILE)
            if (path.isNullOrEmpty()) return null
            val file = File(path)
            check(file.isFile) { "$SETTING_JSON_FILE names $path, which is not a file" }
            return normalize(fromJson(JSONTokener(file.readText()).nextValue()), System.currentTimeMillis())
        }

        private fun fromJson(value: Any?): Any? = when (value) {
            is JSONObject -> HashMap<String, Any?>().also { map ->
                value.keys().forEach { key -> map[key] = fromJson(value.get(key)) }
            }
            is JSONArray -> ArrayList<Any?>().also { list ->
                for (i in 0 until value.length()) list.add(fromJson(value.get(i)))
            }
            JSONObject.NULL -> null
            else -> value
        }

        /**
         * Copies a written value into the tree's own form: maps with string keys, lists, strings,
         * booleans, Long for whole numbers and Double for the rest. ServerValue.TIMESTAMP becomes
         * the current time; null entries and empty maps or lists are left out.
         */
        internal fun normalize(value: Any?, now: Long): Any? = when (value) {
            null -> null
            ServerValue.TIMESTAMP -> now
            is Map<*, *> -> HashMap<String, Any>().also { map ->
                value.forEach { (k, v) -> normalize(v, now)?.let { map[k.toString()] = it } }
            }.takeIf { it.isNotEmpty() }
            is List<*> -> value.map { normalize(it, now) }
                .takeIf { list -> list.any { it != null } }?.let { ArrayList(it) }
            is String, is Boolean -> value
            is Byte, is Short, is Int, is Long -> (value as Number).toLong()
            is Float, is Double -> (value as Number).toDouble().let { d ->
                if (d == Math.rint(d) && !d.isInfinite() && Math.abs(d) < 9.0E18) d.toLong() else d
            }
            else -> throw IllegalArgumentException("Cannot store a ${value.javaClass.name} in the database")
        }

        /** Deep copy, so snapshots never share maps or lists with the tree. */
        internal fun copy(node: Any?): Any? = when (node) {
            is Map<*, *> -> HashMap<String, Any?>().also { map -> node.forEach { (k, v) -> map[k as String] = copy(v) } }
            is List<*> -> ArrayList(node.map { copy(it) })
            else -> node
        }

        /**
         * Any key is accepted here; Firebase throws a DatabaseException for a path holding '.',
         * '#', '$', '[' or ']'.
         */
        internal fun splitPath(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

        private fun isPrefix(prefix: List<String>, path: List<String>): Boolean =
            prefix.size <= path.size && path.subList(0, prefix.size) == prefix
    }
}

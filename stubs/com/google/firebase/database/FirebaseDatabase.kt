// Stand-in for the Firebase Realtime Database, which no registry serves: a small working
// replacement of the server that keeps one in-memory tree of paths for the life of the process.
// Objects are stored as their bean properties, children come ordered by key, and each listener is
// told of the current data when added and again after every change at, above or under its path,
// on the main thread, as the real client does.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import java.util.TreeMap

class FirebaseDatabase private constructor() {
    private val root = TreeMap<String, Any>()
    private val listeners = ArrayList<Pair<List<String>, ValueEventListener>>()
    private var pushCount = 0L

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, segments(path))

    internal fun write(path: List<String>, value: Any?) {
        val parents = ArrayList<TreeMap<String, Any>>()
        var node = root
        for (name in path.dropLast(1)) {
            parents.add(node)
            @Suppress("UNCHECKED_CAST")
            val next = node[name] as? TreeMap<String, Any> ?: TreeMap<String, Any>().also { node[name] = it }
            node = next
        }
        if (value == null) node.remove(path.last()) else node[path.last()] = value
        // a node left without children no longer exists
        for (i in parents.indices.reversed()) {
            if (node.isNotEmpty()) break
            parents[i].remove(path[i])
            node = parents[i]
        }
        // a listener hears of a change at, above or under its path: one path starts the other
        for ((at, listener) in listeners.toList()) {
            val shared = minOf(at.size, path.size)
            if (at.subList(0, shared) == path.subList(0, shared)) deliver(at, listener)
        }
    }

    internal fun listen(path: List<String>, listener: ValueEventListener) {
        listeners.add(path to listener)
        deliver(path, listener)
    }

    internal fun nextPushKey(): String = String.format("-%012x%08d", System.currentTimeMillis(), pushCount++)

    private fun deliver(path: List<String>, listener: ValueEventListener) {
        var data: Any? = root
        for (name in path) data = (data as? Map<*, *>)?.get(name)
        val snapshot = DataSnapshot(copy(data))
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }

    private fun copy(data: Any?): Any? =
        if (data is Map<*, *>) data.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key as String to copy(it.value) }
        else data

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance

        internal fun segments(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }
    }
}

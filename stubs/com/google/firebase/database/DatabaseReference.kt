// Stand-in for the Firebase Realtime Database (see FirebaseDatabase.kt): a path in the in-memory
// tree. setValue stores an object's bean properties under the names its getters give them
// (getHideStatus -> hideStatus); null and empty values remove the node.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.TreeMap

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    val key: String?
        get() = path.lastOrNull()

    fun child(path: String): DatabaseReference =
        DatabaseReference(database, this.path + FirebaseDatabase.segments(path))

    /** A new child whose key sorts after every key pushed before it. */
    fun push(): DatabaseReference = child(database.nextPushKey())

    fun setValue(value: Any?): Task<Void> {
        database.write(path, toTree(value))
        return Tasks.forResult(null)
    }

    fun removeValue(): Task<Void> = setValue(null)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(path, listener)
        return listener
    }

    private fun toTree(value: Any?): Any? = when (value) {
        null, is String, is Boolean -> value
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Number -> value.toDouble()
        is Map<*, *> -> tree(value.entries.map { it.key.toString() to it.value })
        else -> tree(value.javaClass.methods
            .filter { it.parameterCount == 0 && it.name.startsWith("get") && it.name != "getClass" }
            .map { propertyName(it.name.substring(3)) to it.invoke(value) })
    }

    private fun tree(entries: List<Pair<String, Any?>>): TreeMap<String, Any>? {
        val node = TreeMap<String, Any>()
        for ((name, item) in entries) toTree(item)?.let { node[name] = it }
        return if (node.isEmpty()) null else node
    }

    // as java.beans names a property: "HideStatus" -> "hideStatus", "URL" stays "URL"
    private fun propertyName(name: String): String =
        if (name.length > 1 && name[1].isUpperCase() && name[0].isUpperCase()) name
        else name.replaceFirstChar { it.lowercase() }
}

// Stand-in for the Firebase Realtime Database (see FirebaseDatabase.kt): a copy of the data at one
// path, taken when the change happened. An object's value is a map of its children.
package com.google.firebase.database

class DataSnapshot internal constructor(val value: Any?) {
    fun child(path: String): DataSnapshot {
        var data = value
        for (name in FirebaseDatabase.segments(path)) data = (data as? Map<*, *>)?.get(name)
        return DataSnapshot(data)
    }

    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.values?.map { DataSnapshot(it) } ?: emptyList()
}

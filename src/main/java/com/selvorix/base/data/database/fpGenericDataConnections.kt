/*
 * Keeps a process-wide list of named database connections. The list stays null until
 * initializeConnections or addConnection creates it. Removal and lookup search it by databaseName.
 */
package com.selvorix.base.data.database

import com.selvorix.base.common.pBasics

object fpGenericDataConnections {
    var dataConnections: MutableList<fpGenericDataConnection>? = null

    fun initializeConnections() {
        dataConnections = ArrayList()
    }

    fun initializeConnections(connections: ArrayList<fpGenericDataConnection>?) {
        // A non-null list is stored as the same reference, so later changes made through either
        // reference show up in both.
        if (connections != null) dataConnections = connections else initializeConnections()
    }

    fun addConnection(databaseName: String?, databaseFile: String?) {
        if (dataConnections == null) initializeConnections()
        val connection = fpGenericDataConnection()
        connection.databaseName = databaseName
        connection.databaseFile = databaseFile
        dataConnections!!.add(connection)
    }

    fun removeConnection(databaseName: String?) {
        if (dataConnections == null) initializeConnections()
        var c: fpGenericDataConnection? = null
        for (connection in dataConnections!!) {
            // The loop has no break, so with duplicate names the last match wins and only that one
            // entry is removed.
            if (pBasics.isEquals(connection.databaseName, databaseName)) c = connection
        }
        if (c != null) dataConnections!!.remove(c)
    }

    fun getDataConnectionById(id: String): fpGenericDataConnection? {
        // Requires the list to exist: unlike add and remove, this lookup does not initialize it,
        // and a null list makes the !! throw.
        for (connection in dataConnections!!) {
            if (connection.databaseName == id) return connection
        }
        return null
    }
}

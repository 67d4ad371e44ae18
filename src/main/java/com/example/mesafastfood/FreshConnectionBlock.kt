/*
 * Replaces the calling thread's pooled database connection with a newly opened one when the
 * network is available. Any connection this thread already holds in DatabaseConnection's shared
 * pool is closed and unregistered, and its permit returned, before it waits up to three seconds
 * for a new permit. The new JDBC connection is registered in the pool and thread map under
 * poolLock and keeps that permit; on any failure null is returned and the permit goes back.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log
import java.sql.Connection
import java.util.concurrent.TimeUnit
import kotlin.concurrent.withLock

/**
 * CONEXIÓN FRESCA
 */
fun getFreshConnectionBlock(context: Context): Connection? {
    // Indica si hay que devolver el permiso al salir
    var permitAcquired = false
    try {
        // ✅ VERIFICAR INTERNET
        if (!DatabaseConnection.isNetworkAvailable(context)) {
            Log.e("DatabaseConnection", "❌ No hay conexión a internet para conexión fresca")
            return null
        }

        Log.d("DatabaseConnection", "🔄 Solicitando conexión FRESCA...")

        // 1. Cerrar conexión existente
        val threadId = Thread.currentThread().id
        // The permit is released outside the lock, and only when this thread had a mapped
        // connection ID.
        DatabaseConnection.threadConnections[threadId]?.let { existingConnId ->
            DatabaseConnection.poolLock.withLock {
                DatabaseConnection.connectionPool.remove(existingConnId)?.let { entry ->
                    try {
                        if (!entry.connection.isClosed) {
                            entry.connection.close()
                        }
                    } catch (e: Exception) {
                        Log.w("DatabaseConnection", "⚠️ Error cerrando conexión existente: ${e.message}")
                    }
                }
                DatabaseConnection.threadConnections.remove(threadId)
            }
            DatabaseConnection.connectionPermits.release()
        }

        // 2. Adquirir permiso
        if (!DatabaseConnection.connectionPermits.tryAcquire(3, TimeUnit.SECONDS)) {
            Log.e("DatabaseConnection", "❌ Timeout esperando para conexión fresca")
            return null
        }
        permitAcquired = true

        // 3. Crear conexión
        val newConnection = DatabaseConnection.createJdbcConnection(context)

        // A null or already closed connection is not registered, and finally returns its permit.
        if (newConnection != null && !newConnection.isClosed) {
            // 4. Registrar la nueva conexión
            val connId = DatabaseConnection.buildConnectionId()
            val now = System.currentTimeMillis()

            DatabaseConnection.poolLock.withLock {
                DatabaseConnection.connectionPool[connId] = DatabaseConnection.ConnectionEntry(
                    connection = newConnection,
                    lastUsed = now,
                    useCount = 1,
                    isValid = true,
                    threadId = threadId
                )
                // Mapping the thread to the new ID lets a later call on this thread find and close
                // it.
                DatabaseConnection.threadConnections[threadId] = connId
            }

            Log.d("DatabaseConnection", "✅ ✅ CONEXIÓN FRESCA CREADA EXITOSAMENTE (ID: $connId)")
            // Clearing the flag leaves the permit with the registered connection instead of
            // releasing it in finally.
            permitAcquired = false
            return newConnection
        } else {
            Log.e("DatabaseConnection", "❌ No se pudo crear conexión fresca")
            return null
        }
    } catch (e: Exception) {
        Log.e("DatabaseConnection", "❌ Error crítico obteniendo conexión fresca: ${e.message}")
        return null
    } finally {
        // Runs on every exit after acquisition, except when the permit stays with a registered connection.
        if (permitAcquired) {
            DatabaseConnection.connectionPermits.release()
        }
    }
}

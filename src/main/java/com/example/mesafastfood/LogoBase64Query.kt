/*
 * Returns logo_base64 from the query's first row, or null when no row matches.
 */
package com.example.mesafastfood

import java.sql.PreparedStatement

suspend fun logoBase64Query(statement: PreparedStatement): String? {
    val result = statement.executeQuery()
    return if (result.next()) {
        result.getString("logo_base64")
    } else null
}

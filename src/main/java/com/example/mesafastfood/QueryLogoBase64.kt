/*
 * Returns logo_base64 from the query's first row, or null if there are no rows.
 */
package com.example.mesafastfood

import java.sql.PreparedStatement

suspend fun queryLogoBase64(statement: PreparedStatement): String? {
    val resultSet = statement.executeQuery()
    return if (resultSet.next()) resultSet.getString("logo_base64") else null
}

/*
 * Reads the first row of a prepared query and builds a `MainActivity.TurnoActivo` from its order
 * id, restaurant, turn number, state and code. It returns null when there is no row. `usuarioId`
 * is used only in the warning log.
 */
package com.example.mesafastfood

internal fun obtenerUltimoTurnoActivo(
    statement: java.sql.PreparedStatement,
    usuarioId: Int
): MainActivity.TurnoActivo? {
    val rs = statement.executeQuery()
    if (rs.next()) {
        val idPedido = rs.getInt("id_pedido")
        val restauranteId = rs.getInt("restaurante_id")
        val turno = rs.getInt("turno")
        // `estado` and `codigoPedido` come from `getString`, so they may be null when the columns
        // are NULL.
        val estado = rs.getString("estado")
        val codigoPedido = rs.getString("codigo_pedido")

        android.util.Log.d("MainActivity", "🎯 TURNO ACTIVO ENCONTRADO:")
        android.util.Log.d("MainActivity", "   - Pedido ID: $idPedido")
        android.util.Log.d("MainActivity", "   - Turno: $turno")
        android.util.Log.d("MainActivity", "   - Estado: $estado")

        return MainActivity.TurnoActivo(
            pedidoId = idPedido,
            restauranteId = restauranteId,
            turno = turno,
            estado = estado,
            codigoPedido = codigoPedido
        )
    } else {
        android.util.Log.w("MainActivity", "⚠️ NO SE ENCONTRÓ TURNO ACTIVO para usuario: $usuarioId")
    }
    return null
}

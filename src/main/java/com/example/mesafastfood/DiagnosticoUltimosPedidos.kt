/*
 * Runs the prepared query and formats each returned row as a numbered line under a header naming
 * the user.
 */
package com.example.mesafastfood

import java.sql.PreparedStatement

// ✅ Lee los últimos pedidos del usuario para el diagnóstico de turnos.
fun MainActivity.leerUltimosPedidos(statement: PreparedStatement, userId: Int): List<String> {
    val resultSet = statement.executeQuery()
    val lineas = mutableListOf("Últimos 5 pedidos del usuario $userId:")

    var contador = 0
    while (resultSet.next()) {
        contador++
        val id = resultSet.getInt("id_pedido")
        val codigo = resultSet.getString("codigo_pedido")
        val turno = resultSet.getInt("turno")
        val estado = resultSet.getString("estado")
        lineas.add("   Pedido #$contador: ID=$id, Código=$codigo, Turno=$turno, Estado=$estado")
    }

    // With no rows the counter stays 0, so the result is the header plus this notice; two rows
    // give the header and lines #1 and #2.
    if (contador == 0) {
        lineas.add("   ❌ El usuario no tiene ningún pedido registrado")
    }

    return lineas
}

/*
 * Looks up the restaurant for a table from a prepared query and hands it to a callback on the main
 * thread. The statement must already have its parameters bound. Only the first row is read, and
 * `mesa` is used only for logging. The callback gets the built `Restaurante` through
 * `notificarRestauranteEncontrado`, or null through `notificarRestauranteNoEncontrado` when there
 * is no row. If the query throws, the exception propagates and the callback is not called.
 */
package com.example.mesafastfood

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun obtenerRestauranteParaMesa(
    statement: java.sql.PreparedStatement,
    mesa: Mesa,
    onResult: (Restaurante?) -> Unit
) {
    // This is a blocking JDBC call, so this suspend function should be called from a background
    // dispatcher.
    val rs = statement.executeQuery()

    if (rs.next()) {
        // `getObject` is checked before `getInt` because `getInt` returns 0 for SQL NULL. For
        // example, a NULL `tiempo_preparacion_promedio` becomes 30 rather than 0, and a NULL
        // `radio_entrega` becomes 5. `habilitar_domicilio` is true only for exactly 1.
        val restaurante = Restaurante(
            idRestaurante = rs.getInt("id_restaurante"),
            nombre = rs.getString("nombre") ?: "Restaurante",
            descripcion = rs.getString("descripcion"),
            direccion = rs.getString("direccion") ?: "",
            ciudad = rs.getString("ciudad") ?: "",
            barrio = rs.getString("barrio") ?: "",
            pais = rs.getString("pais") ?: "",
            telefono = rs.getString("telefono"),
            email = rs.getString("email"),
            latitud = if (rs.getObject("latitud") != null) rs.getDouble("latitud") else 0.0,
            longitud = if (rs.getObject("longitud") != null) rs.getDouble("longitud") else 0.0,
            idPropietario = rs.getInt("id_propietario"),
            tipoEstablecimiento = rs.getString("tipo_establecimiento") ?: "restaurante",
            estado = rs.getString("estado") ?: "activo",
            horarioApertura = rs.getString("horario_apertura"),
            horarioCierre = rs.getString("horario_cierre"),
            diasAbierto = rs.getString("dias_abierto"),
            logoUrl = rs.getString("logo_url"),
            bannerUrl = rs.getString("banner_url"),
            tiempoPreparacionPromedio = if (rs.getObject("tiempo_preparacion_promedio") != null)
                rs.getInt("tiempo_preparacion_promedio") else 30,
            costoEnvio = if (rs.getObject("costo_envio") != null)
                rs.getDouble("costo_envio") else 0.0,
            radioEntrega = if (rs.getObject("radio_entrega") != null)
                rs.getInt("radio_entrega") else 5,
            creadoEn = rs.getString("creado_en"),
            habilitarDomicilio = rs.getInt("habilitar_domicilio") == 1,
            modoPago = rs.getString("modo_pago") ?: "gratuito"
        )

        android.util.Log.d("MainActivity", "✅ Restaurante encontrado para mesa: ${restaurante.nombre}")
        android.util.Log.d("MainActivity", "💳 Modo Pago: ${restaurante.modoPago}")
        android.util.Log.d("MainActivity", "🚚 Domicilio habilitado: ${restaurante.habilitarDomicilio}")

        // The callback may touch UI, so it runs on the main thread.
        withContext(Dispatchers.Main) {
            notificarRestauranteEncontrado(onResult, restaurante)
        }
    } else {
        android.util.Log.w("MainActivity", "⚠️ No se encontró restaurante para mesa ID: ${mesa.idMesa}")
        // No matching row gives null, not an exception.
        withContext(Dispatchers.Main) {
            notificarRestauranteNoEncontrado(onResult)
        }
    }
}

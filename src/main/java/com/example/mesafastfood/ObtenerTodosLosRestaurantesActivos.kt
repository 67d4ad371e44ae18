/*
 * Turns every row the prepared statement returns into a `Restaurante`, in row order, with no
 * filtering of its own. Keeping only active restaurants depends on the query. An empty result
 * gives an empty list.
 */
package com.example.mesafastfood

internal fun obtenerTodosLosRestaurantesActivos(
    statement: java.sql.PreparedStatement
): List<Restaurante> {
    val rs = statement.executeQuery()
    val restaurantes = mutableListOf<Restaurante>()

    while (rs.next()) {
        // Unlike the per-table lookup, NULL `nombre` becomes an empty string here. NULL `latitud`
        // and `longitud` come back as 0.0, because `getDouble` returns 0 for SQL NULL. Integer and
        // money fields with a NULL value fall back to 30 minutes, 0.0 and 5. `habilitar_domicilio`
        // counts as enabled only when it equals 1, so NULL or 2 gives false.
        val restaurante = Restaurante(
            idRestaurante = rs.getInt("id_restaurante"),
            nombre = rs.getString("nombre") ?: "",
            descripcion = rs.getString("descripcion"),
            direccion = rs.getString("direccion") ?: "",
            ciudad = rs.getString("ciudad") ?: "",
            barrio = rs.getString("barrio") ?: "",
            pais = rs.getString("pais") ?: "",
            telefono = rs.getString("telefono"),
            email = rs.getString("email"),
            latitud = rs.getDouble("latitud"),
            longitud = rs.getDouble("longitud"),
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

        restaurantes.add(restaurante)
    }

    return restaurantes
}

/*
 * Turns the rows of an already prepared SQL query into a list of restaurant-dish pairs. Each row
 * yields one Restaurante, one Producto and a category name, all read by column name, so the query
 * must select aliased columns such as restaurante_nombre, producto_nombre and categoria_nombre.
 * Fields the row does not carry are filled with fixed defaults.
 */
package com.example.mesafastfood

import java.sql.PreparedStatement

// ===============================
// FUNCIONES AUXILIARES
// ===============================

class BuscarPlatoEnBaseDeDatosQuery {
    /**
     * Runs the statement as given, so its parameters must already be bound, and walks the result
     * set once from start to end.
     */
    operator fun invoke(statement: PreparedStatement): List<RestaurantePlato> {
        val resultSet = statement.executeQuery()
        val resultados = mutableListOf<RestaurantePlato>()

        while (resultSet.next()) {
            // Null text columns become empty strings, except telefono, which stays nullable;
            // getInt and getDouble return 0 for SQL NULL, so missing coordinates read as 0.0.
            val restaurante = Restaurante(
                idRestaurante = resultSet.getInt("id_restaurante"),
                nombre = resultSet.getString("restaurante_nombre") ?: "",
                null,
                direccion = resultSet.getString("direccion") ?: "",
                ciudad = resultSet.getString("ciudad") ?: "",
                barrio = resultSet.getString("barrio") ?: "",
                "",
                telefono = resultSet.getString("telefono"),
                null,
                latitud = resultSet.getDouble("latitud"),
                longitud = resultSet.getDouble("longitud"),
                0,
                "restaurante",
                "activo",
                null,
                null,
                null,
                null,
                null,
                tiempoPreparacionPromedio = resultSet.getInt("tiempo_preparacion_promedio"),
                costoEnvio = resultSet.getDouble("costo_envio"),
                5,
                null,
                true,
                0.0,
                "gratuito",
                0
            )

            // id_restaurante is read from the same row as the restaurant above, so each product
            // points back to the restaurant it is paired with.
            val producto = Producto(
                idProducto = resultSet.getInt("id_producto"),
                idRestaurante = resultSet.getInt("id_restaurante"),
                0,
                nombre = resultSet.getString("producto_nombre") ?: "",
                descripcion = resultSet.getString("descripcion"),
                precio = resultSet.getDouble("precio"),
                null,
                null,
                ingredientes = resultSet.getString("ingredientes"),
                null,
                0,
                false,
                false,
                false,
                "disponible",
                0,
                "activo",
                null
            )

            // A row with no category name is grouped under "General".
            val categoria = resultSet.getString("categoria_nombre") ?: "General"

            resultados.add(RestaurantePlato(restaurante, producto, categoria))
        }

        return resultados
    }
}

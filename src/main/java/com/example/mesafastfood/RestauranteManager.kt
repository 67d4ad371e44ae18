/*
 * Reads a restaurant's menu categories, active products and restaurant record from a SQL database
 * through JDBC, and inserts new restaurants. Each public function is a suspend function that moves
 * to Dispatchers.IO, asks DatabaseConnection.getConnection for a connection, runs one prepared
 * statement and maps result rows into CategoriaMenu, Producto or Restaurante objects. Errors are
 * caught and logged, not rethrown, except where getConnection itself throws in
 * obtenerRestaurantePorId. Callers get an empty list, null, a null-first Pair or 0 to signal
 * failure. No state is shared between calls, so the functions can be called in any order.
 */
package com.example.mesafastfood

import android.content.Context
import android.util.Log
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.Statement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A singleton with no fields. Every call builds its own statement and result set and releases them
 * in its own finally block.
 */
object RestauranteManager {

    // ----------------------------
    // Helper para leer columnas NULL de forma segura
    // ----------------------------
    private fun java.sql.ResultSet.readNullableString(column: String): String? {
        // Catching every exception from getString turns a missing column label into a logged
        // warning and a null value. A single absent optional column then does not throw into the
        // caller's catch and discard the whole row.
        return try {
            val v = this.getString(column)
            // wasNull refers to the last getter called on this result set, so it must run right
            // after getString and before any other column is read.
            if (this.wasNull()) null else v
        } catch (e: Exception) {
            // por si la columna no existe
            Log.w("RestauranteManager", "⚠️ Columna '$column' no disponible: ${e.message}")
            // The null returned here looks the same to the caller as a real SQL NULL.
            null
        }
    }

    // =========================
    //  CATEGORÍAS ACTIVAS
    // =========================
    suspend fun obtenerCategoriasActivas(context: Context, idRestaurante: Int): List<CategoriaMenu> =
        withContext(Dispatchers.IO) {
            // The list is filled in place and always returned. It is empty when there is no
            // connection, no matching rows, or a failure before the first row.
            val categorias = mutableListOf<CategoriaMenu>()
            var conn: Connection? = null
            // stmt and rs are declared outside the try so the finally block can close whichever of
            // them was opened. They stay null when the failure happened earlier, hence the safe
            // calls there.
            var stmt: PreparedStatement? = null
            var rs: ResultSet? = null

            try {
                conn = DatabaseConnection.getConnection(context)
                if (conn == null) {
                    Log.e("RestauranteManager", "❌ No se pudo obtener conexión con la base de datos")
                    // return@withContext leaves only the withContext block with the empty list.
                    // The finally block still runs, with rs and stmt still null.
                    return@withContext categorias
                }

                // Only rows with estado exactly 'activo' for the given restaurant are returned,
                // sorted by orden. Rows with equal orden come back in whatever order the database
                // chooses.
                val query = """
                    SELECT 
                        id_categoria, id_restaurante, nombre, descripcion, orden, estado, creado_en
                    FROM categorias_menu
                    WHERE estado = 'activo' AND id_restaurante = ?
                    ORDER BY orden ASC
                """.trimIndent()

                stmt = conn.prepareStatement(query)
                // JDBC parameter indexes start at 1, and this is the query's only placeholder.
                stmt.setInt(1, idRestaurante)
                rs = stmt.executeQuery()

                // For SQL NULL, getInt returns 0 and getString returns null. A category with NULL
                // orden therefore maps to orden = 0.
                while (rs.next()) {
                    categorias.add(
                        CategoriaMenu(
                            idCategoria = rs.getInt("id_categoria"),
                            idRestaurante = rs.getInt("id_restaurante"),
                            nombre = rs.getString("nombre"),
                            descripcion = rs.getString("descripcion"),
                            orden = rs.getInt("orden"),
                            estado = rs.getString("estado"),
                            creadoEn = rs.getString("creado_en")
                        )
                    )
                }

                Log.d("RestauranteManager", "✅ Categorías cargadas: ${categorias.size}")

            } catch (e: Exception) {
                // Rows added before the exception stay in the list, so a failure mid-loop returns
                // a partial result and not an empty one.
                Log.e("RestauranteManager", "💥 Error al obtener categorías activas: ${e.message}", e)
            } finally {
                // The result set is closed before the statement that produced it.
                try {
                    rs?.close()
                    stmt?.close()
                } catch (e: Exception) {
                    Log.e("RestauranteManager", "Error cerrando recursos: ${e.message}")
                }
            }

            // The list is the value of the withContext block, reached after the try/finally on
            // both the success and the caught-error path.
            categorias
        }

    // =========================
    //  PRODUCTOS ACTIVOS
    // =========================
    suspend fun obtenerProductosActivos(context: Context, idRestaurante: Int): List<Producto> =
        withContext(Dispatchers.IO) {
            // Same shape as obtenerCategoriasActivas: an empty or partial list is returned on any
            // failure.
            val productos = mutableListOf<Producto>()
            var conn: Connection? = null
            var stmt: PreparedStatement? = null
            var rs: ResultSet? = null

            try {
                conn = DatabaseConnection.getConnection(context)
                // This early return logs nothing, so a missing connection shows only as an empty
                // list.
                if (conn == null) return@withContext productos

                // All active products of the restaurant are returned regardless of disponibilidad,
                // sorted by nombre. obtenerProductosPorCategoria additionally filters on
                // disponibilidad.
                val query = """
                    SELECT 
                        id_producto, id_restaurante, id_categoria, nombre, descripcion, precio,
                        precio_promocion, imagen_url, ingredientes, alergenos, tiempo_preparacion,
                        es_vegetariano, es_vegano, es_picante, disponibilidad, orden, 
                        estado, creado_en
                    FROM productos 
                    WHERE estado = 'activo' AND id_restaurante = ?
                    ORDER BY nombre ASC
                """.trimIndent()

                stmt = conn.prepareStatement(query)
                stmt.setInt(1, idRestaurante)
                rs = stmt.executeQuery()

                while (rs.next()) {
                    // precioPromocion uses getDouble followed at once by wasNull. A NULL column
                    // gives getDouble 0.0, wasNull true and takeIf null. A stored 0.0 gives
                    // wasNull false and stays 0.0. The boolean flags use getBoolean, which yields
                    // false for NULL.
                    productos.add(
                        Producto(
                            idProducto = rs.getInt("id_producto"),
                            idRestaurante = rs.getInt("id_restaurante"),
                            categoriaId = rs.getInt("id_categoria"),
                            nombre = rs.getString("nombre"),
                            descripcion = rs.getString("descripcion"),
                            precio = rs.getDouble("precio"),
                            precioPromocion = rs.getDouble("precio_promocion")
                                .takeIf { !rs.wasNull() },
                            imagenUrl = rs.getString("imagen_url"),
                            ingredientes = rs.getString("ingredientes"),
                            alergenos = rs.getString("alergenos"),
                            tiempoPreparacion = rs.getInt("tiempo_preparacion"),
                            esVegetariano = rs.getBoolean("es_vegetariano"),
                            esVegano = rs.getBoolean("es_vegano"),
                            esPicante = rs.getBoolean("es_picante"),
                            disponibilidad = rs.getString("disponibilidad"),
                            orden = rs.getInt("orden"),
                            estado = rs.getString("estado"),
                            creadoEn = rs.getString("creado_en")
                        )
                    )
                }

                // The count logged is the number of rows mapped, which equals the size of the
                // returned list.
                Log.d("RestauranteManager", "✅ Productos cargados: ${productos.size}")

            } catch (e: Exception) {
                Log.e("RestauranteManager", "💥 Error al obtener productos activos: ${e.message}", e)
            } finally {
                try {
                    rs?.close()
                    stmt?.close()
                } catch (e: Exception) {
                    Log.e("RestauranteManager", "Error cerrando recursos: ${e.message}")
                }
            }

            productos
        }

    // =========================
    //  PRODUCTOS POR CATEGORÍA
    // =========================
    suspend fun obtenerProductosPorCategoria(context: Context, idCategoria: Int): List<Producto> =
        withContext(Dispatchers.IO) {
            // The list is returned empty when there is no connection or on an early failure, and
            // partial if mapping fails mid-loop.
            val productos = mutableListOf<Producto>()
            var conn: Connection? = null
            var stmt: PreparedStatement? = null
            var rs: ResultSet? = null

            try {
                conn = DatabaseConnection.getConnection(context)
                if (conn == null) {
                    Log.e("RestauranteManager", "❌ No se pudo obtener conexión con la base de datos")
                    return@withContext productos
                }

                // Filters by category instead of by restaurant, and only rows with estado 'activo'
                // and disponibilidad 'disponible' match. For example, an active product marked
                // with any other disponibilidad value is excluded here but still appears in
                // obtenerProductosActivos.
                val query = """
                    SELECT 
                        id_producto, id_restaurante, id_categoria, nombre, descripcion, precio,
                        precio_promocion, imagen_url, ingredientes, alergenos, tiempo_preparacion,
                        es_vegetariano, es_vegano, es_picante, disponibilidad, orden, 
                        estado, creado_en
                    FROM productos 
                    WHERE estado = 'activo' AND id_categoria = ? AND disponibilidad = 'disponible'
                    ORDER BY nombre ASC
                """.trimIndent()

                stmt = conn.prepareStatement(query)
                // idCategoria fills the single placeholder. No restaurant id is checked, so the
                // category id alone selects the rows.
                stmt.setInt(1, idCategoria)
                rs = stmt.executeQuery()

                // The row mapping matches obtenerProductosActivos, including the wasNull handling
                // for precio_promocion.
                while (rs.next()) {
                    productos.add(
                        Producto(
                            idProducto = rs.getInt("id_producto"),
                            idRestaurante = rs.getInt("id_restaurante"),
                            categoriaId = rs.getInt("id_categoria"),
                            nombre = rs.getString("nombre"),
                            descripcion = rs.getString("descripcion"),
                            precio = rs.getDouble("precio"),
                            precioPromocion = rs.getDouble("precio_promocion")
                                .takeIf { !rs.wasNull() },
                            imagenUrl = rs.getString("imagen_url"),
                            ingredientes = rs.getString("ingredientes"),
                            alergenos = rs.getString("alergenos"),
                            tiempoPreparacion = rs.getInt("tiempo_preparacion"),
                            esVegetariano = rs.getBoolean("es_vegetariano"),
                            esVegano = rs.getBoolean("es_vegano"),
                            esPicante = rs.getBoolean("es_picante"),
                            disponibilidad = rs.getString("disponibilidad"),
                            orden = rs.getInt("orden"),
                            estado = rs.getString("estado"),
                            creadoEn = rs.getString("creado_en")
                        )
                    )
                }

                Log.d("RestauranteManager", "✅ Productos cargados para categoría $idCategoria: ${productos.size}")

            } catch (e: Exception) {
                Log.e("RestauranteManager", "💥 Error al obtener productos por categoría: ${e.message}", e)
            } finally {
                try {
                    rs?.close()
                    stmt?.close()
                } catch (e: Exception) {
                    Log.e("RestauranteManager", "Error cerrando recursos: ${e.message}")
                }
            }

            productos
        }

    // =========================
    //  RESTAURANTE POR ID
    // =========================
    suspend fun obtenerRestaurantePorId(context: Context, idRestaurante: Int): Pair<Restaurante?, String> =
        withContext(Dispatchers.IO) {
            // getConnection is called outside the try here. An exception it throws therefore
            // leaves this function instead of becoming an error Pair, and the finally below does
            // not run for it.
            val conn = DatabaseConnection.getConnection(context)
            if (conn == null) {
                Log.e("RestauranteManager", "❌ No hay conexión a la base de datos")
                // The second element of the Pair is always a user-facing status message. The first
                // is the Restaurante, or null on every failure path.
                return@withContext Pair(null, "❌ No hay conexión a la base de datos")
            }

            var stmt: PreparedStatement? = null
            var rs: ResultSet? = null

            // The try/catch is an expression and the last statement in the block, so whichever
            // branch yields a Pair becomes the function's result. The finally block does not
            // change that value.
            try {
                Log.d("RestauranteManager", "🔍 Buscando restaurante con ID: $idRestaurante")

                val query = """
                    SELECT 
                        id_restaurante, nombre, descripcion, direccion, ciudad, barrio, pais,
                        telefono, email, latitud, longitud, id_propietario, tipo_establecimiento,
                        estado, horario_apertura, horario_cierre, dias_abierto, logo_url, banner_url,
                        tiempo_preparacion_promedio, costo_envio, radio_entrega, creado_en,
                        -- 🔥 NUEVAS COLUMNAS PARA EL NUEVO MODELO
                        habilitar_domicilio, costo_domicilio, modo_pago, activacion_iva,
                        metodos_pago, qr_metodos_pago, menu_dia_base64, menu_estandar_base64
                    FROM restaurantes
                    WHERE id_restaurante = ?
                """.trimIndent()

                stmt = conn.prepareStatement(query)
                stmt.setInt(1, idRestaurante)
                // executeQuery runs with idRestaurante as the only bound value.
                rs = stmt.executeQuery()

                // Only the first row is read. Any further rows are ignored.
                if (rs.next()) {
                    // Numeric columns are read without wasNull checks. A NULL latitud, costo_envio
                    // or activacion_iva becomes 0.0 or 0 and cannot be told apart from a stored
                    // zero. String columns are passed through as null.
                    val restaurante = Restaurante(
                        idRestaurante = rs.getInt("id_restaurante"),
                        nombre = rs.getString("nombre"),
                        descripcion = rs.getString("descripcion"),
                        direccion = rs.getString("direccion"),
                        ciudad = rs.getString("ciudad"),
                        barrio = rs.getString("barrio"),
                        pais = rs.getString("pais"),
                        telefono = rs.getString("telefono"),
                        email = rs.getString("email"),
                        latitud = rs.getDouble("latitud"),
                        longitud = rs.getDouble("longitud"),
                        idPropietario = rs.getInt("id_propietario"),
                        tipoEstablecimiento = rs.getString("tipo_establecimiento"),
                        estado = rs.getString("estado"),
                        horarioApertura = rs.getString("horario_apertura"),
                        horarioCierre = rs.getString("horario_cierre"),
                        diasAbierto = rs.getString("dias_abierto"),
                        logoUrl = rs.getString("logo_url"),
                        bannerUrl = rs.getString("banner_url"),
                        tiempoPreparacionPromedio = rs.getInt("tiempo_preparacion_promedio"),
                        costoEnvio = rs.getDouble("costo_envio"),
                        radioEntrega = rs.getInt("radio_entrega"),
                        creadoEn = rs.getString("creado_en"),
                        habilitarDomicilio = rs.getBoolean("habilitar_domicilio"),
                        costoDomicilio = rs.getDouble("costo_domicilio"),
                        modoPago = rs.getString("modo_pago"),
                        activacionIva = rs.getInt("activacion_iva")
                    )

                    Log.d("RestauranteManager", "✅ Restaurante encontrado: ${restaurante.nombre}")
                    Log.d("RestauranteManager", "🏍️ Configuración domicilios: habilitado=${restaurante.habilitarDomicilio}, costo=${restaurante.costoDomicilio}, modo=${restaurante.modoPago}")
                    // This Pair is the value of the if branch and therefore of the try expression.
                    Pair(restaurante, "✅ Restaurante cargado exitosamente")
                } else {
                    Log.w("RestauranteManager", "❌ No se encontró restaurante con ID: $idRestaurante")
                    // A missing row is reported through the message and not as an exception, so
                    // callers must check the first element for null.
                    Pair(null, "❌ No se encontró el restaurante con ID: $idRestaurante")
                }

            } catch (e: Exception) {
                Log.e("RestauranteManager", "💥 Error al obtener restaurante: ${e.message}", e)
                // The exception text is embedded in the message returned to the caller.
                Pair(null, "❌ Error cargando restaurante: ${e.message}")
            } finally {
                // Closing failures are only logged, so they never replace the Pair already
                // produced.
                try {
                    rs?.close()
                    stmt?.close()
                } catch (e: Exception) {
                    Log.e("RestauranteManager", "Error cerrando recursos: ${e.message}")
                }

            }
        }

    // =========================
    //  RESTAURANTE POR PROPIETARIO
    // =========================
    suspend fun obtenerRestaurantePorPropietario(context: Context, idPropietario: Int): Restaurante? {
        // Returns null in three cases: no connection, no active restaurant for the owner, or any
        // caught exception. The caller cannot tell these apart.
        return withContext(Dispatchers.IO) {
            var restaurante: Restaurante? = null
            var conn: Connection? = null
            var stmt: PreparedStatement? = null
            var rs: ResultSet? = null

            try {
                conn = DatabaseConnection.getConnection(context)
                if (conn == null) {
                    Log.e("RestauranteManager", "❌ No hay conexión a la base de datos")
                    return@withContext null
                }

                Log.d("RestauranteManager", "🔍 Ejecutando consulta para propietario: $idPropietario")

                // Matches on owner and estado 'activo' with LIMIT 1 and no ORDER BY. When an owner
                // has several active restaurants, the database decides which one is returned.
                val query = """
                    SELECT 
                        id_restaurante, nombre, descripcion, direccion, ciudad, barrio, pais,
                        telefono, email, latitud, longitud, id_propietario, tipo_establecimiento,
                        estado, horario_apertura, horario_cierre, dias_abierto, logo_url, banner_url,
                        tiempo_preparacion_promedio, costo_envio, radio_entrega, creado_en,
                        -- 🔥 NUEVAS COLUMNAS
                        habilitar_domicilio, costo_domicilio, modo_pago, activacion_iva
                    FROM restaurantes 
                    WHERE id_propietario = ? AND estado = 'activo'
                    LIMIT 1
                """.trimIndent()

                stmt = conn.prepareStatement(query)
                // idPropietario is bound to the only placeholder.
                stmt.setInt(1, idPropietario)
                rs = stmt.executeQuery()

                // Unlike obtenerRestaurantePorId, this mapping replaces NULL direccion, ciudad,
                // barrio and pais with an empty string and NULL tipo_establecimiento with
                // "restaurante". Optional text columns go through readNullableString, so a missing
                // column yields null instead of aborting.
                if (rs.next()) {
                    // tiempoPreparacionPromedio, costoEnvio and radioEntrega are read from the
                    // selected columns, as in obtenerRestaurantePorId.
                    restaurante = Restaurante(
                        idRestaurante = rs.getInt("id_restaurante"),
                        nombre = rs.getString("nombre"),
                        descripcion = rs.readNullableString("descripcion"),
                        direccion = rs.getString("direccion") ?: "",
                        ciudad = rs.getString("ciudad") ?: "",
                        barrio = rs.getString("barrio") ?: "",
                        pais = rs.getString("pais") ?: "",
                        telefono = rs.readNullableString("telefono"),
                        email = rs.readNullableString("email"),
                        latitud = rs.getDouble("latitud"),
                        longitud = rs.getDouble("longitud"),
                        idPropietario = rs.getInt("id_propietario"),
                        tipoEstablecimiento = rs.getString("tipo_establecimiento") ?: "restaurante",
                        estado = rs.getString("estado"),
                        horarioApertura = rs.readNullableString("horario_apertura"),
                        horarioCierre = rs.readNullableString("horario_cierre"),
                        diasAbierto = rs.readNullableString("dias_abierto"),
                        logoUrl = rs.readNullableString("logo_url"),
                        bannerUrl = rs.readNullableString("banner_url"),
                        tiempoPreparacionPromedio = rs.getInt("tiempo_preparacion_promedio"),
                        costoEnvio = rs.getDouble("costo_envio"),
                        radioEntrega = rs.getInt("radio_entrega"),
                        creadoEn = rs.readNullableString("creado_en"),
                        habilitarDomicilio = rs.getBoolean("habilitar_domicilio"),
                        costoDomicilio = rs.getDouble("costo_domicilio"),
                        modoPago = rs.getString("modo_pago"),
                        activacionIva = rs.getInt("activacion_iva")
                    )

                    // Safe calls are needed because restaurante is a var of nullable type, even
                    // though it was just assigned.
                    Log.d("RestauranteManager", "✅ Restaurante encontrado: ${restaurante?.nombre} (ID: ${restaurante?.idRestaurante})")
                    Log.d("RestauranteManager", "🏍️ Configuración: habilitado=${restaurante?.habilitarDomicilio}, costo=${restaurante?.costoDomicilio}, modo=${restaurante?.modoPago}")
                } else {
                    Log.d("RestauranteManager", "❌ No se encontró restaurante activo para propietario $idPropietario")
                }

            } catch (e: Exception) {
                Log.e("RestauranteManager", "💥 Error en obtenerRestaurantePorPropietario: ${e.message}", e)
                // Forces a null result on every error path, whether or not the constructor had
                // already run.
                restaurante = null
            } finally {
                try {
                    rs?.close()
                    stmt?.close()
                } catch (e: Exception) {
                    Log.e("RestauranteManager", "Error cerrando recursos: ${e.message}")
                }
            }

            // The value of the withContext block, returned after the finally has closed rs and
            // stmt.
            restaurante
        }
    }

    // =========================
    //  REGISTRAR RESTAURANTE
    // =========================
    suspend fun registrarRestaurante(
        context: Context,
        nombre: String,
        descripcion: String,
        direccion: String,
        ciudad: String,
        barrio: String,
        pais: String,
        telefono: String,
        email: String,
        latitud: Double,
        longitud: Double,
        idUsuario: Int,
        tipo: String,
        horaApertura: String,
        horaCierre: String,
        diasAbierto: String
    ): Int = withContext(Dispatchers.IO) {
        // The outer try turns every exception, including those passing through the inner finally,
        // into a logged error and a return value of 0.
        try {
            Log.d("RestauranteManager", "🏢 Registrando restaurante: $nombre")
            Log.d("RestauranteManager", "📧 Email contacto: $email") // Log para depurar
            Log.d("RestauranteManager", "👤 Usuario ID: $idUsuario")

            // This is the only function in this object that closes its connection, in the inner
            // finally block.
            val connection = DatabaseConnection.getConnection(context)
            if (connection == null) {
                Log.e("RestauranteManager", "❌ No se pudo conectar a la BD")
                // 0 is the failure value for every path, so callers must treat 0 as "not
                // registered".
                return@withContext 0
            }

            // Of 17 placeholders, positions 1 through 13 fill nombre up to usuario_id. estado is
            // the literal 'activo', and positions 14 through 17 fill hora_apertura, hora_cierre,
            // dias_abierto and tipo. Both timestamps come from the database's NOW().
            val query = """
            INSERT INTO restaurantes (
                nombre, descripcion, direccion, ciudad, barrio, pais, 
                telefono, email, email_contacto, latitud, longitud, 
                id_propietario, usuario_id, estado, hora_apertura, hora_cierre, 
                dias_abierto, tipo, creado_en, actualizado_en
            ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'activo', ?, ?, ?, ?, NOW(), NOW())
        """.trimIndent()

            // stmt is declared before the inner try so its finally block can close it even when
            // preparation succeeds but a later set or execute call throws.
            var stmt: PreparedStatement? = null
            try {
            // RETURN_GENERATED_KEYS is required for stmt.generatedKeys below to contain the new
            // row's key.
            stmt = connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)

            // The setter indexes must follow the placeholder order described above. For example,
            // horaApertura is index 14 because the 'activo' literal takes no placeholder.
            stmt.setString(1, nombre)
            stmt.setString(2, descripcion)
            stmt.setString(3, direccion)
            stmt.setString(4, ciudad)
            stmt.setString(5, barrio)
            stmt.setString(6, pais)
            stmt.setString(7, telefono)
            stmt.setString(8, email)  // email
            stmt.setString(9, email)  // email_contacto
            stmt.setDouble(10, latitud)
            stmt.setDouble(11, longitud)
            stmt.setInt(12, idUsuario)  // id_propietario
            stmt.setInt(13, idUsuario)  // usuario_id
            stmt.setString(14, horaApertura)
            stmt.setString(15, horaCierre)
            stmt.setString(16, diasAbierto)
            stmt.setString(17, tipo)

            // executeUpdate returns the number of inserted rows. A single-row INSERT yields 1 on
            // success.
            val affectedRows = stmt.executeUpdate()
            // id stays 0 if nothing was inserted or no key was returned.
            var id = 0

            if (affectedRows > 0) {
                // The generated-keys result set is read only when a row was actually inserted.
                val rs = stmt.generatedKeys
                if (rs.next()) {
                    // The first column of the generated keys holds the new id_restaurante.
                    id = rs.getInt(1)
                    Log.d("RestauranteManager", "✅ Restaurante registrado - ID: $id")
                    Log.d("RestauranteManager", "📊 Datos insertados:")
                    Log.d("RestauranteManager", "   - Email: $email")
                    Log.d("RestauranteManager", "   - Email contacto: $email")
                    Log.d("RestauranteManager", "   - ID Propietario: $idUsuario")
                    Log.d("RestauranteManager", "   - Usuario ID: $idUsuario")
                }
                rs.close()
            }

            // Returning from inside the try still runs the finally block first, so the statement
            // and connection are closed before the id reaches the caller.
            return@withContext id
            } finally {
                // The statement is closed before its connection.
                stmt?.close()
                connection.close()
            }

        } catch (e: Exception) {
            Log.e("RestauranteManager", "❌ Error registrando restaurante: ${e.message}", e)
            // The exception is logged with its stack trace and swallowed.
            return@withContext 0
        }
    }
}

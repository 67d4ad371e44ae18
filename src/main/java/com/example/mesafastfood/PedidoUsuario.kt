/*
 * Holds one customer order as data and turns its raw codes into display text. It reports whether
 * the order is a delivery and whether payment can still be made, gives Spanish labels for status
 * and payment, builds the turn text, and checks for an assigned courier.
 */
package com.example.mesafastfood

data class PedidoUsuario(
    val idPedido: Int,
    val codigoPedido: String?,
    val estado: String?,
    val tipoPedido: String?,
    val turno: Int,
    val tiempoEstimado: Int,
    val total: Double,
    val fecha: String?,
    val estadoPago: String?,
    val direccionDomicilio: String?,
    val instruccionesDomicilio: String?,
    val idDomiciliarioAsignado: Int,
    val creadoEn: String?,
    val restauranteId: Int,
    val restauranteNombre: String?,
    val restauranteTelefono: String?,
    val restauranteDireccion: String?,
    val domiciliarioNombre: String?,
    val domiciliarioTelefono: String?,
    val latitudDomicilio: Double?,
    val longitudDomicilio: Double?,
    val estadoDomiciliario: String,
    val subtotal: Double,
    val impuestos: Double,
    val propina: Double,
    val restauranteModoPago: String,
    val textoTurnoFormateado: String?
) {
    fun esDomicilio(): Boolean = tipoPedido == "domicilio"

    /**
     * A null payment status counts as pendiente. The order is payable when the status is pendiente
     * or procesando_wompi, ignoring case, and the total is positive. For example, estadoPago
     * "PAGADO" with total 20.0 gives false.
     */
    fun esPagable(): Boolean {
        val estadoPagoNormalizado = estadoPago?.lowercase() ?: "pendiente"
        return (estadoPagoNormalizado == "pendiente" || estadoPagoNormalizado == "procesando_wompi") && total > 0
    }

    fun obtenerEstadoFormateado(): String {
        // Matching uses the lowercased code. An unknown code comes back unchanged, so "EN_ESPERA"
        // stays "EN_ESPERA", and null gives Desconocido.
        return when (estado?.lowercase()) {
            "pendiente" -> "Pendiente"
            "en_proceso" -> "En preparación"
            "listo" -> "Listo"
            "en_camino" -> "En camino"
            "llegando" -> "Llegando"
            "entregado" -> "Entregado"
            "cancelado" -> "Cancelado"
            else -> estado ?: "Desconocido"
        }
    }

    fun obtenerEstadoPagoFormateado(): String {
        return when (estadoPago?.lowercase()) {
            "pendiente" -> "Pendiente"
            "pagado" -> "Pagado"
            "fallido" -> "Fallido"
            "reembolsado" -> "Reembolsado"
            else -> estadoPago ?: "Desconocido"
        }
    }

    fun obtenerTextoTurno(): String {
        // With no preformatted text, turno 7 gives "🎫 Turno: #7".
        return textoTurnoFormateado ?: "🎫 Turno: #$turno"
    }

    fun tieneDomiciliarioAsignado(): Boolean {
        // Both a positive id and a non-empty courier name are required, so id 3 with a null name
        // gives false.
        return idDomiciliarioAsignado > 0 && !domiciliarioNombre.isNullOrEmpty()
    }
}

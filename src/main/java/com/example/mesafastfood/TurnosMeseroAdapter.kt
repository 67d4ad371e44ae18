/*
 * Shows a list of TurnoMesero shift records as RecyclerView cards. Each card shows the restaurant,
 * a formatted date, a time range, a translated status, a table count and a section, with a
 * background color picked by status. The list lives in a mutable field that actualizarLista
 * replaces, which redraws every row. Taps pass the bound record to the callback given at
 * construction. Date and time strings are parsed with fixed patterns, and parsing errors fall back
 * to the raw or shortened input text.
 */
package com.example.mesafastfood

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * turnos is a var so actualizarLista can swap the whole list; onItemClick gets the record of the
 * tapped row.
 */
class TurnosMeseroAdapter(
    private var turnos: List<TurnoMesero>,
    private val onItemClick: (TurnoMesero) -> Unit
) : RecyclerView.Adapter<TurnosMeseroAdapter.ViewHolder>() {

    /**
     * Views are looked up once per holder; item_turno_mesero must contain all seven ids for these
     * non-null fields to initialize.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textRestaurante: TextView = itemView.findViewById(R.id.textRestaurante)
        val textFecha: TextView = itemView.findViewById(R.id.textFecha)
        val textHorario: TextView = itemView.findViewById(R.id.textHorario)
        val textEstado: TextView = itemView.findViewById(R.id.textEstado)
        val textMesas: TextView = itemView.findViewById(R.id.textMesas)
        val textSeccion: TextView = itemView.findViewById(R.id.textSeccion)
        val cardBackground: View = itemView.findViewById(R.id.cardBackground)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_turno_mesero, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val turno = turnos[position]

        holder.textRestaurante.text = "🏪 ${turno.restauranteNombre}"
        holder.textFecha.text = "📅 ${formatFecha(turno.fechaTurno)}"
        holder.textHorario.text = "🕐 ${formatHora(turno.horaInicio)} - ${formatHora(turno.horaFin)}"
        holder.textEstado.text = traducirEstado(turno.estado)
        holder.textMesas.text = "🪑 ${turno.totalMesasAsignadas} mesas"
        holder.textSeccion.text = "📍 ${turno.seccionAsignada ?: "Sin sección"}"

        // Colores según estado
        aplicarColorTarjeta(holder, turno.estado, turno.fechaTurno)

        // The listener is set again on every bind so a recycled view reports the record it
        // currently shows.
        holder.itemView.setOnClickListener { onItemClick(turno) }
    }

    override fun getItemCount() = turnos.size

    /**
     * For example, "programado" on today's date gives light yellow and on any other date light
     * blue. Unknown states get the same gray as "completado".
     */
    fun aplicarColorTarjeta(holder: ViewHolder, estado: String, fecha: String) {
        val colorFondo = when (estado) {
            "completado" -> Color.parseColor("#F5F5F5") // Gris claro
            "programado" -> {
                // A date that fails to parse counts as not today, so it gets blue.
                if (esMismoDia(fecha)) {
                    Color.parseColor("#FFF8E1") // Amarillo claro - hoy
                } else {
                    Color.parseColor("#E3F2FD") // Azul claro - futuro
                }
            }
            "cancelado" -> Color.parseColor("#FFEBEE") // Rojo claro
            "en_curso" -> Color.parseColor("#E8F5E8") // Verde claro
            else -> Color.parseColor("#F5F5F5")
        }
        holder.cardBackground.setBackgroundColor(colorFondo)
    }

    fun actualizarLista(nuevaLista: List<TurnoMesero>) {
        turnos = nuevaLista
        // Every row is rebound, with no diffing between the old and new lists.
        notifyDataSetChanged()
    }

    private fun formatFecha(fecha: String): String {
        return try {
            val inputFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
            val outputFormat = java.text.SimpleDateFormat("EEE, d MMM", java.util.Locale.getDefault())
            // Turns "yyyy-MM-dd" into abbreviated weekday, day and month in the device locale; a
            // parsing exception returns the input unchanged.
            val date = inputFormat.parse(fecha) ?: java.util.Date()
            outputFormat.format(date)
        } catch (e: Exception) {
            fecha
        }
    }

    fun formatHora(hora: String): String {
        return try {
            // For example, "14:30:00" becomes "02:30 PM", with the AM/PM marker following the
            // locale; on failure take(5) keeps only the first five characters.
            val inputFormat = java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.getDefault())
            val outputFormat = java.text.SimpleDateFormat("hh:mm a", java.util.Locale.getDefault())
            val time = inputFormat.parse(hora) ?: java.util.Date()
            outputFormat.format(time)
        } catch (e: Exception) {
            hora.take(5) // Fallback rápido
        }
    }

    fun esMismoDia(fecha: String): Boolean {
        try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val fechaTurno = inputFormat.parse(fecha)
            // Formatting and reparsing now drops the time of day, so both values are midnight in
            // the same zone and equality compares only the day.
            val hoy = inputFormat.parse(inputFormat.format(Date()))
            return fechaTurno == hoy
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Unknown states show a white circle followed by the raw value.
     */
    private fun traducirEstado(estado: String): String {
        return when (estado) {
            "programado" -> "🟡 Programado"
            "en_curso" -> "🟢 En Curso"
            "completado" -> "🔵 Completado"
            "cancelado" -> "🔴 Cancelado"
            else -> "⚪ $estado"
        }
    }

}

/*
 * Reports a failed invitation load by hiding the progress indicator, then showing a short toast
 * with the exception message.
 */
package com.example.mesafastfood

import android.widget.Toast

internal fun PanelMeseroActivity.mostrarErrorInvitaciones(error: Exception) {
    showProgress(false)
    Toast.makeText(this, "Error cargando invitaciones: ${error.message}", Toast.LENGTH_SHORT).show()
}

/*
 * Waits 1.5 seconds, then replaces the progress bar with the confirmation container.
 */
package com.example.mesafastfood

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import kotlinx.coroutines.delay

internal suspend fun ocultarProgresoYMostrarConfirmacion(
    progressBar: ProgressBar,
    containerConfirmacion: LinearLayout
) {
    // Suspends without blocking; the view changes that follow must run on the main thread.
    delay(1500)
    progressBar.visibility = View.GONE
    containerConfirmacion.visibility = View.VISIBLE
}

package com.example.mesafastfood

internal fun PanelMeseroActivity.mostrarErrorCarga(error: Exception) {
    // Progress is hidden before the load error is reported.
    showProgress(false)
    showLoadError(error)
}

package com.example.mesafastfood

// Referencias a funciones usadas al actualizar las listas de meseros
private fun GestionMeserosActivity.contratarMeseroFunction(): (Usuario) -> Unit =
    this::enviarSolicitudContratacion

/**
 * Same pattern as above: a bound reference called with the chosen Usuario.
 */
private fun GestionMeserosActivity.desvincularMeseroFunction(): (Usuario) -> Unit =
    this::ejecutarDesvinculacion

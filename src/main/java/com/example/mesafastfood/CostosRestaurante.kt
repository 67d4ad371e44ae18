/*
 * Holds a daily tip minimum, two plan costs and a nullable last-adjustment string.
 */
package com.example.mesafastfood

data class CostosRestaurante(
    val minimoPropinaDiaria: Double,
    val costoPlanPremium: Double,
    val costoPlanOro: Double,
    val ultimoAjuste: String?
)

/*
 * Orders restaurants-with-distance by their distancia value ascending, so a sort with it lists the
 * nearest first.
 */
package com.example.mesafastfood

class RestauranteConDistanciaComparator : Comparator<MainActivity.RestauranteConDistancia> {
    override fun compare(
        o1: MainActivity.RestauranteConDistancia,
        o2: MainActivity.RestauranteConDistancia
    ): Int {
        return compareValues(o1.distancia, o2.distancia)
    }
}

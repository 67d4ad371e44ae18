/*
 * Hands the given table straight to the callback, synchronously, without checks.
 */
package com.example.mesafastfood

import kotlin.Unit

internal fun resolverDomiciliosConMesa(
    callback: (Mesa?) -> Unit,
    mesaDomicilios: Mesa
) {
    callback(mesaDomicilios)
}

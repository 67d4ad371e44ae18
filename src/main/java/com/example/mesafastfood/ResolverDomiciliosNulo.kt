/*
 * Calls the callback with null at once, same as resolverDomiciliosFinal.
 */
package com.example.mesafastfood

import kotlin.Unit

internal fun resolverDomiciliosNulo(callback: (Mesa?) -> Unit) {
    callback(null)
}

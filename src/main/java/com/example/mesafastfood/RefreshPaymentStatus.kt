/*
 * Refreshes the payment status by delegating entirely to updatePaymentStatusText.
 */
package com.example.mesafastfood

internal fun ContabilidadActivity.refreshPaymentStatus() {
        updatePaymentStatusText()
    }

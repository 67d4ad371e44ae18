/*
 * Reverse-geocodes a location into at most one address, blocking the calling thread.
 */
package com.example.mesafastfood

import android.location.Address
import android.location.Geocoder
import android.location.Location

suspend fun getCityAddresses(geocoder: Geocoder, location: Location): MutableList<Address>? {
    return geocoder.getFromLocation(location.latitude, location.longitude, 1)
}

/*
 * Implements Kotlin Function1: invoke passes its argument to l_2.a, then returns describeSolicitud
 * applied to that same argument.
 */
package com.example.mesafastfood;

import androidx.appcompat.app.l_2;

import kotlin.jvm.functions.Function1;

public final class SolicitudesPendientesHandler implements Function1 {
   @Override
   public final Object invoke(Object p1) {
      l_2.a(p1);
      return GestionMeserosCompletaActivity$verSolicitudesPendientes$1$1.describeSolicitud(p1);
   }
}

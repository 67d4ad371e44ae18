/*
 * Holds an immutable snapshot of a waiter's tip figures: today, this week, this month, the overall
 * total and a per-day average, each a double set once by the constructor. Nothing here computes or
 * cross-checks these values, so promedioDia need not agree with total. equals and hashCode both
 * cover all five values.
 */
package com.example.mesafastfood;

public final class PropinasMesero {
   public final double hoy;
   public final double semana;
   public final double mes;
   public final double total;
   public final double promedioDia;

   public PropinasMesero(double hoy, double semana, double mes, double total, double promedioDia) {
      this.hoy = hoy;
      this.semana = semana;
      this.mes = mes;
      this.total = total;
      this.promedioDia = promedioDia;
   }

   public final double getHoy() {
      return this.hoy;
   }

   public final double getSemana() {
      return this.semana;
   }

   public final double getMes() {
      return this.mes;
   }

   public final double getTotal() {
      return this.total;
   }

   public final double getPromedioDia() {
      return this.promedioDia;
   }

   @Override
   public String toString() {
      return "PropinasMesero(hoy=" + this.hoy + ", semana=" + this.semana + ", mes=" + this.mes + ", total=" + this.total + ", promedioDia=" + this.promedioDia + ')';
   }

   @Override
   public int hashCode() {
      // Double.hashCode mixes the high and low halves of the value's bit pattern, so 0.0 and -0.0
      // hash differently, which matches equals below.
      int result = Double.hashCode(this.hoy);
      result = result * 31 + Double.hashCode(this.semana);
      result = result * 31 + Double.hashCode(this.mes);
      result = result * 31 + Double.hashCode(this.total);
      return result * 31 + Double.hashCode(this.promedioDia);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PropinasMesero)) {
         return false;
      } else {
         PropinasMesero that = (PropinasMesero) other;
         // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0,
         // which keeps equals consistent with hashCode.
         if (Double.compare(this.hoy, that.hoy) != 0) {
            return false;
         } else if (Double.compare(this.semana, that.semana) != 0) {
            return false;
         } else if (Double.compare(this.mes, that.mes) != 0) {
            return false;
         } else if (Double.compare(this.total, that.total) != 0) {
            return false;
         } else {
            return Double.compare(this.promedioDia, that.promedioDia) == 0;
         }
      }
   }
}

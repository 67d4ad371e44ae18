/*
 * Holds an immutable table record: its ID, displayed table number and seating capacity, all set
 * once by the constructor. Getters expose only the number and the capacity, and idMesa is read
 * through its public field. equals, hashCode and toString each use all three fields.
 */
package com.example.mesafastfood;

public final class MesaTurno {
   public final int idMesa;
   public final int numeroMesa;
   public final int capacidad;

   public MesaTurno(int idMesa, int numeroMesa, int capacidad) {
      this.idMesa = idMesa;
      this.numeroMesa = numeroMesa;
      this.capacidad = capacidad;
   }

   public final int getNumeroMesa() {
      return this.numeroMesa;
   }

   public final int getCapacidad() {
      return this.capacidad;
   }

   @Override
   public String toString() {
      return "MesaTurno(idMesa=" + this.idMesa + ", numeroMesa=" + this.numeroMesa + ", capacidad=" + this.capacidad + ')';
   }

   @Override
   public int hashCode() {
      // Combines the three ints with multiplier 31; for example, (1, 2, 4) gives (1*31+2)*31+4 =
      // 1027.
      int result = Integer.hashCode(this.idMesa);
      result = result * 31 + Integer.hashCode(this.numeroMesa);
      return result * 31 + Integer.hashCode(this.capacidad);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof MesaTurno)) {
         return false;
      } else {
         MesaTurno that = (MesaTurno) other;
         if (this.idMesa != that.idMesa) {
            return false;
         } else if (this.numeroMesa != that.numeroMesa) {
            return false;
         } else {
            return this.capacidad == that.capacidad;
         }
      }
   }
}

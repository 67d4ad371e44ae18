/*
 * Holds one immutable set of notification preferences for a restaurant: flags for new orders,
 * status changes and ready orders, plus a confirmation wait time. All six fields are public and
 * final and are set once by the constructor. Getters cover five of them, and restauranteId is read
 * only through its field. toString, hashCode and equals each use all six fields, so two instances
 * with matching values behave alike as map keys or set members.
 */
package com.example.mesafastfood;

public final class ConfiguracionRestaurante {
   public final int idConfig;
   public final int restauranteId;
   public final boolean notificarNuevosPedidos;
   public final boolean notificarCambiosEstado;
   public final boolean notificarPedidosListos;
   /**
    * Stored as given; the constructor applies no range check, so zero or negative values pass
    * through unchanged.
    */
   public final int tiempoEsperaConfirmacion;

   public ConfiguracionRestaurante(int idConfig, int restauranteId, boolean notificarNuevosPedidos, boolean notificarCambiosEstado, boolean notificarPedidosListos, int tiempoEsperaConfirmacion) {
      this.idConfig = idConfig;
      this.restauranteId = restauranteId;
      this.notificarNuevosPedidos = notificarNuevosPedidos;
      this.notificarCambiosEstado = notificarCambiosEstado;
      this.notificarPedidosListos = notificarPedidosListos;
      this.tiempoEsperaConfirmacion = tiempoEsperaConfirmacion;
   }

   public final int getIdConfig() {
      return this.idConfig;
   }

   public final boolean getNotificarNuevosPedidos() {
      return this.notificarNuevosPedidos;
   }

   public final boolean getNotificarCambiosEstado() {
      return this.notificarCambiosEstado;
   }

   public final boolean getNotificarPedidosListos() {
      return this.notificarPedidosListos;
   }

   public final int getTiempoEsperaConfirmacion() {
      return this.tiempoEsperaConfirmacion;
   }

   @Override
   public String toString() {
      return "ConfiguracionRestaurante(idConfig=" + this.idConfig + ", restauranteId=" + this.restauranteId + ", notificarNuevosPedidos=" + this.notificarNuevosPedidos + ", notificarCambiosEstado=" + this.notificarCambiosEstado + ", notificarPedidosListos=" + this.notificarPedidosListos + ", tiempoEsperaConfirmacion=" + this.tiempoEsperaConfirmacion + ')';
   }

   @Override
   public int hashCode() {
      // Folds the fields in declaration order with the usual multiplier 31. Boolean.hashCode
      // contributes 1231 for true and 1237 for false, so flipping any single flag changes the
      // result.
      int result = Integer.hashCode(this.idConfig);
      result = result * 31 + Integer.hashCode(this.restauranteId);
      result = result * 31 + Boolean.hashCode(this.notificarNuevosPedidos);
      result = result * 31 + Boolean.hashCode(this.notificarCambiosEstado);
      result = result * 31 + Boolean.hashCode(this.notificarPedidosListos);
      return result * 31 + Integer.hashCode(this.tiempoEsperaConfirmacion);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ConfiguracionRestaurante)) {
         return false;
      } else {
         ConfiguracionRestaurante that = (ConfiguracionRestaurante) other;
         // Compares fields in the same order hashCode uses and returns false at the first
         // mismatch, so equal objects always produce equal hashes.
         if (this.idConfig != that.idConfig) {
            return false;
         } else if (this.restauranteId != that.restauranteId) {
            return false;
         } else if (this.notificarNuevosPedidos != that.notificarNuevosPedidos) {
            return false;
         } else if (this.notificarCambiosEstado != that.notificarCambiosEstado) {
            return false;
         } else if (this.notificarPedidosListos != that.notificarPedidosListos) {
            return false;
         } else {
            return this.tiempoEsperaConfirmacion == that.tiempoEsperaConfirmacion;
         }
      }
   }
}

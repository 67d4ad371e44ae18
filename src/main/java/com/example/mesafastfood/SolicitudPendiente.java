package com.example.mesafastfood;

/**
 * Only declares abstract getters, so it can only be used through a subclass.
 */
public abstract class SolicitudPendiente {
   public abstract String getTipo();

   public abstract Mesero getMesero();

   public abstract String getDetalle();
}

package com.example.mesafastfood;

/**
 * Only declares abstract getters, so it can only be used through a subclass.
 */
public abstract class TurnoBD {
   public abstract String getFecha();

   public abstract String getHora_inicio();

   public abstract String getHora_fin();

   public abstract String getZona();
}

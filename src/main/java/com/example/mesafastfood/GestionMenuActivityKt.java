/*
 * Offers four static readers that fetch a named column from the ResultSet's current row, boxing
 * the numeric and boolean results so that null can signal a failure.
 */
package com.example.mesafastfood;

import java.sql.ResultSet;

// Column readers that yield null instead of throwing when a column can't be read.
public abstract class GestionMenuActivityKt {
   public static final String readString(ResultSet resultSet, String nombre) {
      String value;
      try {
         value = resultSet.getString(nombre);
      } catch (Exception e) {
         value = null;
      }

      return value;
   }

   public static final Integer readInt(ResultSet resultSet, String nombre) {
      Integer value;
      try {
         // getInt returns 0 for SQL NULL without throwing, as do getDouble (0.0) and getBoolean
         // (false), so null from these three readers means a failed read, not an empty column.
         value = resultSet.getInt(nombre);
      } catch (Exception e) {
         value = null;
      }

      return value;
   }

   public static final Double readDouble(ResultSet resultSet, String nombre) {
      Double value;
      try {
         value = resultSet.getDouble(nombre);
      } catch (Exception e) {
         value = null;
      }

      return value;
   }

   public static final Boolean readBoolean(ResultSet resultSet, String nombre) {
      Boolean value;
      try {
         value = resultSet.getBoolean(nombre);
      } catch (Exception e) {
         value = null;
      }

      return value;
   }
}

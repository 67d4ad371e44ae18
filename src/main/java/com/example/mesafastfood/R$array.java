/*
 * Groups the two array resource identifiers as static int fields in a class that cannot be
 * instantiated or subclassed.
 */
package com.example.mesafastfood;

public final class R$array {

    public static int tipos_restaurante = 0x7f030000;
    public static int user_types = 0x7f030001;

    private R$array() {}
}

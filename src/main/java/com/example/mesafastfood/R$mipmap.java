/*
 * Groups the two launcher mipmap identifiers, 0x7f0e0000 and 0x7f0e0001, as static int fields in a
 * class that cannot be instantiated.
 */
package com.example.mesafastfood;

public final class R$mipmap {

    public static int ic_launcher = 0x7f0e0000;
    public static int ic_launcher_round = 0x7f0e0001;

    private R$mipmap() {}
}

/*
 * Groups the three xml resource identifiers, 0x7f140000 to 0x7f140002, as static int fields in a
 * class that cannot be instantiated.
 */
package com.example.mesafastfood;

public final class R$xml {

    public static int backup_rules = 0x7f140000;
    public static int data_extraction_rules = 0x7f140001;
    public static int file_paths = 0x7f140002;

    private R$xml() {}
}

/*
 * Holds style identifiers starting with 0x7f12 as static int fields. Unlike the other resource
 * classes here, declaration order does not follow value order: Theme_MesaFastFood is declared
 * after the ThemeOverlay fields yet holds the smaller 0x7f1202bb.
 */
package com.example.mesafastfood;

public final class R$style {

    public static int Base_Theme_MesaFastFood = 0x7f120077;
    public static int SearchViewStyle = 0x7f12015f;
    public static int SpinnerStyle = 0x7f1201bb;
    public static int ThemeOverlay_App_AlertDialog = 0x7f1202bc;
    public static int ThemeOverlay_App_MaterialTextView = 0x7f1202bd;
    public static int Theme_MesaFastFood = 0x7f1202bb;
    public static int Widget_App_TextInputLayout = 0x7f120336;

    private R$style() {}
}

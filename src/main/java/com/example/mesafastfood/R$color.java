/*
 * Maps each color resource name to an integer identifier, one public static int field per color,
 * and every value starts with 0x7f06. The fields are static but not final, so every read fetches
 * the current value at run time. For the same reason a field cannot be a switch case label, and
 * any assignment to a field changes what all later readers see. The fields are declared in
 * case-sensitive name order and their values rise in that same order, so a logged number is easy
 * to match to its field.
 */
package com.example.mesafastfood;

public final class R$color {

    /**
     * Printed in decimal, as string concatenation prints a plain int, background appears as
     * 2131099677, which is 0x7f06001d; every value here is below 0x80000000 and so stays positive.
     */
    public static int background = 0x7f06001d;
    public static int background_error = 0x7f06001e;
    public static int background_info = 0x7f060021;
    public static int background_success = 0x7f060024;
    public static int background_warning = 0x7f060025;
    /**
     * black and black_new are separate fields with separate values, 0x7f060026 and 0x7f060027, so
     * choosing one over the other selects a different color resource; the same holds for white and
     * white_new and for gray and gray_new.
     */
    public static int black = 0x7f060026;
    public static int black_new = 0x7f060027;
    public static int blue = 0x7f060028;
    public static int border_light = 0x7f060029;

    public static int btn_danger = 0x7f060030;
    public static int btn_info = 0x7f060031;
    public static int btn_primary = 0x7f060032;
    public static int btn_secondary = 0x7f060033;
    public static int btn_success = 0x7f060034;

    /**
     * card_background also names a field in R$drawable, but the values differ (0x7f060039 here,
     * 0x7f08009c there), so the class qualifier decides which resource a reference reaches.
     */
    public static int card_background = 0x7f060039;
    public static int card_background_light = 0x7f06003a;
    public static int card_shadow = 0x7f06003b;
    public static int card_stroke = 0x7f06003c;

    public static int colorAccent = 0x7f060041;
    public static int colorBackground = 0x7f060042;
    public static int colorOnPrimary = 0x7f060043;
    public static int colorOnSecondary = 0x7f060044;
    public static int colorOnSurface = 0x7f060045;
    public static int colorOnTertiary = 0x7f060046;
    /**
     * colorPrimary (0x7f060047) and the later color_primary (0x7f060053) are distinct fields, so
     * each must be referenced exactly as declared.
     */
    public static int colorPrimary = 0x7f060047;
    public static int colorPrimaryDark = 0x7f060048;
    public static int colorPrimaryLight = 0x7f060049;
    public static int colorSecondary = 0x7f06004a;
    public static int colorSecondaryDark = 0x7f06004b;
    public static int colorSecondaryLight = 0x7f06004c;
    public static int colorSurface = 0x7f06004d;
    public static int colorSurfaceVariant = 0x7f06004e;
    public static int colorTertiary = 0x7f06004f;
    public static int colorTertiaryDark = 0x7f060050;
    public static int colorTertiaryLight = 0x7f060051;

    /**
     * The underscore names come after every camel-case name because '_' follows all uppercase
     * letters in code-point order, so color_domicilio directly follows colorTertiaryLight and
     * takes the next value, 0x7f060052.
     */
    public static int color_domicilio = 0x7f060052;

    public static int color_primary = 0x7f060053;

    public static int dark_gray = 0x7f06005f;
    public static int dark_text = 0x7f060060;

    public static int domiciliario_ocupado = 0x7f06008b;
    public static int domiciliario_offline = 0x7f06008c;
    public static int domiciliario_online = 0x7f06008d;

    public static int error_red = 0x7f060090;

    public static int estado_cancelado = 0x7f060091;
    public static int estado_confirmado = 0x7f060092;
    public static int estado_en_camino = 0x7f060093;
    public static int estado_entregado = 0x7f060094;
    public static int estado_listo = 0x7f060095;
    public static int estado_llegando = 0x7f060096;
    public static int estado_pendiente = 0x7f060097;
    public static int estado_proceso = 0x7f060098;

    public static int gold_color = 0x7f06009b;
    public static int gray = 0x7f06009c;
    public static int gray_alt = 0x7f06009d;
    public static int gray_dark = 0x7f06009e;
    public static int gray_light = 0x7f06009f;
    public static int gray_light_darkmode = 0x7f0600a0;
    public static int gray_medium = 0x7f0600a1;
    public static int gray_new = 0x7f0600a2;
    public static int green = 0x7f0600a3;
    public static int light_blue = 0x7f0600a6;
    public static int light_gray = 0x7f0600a7;
    public static int light_green = 0x7f0600a8;
    public static int light_purple = 0x7f0600a9;
    public static int light_yellow = 0x7f0600aa;
    public static int location_purple = 0x7f0600ab;
    /**
     * Values are not always consecutive: map_primary jumps from location_purple's 0x7f0600ab to
     * 0x7f06030a, so one field's value cannot be computed by adding an offset to another's.
     */
    public static int map_primary = 0x7f06030a;
    public static int notification_highlight = 0x7f0603e7;
    public static int orange = 0x7f0603e9;
    public static int orange_primary = 0x7f0603ea;
    public static int orange_primary_dark = 0x7f0603eb;
    public static int orange_primary_light = 0x7f0603ec;
    public static int orange_secondary = 0x7f0603ed;
    public static int orange_tertiary = 0x7f0603ee;
    public static int pago_confirmado = 0x7f0603ef;
    public static int pago_en_revision = 0x7f0603f0;
    public static int pago_pendiente = 0x7f0603f1;
    public static int pago_rechazado = 0x7f0603f2;
    public static int phone_blue = 0x7f0603f3;
    public static int premium_color = 0x7f0603f4;
    public static int purple_200 = 0x7f0603fd;
    public static int purple_500 = 0x7f0603fe;
    public static int purple_700 = 0x7f0603ff;
    public static int red = 0x7f060400;
    public static int red_general = 0x7f060401;
    /**
     * success_green and success_green_alt differ by one, 0x7f060408 and 0x7f060409, only because
     * of name order; the values do not link the two.
     */
    public static int success_green = 0x7f060408;
    public static int success_green_alt = 0x7f060409;
    public static int teal_200 = 0x7f060410;
    public static int teal_700 = 0x7f060411;
    public static int text_error = 0x7f060412;
    public static int text_info = 0x7f060413;
    public static int text_input_hint = 0x7f060414;
    public static int text_input_primary = 0x7f060415;
    public static int text_success = 0x7f060416;
    public static int text_warning = 0x7f060417;
    public static int tiempo_alto = 0x7f060418;
    public static int tiempo_medio = 0x7f060419;
    public static int tiempo_normal = 0x7f06041a;
    public static int very_light_gray = 0x7f06041d;
    public static int warning_orange = 0x7f06041e;
    public static int warning_orange_bright = 0x7f06041f;
    public static int warning_yellow = 0x7f060420;
    public static int warning_yellow_light = 0x7f060421;
    public static int whatsapp_green = 0x7f060422;
    public static int white = 0x7f060423;
    public static int white_new = 0x7f060424;

    /**
     * The private empty constructor means no instance can be created; all access goes through the
     * static fields.
     */
    private R$color() {}
}

/*
 * Maps each string resource name to an integer identifier, one public static int field per string,
 * and every value starts with 0x7f11. The fields are not final, so they are read at run time and
 * cannot be switch case labels. Names appear in case-sensitive order with values rising alongside,
 * so app_name at 0x7f11001d prints in decimal as 2131820573.
 */
package com.example.mesafastfood;

public final class R$string {

    public static int address_hint = 0x7f11001b;
    public static int app_name = 0x7f11001d;

    public static int back_button = 0x7f110020;
    public static int basic_info = 0x7f110021;
    public static int birth_date_hint = 0x7f110022;

    public static int city_hint = 0x7f110032;

    public static int closing_time_hint = 0x7f110034;

    public static int confirm_password_hint = 0x7f110047;
    public static int contact_info = 0x7f110048;
    public static int country_hint = 0x7f110049;

    public static int days_title = 0x7f11004a;

    public static int description_hint = 0x7f11004c;
    public static int email_contact_hint = 0x7f11004d;
    public static int email_hint = 0x7f11004e;

    public static int establishment_type = 0x7f110051;

    public static int forgot_password = 0x7f110055;
    /**
     * The weekday fields follow alphabetical order, not calendar order: friday is 0x7f110056,
     * monday 0x7f110092 and saturday 0x7f1100ef, so a day's position in the week cannot be
     * computed from these values.
     */
    public static int friday = 0x7f110056;
    public static int full_name_hint = 0x7f110057;

    public static int have_account = 0x7f110058;

    public static int invalid_email = 0x7f11005b;

    public static int location_title = 0x7f110066;

    public static int login_button = 0x7f110067;
    public static int login_error = 0x7f110068;
    public static int login_success = 0x7f110069;
    public static int login_title = 0x7f11006a;

    public static int monday = 0x7f110092;

    public static int neighborhood_hint = 0x7f1100d7;

    public static int no_account = 0x7f1100d8;
    public static int no_hay_notificaciones = 0x7f1100d9;
    public static int notificaciones = 0x7f1100da;

    public static int opening_time_hint = 0x7f1100db;

    public static int password_hint = 0x7f1100dc;
    public static int password_length = 0x7f1100dd;
    public static int password_mismatch = 0x7f1100de;

    public static int phone_contact_hint = 0x7f1100e4;
    public static int phone_hint = 0x7f1100e5;

    /**
     * register_button, register_restaurant, register_restaurant_button, register_restaurant_title
     * and register_title run from 0x7f1100e6 to 0x7f1100ea. The similar names each reach a
     * different string.
     */
    public static int register_button = 0x7f1100e6;
    public static int register_restaurant = 0x7f1100e7;
    public static int register_restaurant_button = 0x7f1100e8;
    public static int register_restaurant_title = 0x7f1100e9;
    public static int register_title = 0x7f1100ea;
    public static int registration_error = 0x7f1100eb;
    public static int registration_success = 0x7f1100ec;
    public static int required_field = 0x7f1100ed;
    public static int restaurant_name_hint = 0x7f1100ee;

    public static int saturday = 0x7f1100ef;
    public static int schedule_title = 0x7f1100f0;

    public static int sunday = 0x7f1100f8;

    public static int thursday = 0x7f1100f9;
    public static int tuesday = 0x7f1100fa;

    public static int use_location_button = 0x7f1100fb;
    public static int user_type_label = 0x7f1100fc;
    /**
     * volver and back_button (0x7f110020) are separate strings with separate values.
     */
    public static int volver = 0x7f1100fd;
    public static int wednesday = 0x7f1100fe;
    public static int welcome_message = 0x7f1100ff;

    private R$string() {}
}

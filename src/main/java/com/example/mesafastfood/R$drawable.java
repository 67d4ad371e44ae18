/*
 * Maps each drawable resource name to an integer identifier, one public static int field per
 * drawable, and every value starts with 0x7f08. Because the fields are not final, each read
 * happens at run time, and no field can serve as a switch case label. Declaration order is
 * case-sensitive name order, and the values rise with it. Several names here also appear in
 * R$layout or R$color with different values, so the enclosing class always has to be named.
 */
package com.example.mesafastfood;

public final class R$drawable {

    /**
     * activity_metodos_pago_cliente here is 0x7f080078, while the field of the same name in
     * R$layout is 0x7f0c0034. Because the prefixes differ, a drawable value can never equal a
     * layout value.
     */
    public static int activity_metodos_pago_cliente = 0x7f080078;

    public static int background_clickable = 0x7f08007b;
    public static int background_header = 0x7f08007c;
    public static int badge_background = 0x7f08007d;
    public static int badge_categoria = 0x7f08007e;
    public static int bg_button = 0x7f08007f;
    public static int bg_button_orange = 0x7f080080;
    public static int bg_button_secondary = 0x7f080081;
    public static int bg_card = 0x7f080082;
    public static int bg_card_elevated = 0x7f080083;
    public static int bg_edittext = 0x7f080084;
    public static int bg_item_notificacion = 0x7f080085;
    public static int bg_rounded_info = 0x7f080086;
    public static int bg_rounded_input = 0x7f080087;
    public static int bg_spinner = 0x7f080088;

    public static int border_white_card = 0x7f080089;

    public static int btn_filtro_ciclico_selector = 0x7f08008e;

    /**
     * The btn_ names sort before the button_ names because 'n' precedes 'u', so
     * btn_filtro_ciclico_selector (0x7f08008e) comes before button_border (0x7f080093).
     */
    public static int button_border = 0x7f080093;
    public static int button_border_restaurant = 0x7f080094;
    public static int button_cancel_background = 0x7f080095;
    public static int button_elevation = 0x7f080096;
    public static int button_primary = 0x7f080097;
    public static int button_rounded_orange = 0x7f080098;
    public static int button_rounded_red = 0x7f080099;
    public static int button_secondary = 0x7f08009a;
    public static int button_wompii_background = 0x7f08009b;

    public static int card_background = 0x7f08009c;
    public static int categoria_background = 0x7f08009d;
    /**
     * categoria_background (0x7f08009d) and category_background (0x7f08009e) differ by one letter
     * but are separate resources; 'i' sorts before 'y', which fixes their order.
     */
    public static int category_background = 0x7f08009e;

    public static int dialog_background = 0x7f0800b7;
    /**
     * dialog_enviar_mensaje and dialog_gestion_menus also exist in R$layout, as 0x7f0c0069 and
     * 0x7f0c006a, so an unqualified name is ambiguous between the two classes.
     */
    public static int dialog_enviar_mensaje = 0x7f0800b8;
    public static int dialog_gestion_menus = 0x7f0800b9;

    public static int edittext_background = 0x7f0800ba;

    public static int estado_background = 0x7f0800bb;
    /**
     * Each estado_ drawable has its own value, from estado_cancelado_bg at 0x7f0800bc to
     * estado_preparacion_bg at 0x7f0800c4. The values follow alphabetical order, not any order of
     * states.
     */
    public static int estado_cancelado_bg = 0x7f0800bc;
    public static int estado_confirmado_bg = 0x7f0800bd;
    public static int estado_default_bg = 0x7f0800be;
    public static int estado_encamino_bg = 0x7f0800bf;
    public static int estado_entregado_bg = 0x7f0800c0;
    public static int estado_listo_bg = 0x7f0800c1;
    public static int estado_llegando_bg = 0x7f0800c2;
    public static int estado_pendiente_bg = 0x7f0800c3;
    public static int estado_preparacion_bg = 0x7f0800c4;

    public static int filtro_no_seleccionado = 0x7f0800c5;
    public static int filtro_seleccionado = 0x7f0800c6;

    public static int ic_arrow_back = 0x7f0800c9;
    public static int ic_bar_table = 0x7f0800cb;

    public static int ic_check = 0x7f0800d2;
    public static int ic_check_circle = 0x7f0800d3;

    public static int ic_close = 0x7f0800d6;
    public static int ic_content_copy = 0x7f0800d7;
    public static int ic_delete = 0x7f0800d8;
    public static int ic_delivery = 0x7f0800d9;
    public static int ic_edit = 0x7f0800da;
    public static int ic_excel = 0x7f0800db;

    public static int ic_info = 0x7f0800de;
    public static int ic_launcher_background = 0x7f0800e0;
    public static int ic_launcher_foreground = 0x7f0800e1;
    public static int ic_location = 0x7f0800e2;
    public static int ic_logo = 0x7f0800e3;
    public static int ic_menu_heart = 0x7f0800e7;
    public static int ic_mesafastfood_logo = 0x7f0800e8;
    public static int ic_mesero = 0x7f0800e9;

    public static int ic_navigation = 0x7f0800ef;
    public static int ic_new_order = 0x7f0800f0;
    public static int ic_notification = 0x7f0800f1;
    public static int ic_order_ready = 0x7f0800f2;
    public static int ic_pedido = 0x7f0800f3;
    public static int ic_private_table = 0x7f0800f4;
    public static int ic_public_table = 0x7f0800f5;
    public static int ic_qr_code = 0x7f0800f6;
    public static int ic_refresh = 0x7f0800f7;
    public static int ic_restaurant = 0x7f0800f8;

    public static int ic_state = 0x7f0800fa;
    public static int ic_table = 0x7f0800fb;
    public static int ic_terrace_table = 0x7f0800fc;
    public static int ic_verification = 0x7f0800fd;
    public static int ic_vip_table = 0x7f0800fe;

    public static int item_background = 0x7f0800ff;
    /**
     * item_categoria_gestion is 0x7f080100 here, while the field of the same name in R$layout is
     * 0x7f0c007f.
     */
    public static int item_categoria_gestion = 0x7f080100;

    /**
     * The gap from item_categoria_gestion's 0x7f080100 to rounded_background's 0x7f08014a shows
     * that values cannot be derived by counting fields.
     */
    public static int rounded_background = 0x7f08014a;
    public static int rounded_border_primary = 0x7f08014b;
    public static int rounded_button_orange_dark = 0x7f08014c;
    public static int rounded_button_white = 0x7f08014d;
    public static int rounded_card = 0x7f08014e;
    public static int rounded_edittext = 0x7f08014f;
    public static int rounded_status = 0x7f080150;

    public static int spinner_background = 0x7f080151;

    public static int turno_background = 0x7f080155;

    /**
     * The private constructor keeps the class from being instantiated, so it serves only to hold
     * the static fields.
     */
    private R$drawable() {}
}

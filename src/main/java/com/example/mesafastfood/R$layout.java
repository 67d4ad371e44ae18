/*
 * Maps each layout resource name to an integer identifier, one public static int field per layout,
 * and every value starts with 0x7f0c. The fields are static but not final, so reads happen at run
 * time and no field can be a switch case label. The fields are listed in case-sensitive name order
 * with values rising alongside. Several names also appear in R$drawable with different values, so
 * a reference must name the right class.
 */
package com.example.mesafastfood;

public final class R$layout {

    /**
     * activity_admin_propinas holds the smallest value here, 0x7f0c001c, which prints in decimal
     * as 2131492892 (0x7f0c0000 is 2131492864, plus 28).
     */
    public static int activity_admin_propinas = 0x7f0c001c;
    public static int activity_carrito = 0x7f0c001d;
    public static int activity_configuracion_restaurante = 0x7f0c001e;
    public static int activity_contabilidad = 0x7f0c001f;
    public static int activity_detalles_pedido = 0x7f0c0020;
    public static int activity_domiciliario = 0x7f0c0021;
    public static int activity_email_verification = 0x7f0c0022;
    public static int activity_error = 0x7f0c0023;
    /**
     * activity_estado_pedido (0x7f0c0024) and activity_estado_pedidos (0x7f0c0025) differ by a
     * single trailing letter yet are separate layouts.
     */
    public static int activity_estado_pedido = 0x7f0c0024;
    public static int activity_estado_pedidos = 0x7f0c0025;
    /**
     * activity_estado_turno and activity_estado_turno_unico, like activity_panel_empleado and
     * activity_panel_empleado_simple below, are independent entries; the longer name in each pair
     * takes the next value.
     */
    public static int activity_estado_turno = 0x7f0c0026;
    public static int activity_estado_turno_unico = 0x7f0c0027;
    public static int activity_gestion_domiciliarios = 0x7f0c0028;
    public static int activity_gestion_menu = 0x7f0c0029;
    public static int activity_gestion_mesas = 0x7f0c002a;
    public static int activity_gestion_meseros = 0x7f0c002b;
    public static int activity_gestion_meseros_completa = 0x7f0c002c;
    public static int activity_gestion_modos_pago = 0x7f0c002d;
    public static int activity_historial_pedidos = 0x7f0c002e;
    public static int activity_login = 0x7f0c002f;
    public static int activity_main = 0x7f0c0030;
    public static int activity_mapa_domicilio = 0x7f0c0031;
    public static int activity_mapa_domicilio_sin_mapa = 0x7f0c0032;
    public static int activity_mesas_asignadas = 0x7f0c0033;
    /**
     * activity_metodos_pago_cliente here is 0x7f0c0034, while the drawable of the same name is
     * 0x7f080078, so the two refer to different resources.
     */
    public static int activity_metodos_pago_cliente = 0x7f0c0034;
    public static int activity_notificaciones = 0x7f0c0035;
    public static int activity_order = 0x7f0c0036;
    public static int activity_pago_pedido_restaurante = 0x7f0c0037;
    public static int activity_panel_domiciliario = 0x7f0c0038;
    public static int activity_panel_empleado = 0x7f0c0039;
    public static int activity_panel_empleado_simple = 0x7f0c003a;
    public static int activity_panel_mesero = 0x7f0c003b;
    public static int activity_pasarela_pagos = 0x7f0c003c;
    public static int activity_pedidos_domiciliario = 0x7f0c003d;
    public static int activity_pedidos_empleado = 0x7f0c003e;
    public static int activity_pedidos_restaurante = 0x7f0c003f;
    public static int activity_perfil_restaurante = 0x7f0c0040;
    public static int activity_profile = 0x7f0c0041;
    public static int activity_register = 0x7f0c0042;
    public static int activity_register_restaurant = 0x7f0c0043;
    public static int activity_seguimiento_pedidos = 0x7f0c0044;
    public static int activity_solicitudes_contratacion = 0x7f0c0045;
    public static int activity_solicitudes_mesero = 0x7f0c0046;
    public static int activity_turnos_mesero = 0x7f0c0047;

    public static int card_mesa = 0x7f0c0048;
    public static int custom_spinner_item = 0x7f0c004a;

    /**
     * The digit in dialog_2fa sorts before every letter, which is why it is the first dialog_
     * entry, at 0x7f0c005a.
     */
    public static int dialog_2fa = 0x7f0c005a;
    public static int dialog_asignar_mesas = 0x7f0c005b;
    public static int dialog_asignar_turno = 0x7f0c005c;
    public static int dialog_buscar_plato = 0x7f0c005d;
    public static int dialog_categoria = 0x7f0c005e;
    public static int dialog_config_domicilio = 0x7f0c005f;
    public static int dialog_config_notificaciones = 0x7f0c0060;
    public static int dialog_config_porcentajes = 0x7f0c0061;

    public static int dialog_config_propinas = 0x7f0c0062;

    public static int dialog_confirmacion_pedido = 0x7f0c0063;

    public static int dialog_contratar_mesero = 0x7f0c0064;
    public static int dialog_detalle_solicitud_mesero = 0x7f0c0065;
    public static int dialog_detalles_pedido = 0x7f0c0066;
    public static int dialog_direccion_domicilio = 0x7f0c0067;
    public static int dialog_distribuciones_propinas = 0x7f0c0068;
    /**
     * dialog_enviar_mensaje (0x7f0c0069) and dialog_gestion_menus (0x7f0c006a) share their names
     * with R$drawable fields that hold 0x7f0800b8 and 0x7f0800b9.
     */
    public static int dialog_enviar_mensaje = 0x7f0c0069;
    public static int dialog_gestion_menus = 0x7f0c006a;
    public static int dialog_info_empresa = 0x7f0c006b;
    public static int dialog_lista_invitaciones = 0x7f0c006c;
    public static int dialog_mesa = 0x7f0c006d;
    /**
     * dialog_metodos_pago (0x7f0c006e) and dialog_metodos_pago_r (0x7f0c006f) are separate
     * layouts; only the suffix tells them apart.
     */
    public static int dialog_metodos_pago = 0x7f0c006e;
    public static int dialog_metodos_pago_r = 0x7f0c006f;
    public static int dialog_pago_propina = 0x7f0c0070;
    public static int dialog_producto = 0x7f0c0071;
    public static int dialog_producto_gestion = 0x7f0c0072;
    public static int dialog_propina = 0x7f0c0073;
    public static int dialog_propina_voluntaria = 0x7f0c0074;
    public static int dialog_qr = 0x7f0c0075;
    public static int dialog_qr_completo = 0x7f0c0076;
    public static int dialog_ver_menu = 0x7f0c0077;
    public static int dialog_ver_menu_zoom = 0x7f0c0078;
    public static int dialog_verificacion_dos_pasos = 0x7f0c0079;

    public static int item_busqueda_plato = 0x7f0c007c;
    public static int item_carrito = 0x7f0c007d;
    public static int item_categoria = 0x7f0c007e;
    /**
     * item_categoria_gestion is 0x7f0c007f here and 0x7f080100 in R$drawable.
     */
    public static int item_categoria_gestion = 0x7f0c007f;
    public static int item_domiciliario_buscar = 0x7f0c0080;
    public static int item_domiciliario_contratado = 0x7f0c0081;
    public static int item_header_restaurante = 0x7f0c0082;
    public static int item_invitacion = 0x7f0c0083;
    public static int item_mesa = 0x7f0c0084;
    public static int item_mesa_asignada = 0x7f0c0085;
    public static int item_mesa_gestion = 0x7f0c0086;
    public static int item_mesero = 0x7f0c0087;
    public static int item_mesero_buscar = 0x7f0c0088;
    public static int item_mesero_contratado = 0x7f0c0089;
    public static int item_metodo_pago = 0x7f0c008a;
    public static int item_metodo_pago_qr = 0x7f0c008b;
    public static int item_notificacion = 0x7f0c008c;
    public static int item_pedido_domicilio = 0x7f0c008d;
    public static int item_pedido_empleado = 0x7f0c008e;
    public static int item_pedido_restaurante = 0x7f0c008f;
    public static int item_pedido_usuario = 0x7f0c0090;
    public static int item_producto = 0x7f0c0091;
    public static int item_producto_gestion = 0x7f0c0092;
    public static int item_producto_pedido = 0x7f0c0093;
    public static int item_solicitud_contratacion = 0x7f0c0094;
    public static int item_solicitud_mesero = 0x7f0c0095;
    /**
     * item_spinner_dropdown_white and item_spinner_white (0x7f0c0096, 0x7f0c0097) are separate
     * from spinner_dropdown_item_negro and spinner_item_negro at the end of the list.
     */
    public static int item_spinner_dropdown_white = 0x7f0c0096;
    public static int item_spinner_white = 0x7f0c0097;
    public static int item_turno_mesero = 0x7f0c0098;
    /**
     * The jump from item_turno_mesero's 0x7f0c0098 to 0x7f0c00d7 shows that a layout's value
     * cannot be computed from its position in this list.
     */
    public static int spinner_dropdown_item_negro = 0x7f0c00d7;
    public static int spinner_item_negro = 0x7f0c00d8;

    /**
     * The private constructor prevents instances, leaving only the static fields to be used.
     */
    private R$layout() {}
}

/*
 * Maps each id resource name to an integer identifier, one public static int field per id, and
 * every value starts with 0x7f09. The fields are static but not final, so each read happens at run
 * time. No field can be a switch case label, which forces if/else chains when dispatching on these
 * values. Any assignment to a field changes it for every later reader. The fields are declared in
 * case-sensitive code-point name order and their values rise in that same order, from
 * bandaInferior at the low end to viewSeparador at the high end. Many names differ only by case, a
 * letter or a prefix, so references must copy the name exactly.
 */
package com.example.mesafastfood;

public final class R$id {

    /**
     * bandaInferior holds the smallest value in the class, 0x7f09005f, which prints in decimal as
     * 2131296351 (0x7f090000 is 2131296256, plus 95).
     */
    public static int bandaInferior = 0x7f09005f;

    /**
     * The digit suffix is part of the identifier: btnAccion1 is 0x7f09006c and btnAccion2 is
     * 0x7f09006d, each a separate id.
     */
    public static int btnAccion1 = 0x7f09006c;
    public static int btnAccion2 = 0x7f09006d;
    public static int btnAceptar = 0x7f09006e;
    public static int btnActualizar = 0x7f09006f;
    public static int btnActualizarMapa = 0x7f090070;
    public static int btnActualizarUbicacion = 0x7f090071;
    public static int btnAgregarCarrito = 0x7f090072;
    public static int btnAgregarCategoria = 0x7f090073;
    public static int btnAgregarDisponibilidad = 0x7f090074;
    public static int btnAgregarMesa = 0x7f090075;
    public static int btnAgregarProducto = 0x7f090076;
    public static int btnAsignarMesas = 0x7f090077;
    public static int btnAsignarTurnos = 0x7f090078;
    public static int btnAumentar = 0x7f090079;
    /**
     * btnBack (0x7f09007a) and btnBackToLogin (0x7f09007b) are distinct. A shorter name always
     * sorts before any name it prefixes, which is why btnBack comes first.
     */
    public static int btnBack = 0x7f09007a;
    public static int btnBackToLogin = 0x7f09007b;
    public static int btnBuscar = 0x7f09007c;
    public static int btnBuscarPlato = 0x7f09007d;

    public static int btnCambiarEstado = 0x7f09007e;
    public static int btnCancelar = 0x7f09007f;
    /**
     * btnCerrar, btnCerrarMenu and btnCerrarSesion take 0x7f090080, 0x7f090081 and 0x7f090082 in
     * that order. The bare prefix comes first, and the extensions follow in letter order.
     */
    public static int btnCerrar = 0x7f090080;

    public static int btnCerrarMenu = 0x7f090081;
    public static int btnCerrarSesion = 0x7f090082;
    public static int btnClearLogs = 0x7f090083;
    public static int btnCompartir = 0x7f090084;

    public static int btnConfigDomicilios = 0x7f090085;
    public static int btnConfigNotificaciones = 0x7f090086;
    public static int btnConfigPropinas = 0x7f090087;
    public static int btnConfiguracion = 0x7f090088;
    public static int btnConfirmarPago = 0x7f090089;
    public static int btnConfirmarPedido = 0x7f09008a;
    public static int btnContabilidad = 0x7f09008b;
    public static int btnContratados = 0x7f09008c;
    public static int btnContratar = 0x7f09008d;
    public static int btnCopyLogs = 0x7f09008e;
    public static int btnDescargarMenu = 0x7f09008f;
    public static int btnDesvincular = 0x7f090090;
    public static int btnDetalles = 0x7f090091;
    public static int btnDetectarDireccion = 0x7f090092;
    public static int btnDisminuir = 0x7f090093;
    public static int btnEdit = 0x7f090094;
    public static int btnEditMesa = 0x7f090095;
    public static int btnEditProfile = 0x7f090096;
    /**
     * btnEditar (0x7f090097) comes after btnEditProfile (0x7f090096) because uppercase 'P' sorts
     * before lowercase 'a' in code-point order. Any alphabetical search through this list has to
     * treat case the same way.
     */
    public static int btnEditar = 0x7f090097;
    public static int btnEliminar = 0x7f090098;
    public static int btnEnCamino = 0x7f090099;
    public static int btnEntregado = 0x7f09009a;
    public static int btnEnviarPropinas = 0x7f09009b;
    public static int btnEnviarSolicitud = 0x7f09009c;
    public static int btnEstadisticas = 0x7f09009d;
    public static int btnEstado = 0x7f09009e;
    public static int btnEstadoMesa = 0x7f09009f;
    public static int btnExportarExcel = 0x7f0900a0;
    public static int btnFiltrar = 0x7f0900a1;
    public static int btnFiltrarFecha = 0x7f0900a2;
    public static int btnFiltroCiclico = 0x7f0900a3;
    public static int btnFinalizarTurno = 0x7f0900a4;
    public static int btnForgotPassword = 0x7f0900a5;
    public static int btnForzarVerificacion = 0x7f0900a6;
    public static int btnGenerarQRApp = 0x7f0900a7;
    public static int btnGenerarQRMesa = 0x7f0900a8;
    public static int btnGestionarMenu = 0x7f0900a9;
    public static int btnGestionarMesas = 0x7f0900aa;
    public static int btnGuardar = 0x7f0900ab;
    public static int btnGuardarIVA = 0x7f0900ac;
    public static int btnHistorialPedidos = 0x7f0900ad;
    public static int btnHoy = 0x7f0900ae;
    public static int btnIniciarEntrega = 0x7f0900af;
    public static int btnIniciarTurno = 0x7f0900b0;
    public static int btnInvitaciones = 0x7f0900b1;
    public static int btnLlamar = 0x7f0900b2;
    public static int btnLlegando = 0x7f0900b3;
    public static int btnLoginSubmit = 0x7f0900b4;
    public static int btnLogout = 0x7f0900b5;
    public static int btnMapa = 0x7f0900b6;
    public static int btnMenuPrincipal = 0x7f0900b7;
    public static int btnMes = 0x7f0900b8;
    public static int btnMesasAsignadas = 0x7f0900b9;
    public static int btnModosPago = 0x7f0900ba;
    public static int btnNotificaciones = 0x7f0900bb;
    public static int btnPagar = 0x7f0900bc;
    public static int btnPagarWompii = 0x7f0900bd;
    public static int btnPedidosPendientes = 0x7f0900be;
    public static int btnPerfil = 0x7f0900bf;
    public static int btnProbarNotificaciones = 0x7f0900c0;
    public static int btnProfile = 0x7f0900c1;
    public static int btnProgresoTurnos = 0x7f0900c2;
    public static int btnPropinaVoluntaria = 0x7f0900c3;
    public static int btnQR = 0x7f0900c4;
    public static int btnQRMesa = 0x7f0900c5;
    public static int btnRechazar = 0x7f0900c6;
    /**
     * btnReenviarCodigo (0x7f0900c7) and btnResendCode (0x7f0900cd) are separate ids, so the two
     * names cannot stand in for each other.
     */
    public static int btnReenviarCodigo = 0x7f0900c7;
    public static int btnRefresh = 0x7f0900c8;
    public static int btnRefreshPedidos = 0x7f0900c9;
    /**
     * btnRegister, btnRegisterRestaurant and btnRegistrarRestaurante are three separate fields,
     * 0x7f0900ca, 0x7f0900cb and 0x7f0900cc. A one-letter slip between them picks up a different
     * id without any compile error.
     */
    public static int btnRegister = 0x7f0900ca;
    public static int btnRegisterRestaurant = 0x7f0900cb;
    public static int btnRegistrarRestaurante = 0x7f0900cc;
    public static int btnResendCode = 0x7f0900cd;
    public static int btnResetZoom = 0x7f0900ce;
    public static int btnRestaurantesCercanos = 0x7f0900cf;
    public static int btnScanQr = 0x7f0900d0;
    public static int btnSeguirComprando = 0x7f0900d1;
    public static int btnSeleccionar = 0x7f0900d2;
    public static int btnSeleccionarLogo = 0x7f0900d3;
    public static int btnSeleccionarMenuDia = 0x7f0900d4;
    public static int btnSeleccionarMenuEstandar = 0x7f0900d5;
    public static int btnSeleccionarQR = 0x7f0900d6;
    public static int btnSemana = 0x7f0900d7;
    public static int btnSolicitudes = 0x7f0900d8;
    public static int btnSolicitudesTrabajo = 0x7f0900d9;
    public static int btnSubirMenuPDF = 0x7f0900da;
    public static int btnToggleDisponibilidad = 0x7f0900db;
    public static int btnTomarPedidoCliente = 0x7f0900dc;
    public static int btnTurnos = 0x7f0900dd;
    public static int btnUsarUbicacion = 0x7f0900de;
    public static int btnVerCarrito = 0x7f0900df;
    public static int btnVerDetalles = 0x7f0900e0;
    public static int btnVerDistribuciones = 0x7f0900e1;
    public static int btnVerEstadisticas = 0x7f0900e2;
    public static int btnVerEstado = 0x7f0900e3;
    public static int btnVerMenuDia = 0x7f0900e4;
    public static int btnVerMenuEstandar = 0x7f0900e5;
    public static int btnVerPedidos = 0x7f0900e6;
    public static int btnVerRuta = 0x7f0900e7;
    public static int btnVerSolicitudes = 0x7f0900e8;
    public static int btnVerTransiciones = 0x7f0900e9;
    public static int btnVerify = 0x7f0900ea;
    public static int btnViewLogs = 0x7f0900eb;
    public static int btnVolver = 0x7f0900ec;
    public static int btnVolverMenu = 0x7f0900ed;
    /**
     * btnWhatsApp (0x7f0900ee) and btnWhatsapp (0x7f0900ef) differ only in the case of one letter.
     * Java identifiers are case-sensitive, so both fields exist side by side, and uppercase 'A'
     * sorting before lowercase 'a' sets their order.
     */
    public static int btnWhatsApp = 0x7f0900ee;
    public static int btnWhatsapp = 0x7f0900ef;
    public static int btnZoomIn = 0x7f0900f0;
    public static int btnZoomOut = 0x7f0900f1;

    /**
     * The card fields run without gaps from cardBackground at 0x7f0900f6 to cardView at
     * 0x7f0900fd.
     */
    public static int cardBackground = 0x7f0900f6;
    public static int cardEstado = 0x7f0900f7;
    public static int cardPago = 0x7f0900f8;
    public static int cardPedido = 0x7f0900f9;
    public static int cardProducto = 0x7f0900fa;
    public static int cardResumen = 0x7f0900fb;
    public static int cardSolicitud = 0x7f0900fc;
    public static int cardView = 0x7f0900fd;

    /**
     * The check fields take consecutive values from checkBancolombia at 0x7f090107 to checkViernes
     * at 0x7f090114, with no gaps.
     */
    public static int checkBancolombia = 0x7f090107;
    public static int checkBreve = 0x7f090108;
    public static int checkDaviplata = 0x7f090109;
    public static int checkDistribucionAutomatica = 0x7f09010a;
    /**
     * The weekday-named fields run in alphabetical order, not calendar order: checkDomingo
     * 0x7f09010b, checkJueves 0x7f09010c, checkLunes 0x7f09010d, and so on. A day's position in
     * the week cannot be computed from these values.
     */
    public static int checkDomingo = 0x7f09010b;
    public static int checkJueves = 0x7f09010c;
    public static int checkLunes = 0x7f09010d;
    public static int checkMartes = 0x7f09010e;
    public static int checkMiercoles = 0x7f09010f;
    public static int checkNequi = 0x7f090110;
    public static int checkRecordarme = 0x7f090111;
    public static int checkSabado = 0x7f090112;
    public static int checkTransfiya = 0x7f090113;
    public static int checkViernes = 0x7f090114;

    public static int containerProgreso = 0x7f090123;

    public static int datePickerTurno = 0x7f090131;

    public static int editApellidosMesero = 0x7f090154;
    public static int editBancolombia = 0x7f090155;
    public static int editBarrio = 0x7f090156;
    public static int editBirthDate = 0x7f090157;
    public static int editBreve = 0x7f090158;
    public static int editBuscarPlato = 0x7f090159;
    public static int editCapacidad = 0x7f09015a;
    public static int editCiudad = 0x7f09015b;
    /**
     * The digit '2' sorts before every letter, so editCodigo2FA (0x7f09015c) sits just before
     * editCodigoVerificacion (0x7f09015d).
     */
    public static int editCodigo2FA = 0x7f09015c;
    public static int editCodigoVerificacion = 0x7f09015d;

    public static int editConfirmPassword = 0x7f09015e;
    public static int editCostoDomicilio = 0x7f09015f;
    public static int editDaviplata = 0x7f090160;
    public static int editDepartamento = 0x7f090161;
    public static int editDescripcion = 0x7f090162;
    public static int editDireccion = 0x7f090163;
    public static int editEmail = 0x7f090164;
    public static int editEmailMesero = 0x7f090165;
    public static int editFechaFin = 0x7f090166;
    public static int editFechaInicio = 0x7f090167;
    public static int editFullName = 0x7f090168;
    public static int editHoraApertura = 0x7f090169;
    public static int editHoraCierre = 0x7f09016a;
    public static int editIdentification = 0x7f09016b;
    public static int editIngredientes = 0x7f09016c;
    public static int editInstrucciones = 0x7f09016d;
    public static int editLoginEmail = 0x7f09016e;
    public static int editLoginPassword = 0x7f09016f;
    public static int editMensaje = 0x7f090170;
    public static int editMontoPago = 0x7f090171;
    public static int editNequi = 0x7f090172;
    public static int editNombre = 0x7f090173;
    public static int editNombreRestaurante = 0x7f090174;
    public static int editNombresMesero = 0x7f090175;
    /**
     * editNotasPedido (0x7f090176) and editNotes (0x7f090177) are different fields, ordered by 'a'
     * before 'e'.
     */
    public static int editNotasPedido = 0x7f090176;
    public static int editNotes = 0x7f090177;
    public static int editNumeroMesa = 0x7f090178;
    public static int editPais = 0x7f090179;
    public static int editPassword = 0x7f09017a;
    public static int editPhone = 0x7f09017b;
    public static int editPorcentajeApp = 0x7f09017c;
    public static int editPorcentajePropina = 0x7f09017d;
    public static int editPorcentajeRestaurante = 0x7f09017e;
    public static int editPrecio = 0x7f09017f;
    public static int editPropina = 0x7f090180;
    public static int editTelefono = 0x7f090181;
    public static int editTiempoConfirmacion = 0x7f090182;

    public static int editTransfiya = 0x7f090183;
    public static int editUbicacion = 0x7f090184;
    public static int editVerificationCode = 0x7f090185;

    /**
     * emptyState, textEmpty (0x7f09031f) and textEmptyState (0x7f090322) are three independent ids
     * with similar names; emptyState itself is 0x7f09018a.
     */
    public static int emptyState = 0x7f09018a;

    public static int gridLayout = 0x7f0901aa;

    public static int imageIcono = 0x7f0901bf;
    /**
     * imageLogo (0x7f0901c0), imageLogoRestaurante (0x7f0901c1) and the later imgLogo (0x7f0901c7)
     * are separate ids.
     */
    public static int imageLogo = 0x7f0901c0;
    public static int imageLogoRestaurante = 0x7f0901c1;
    public static int imageMenu = 0x7f0901c2;
    public static int imageMenuDia = 0x7f0901c3;
    public static int imageMenuEstandar = 0x7f0901c4;
    public static int imageMenuZoom = 0x7f0901c5;
    public static int imageQR = 0x7f0901c6;
    public static int imgLogo = 0x7f0901c7;

    /**
     * layoutBotones and layoutBotonesDinamicos (0x7f0901d4 and 0x7f0901d5) are separate from
     * linearLayoutBotones and linearLayoutBotonesDinamicos (0x7f0901e4 and 0x7f0901e5).
     */
    public static int layoutBotones = 0x7f0901d4;
    public static int layoutBotonesDinamicos = 0x7f0901d5;
    public static int layoutBuscar = 0x7f0901d6;
    public static int layoutContratados = 0x7f0901d7;
    public static int layoutDomicilio = 0x7f0901d8;
    public static int layoutMetodosPago = 0x7f0901d9;
    public static int layoutModos = 0x7f0901da;
    public static int layoutNoProductos = 0x7f0901db;

    public static int layoutPago = 0x7f0901dc;
    public static int linearLayoutBotones = 0x7f0901e4;
    public static int linearLayoutBotonesDinamicos = 0x7f0901e5;
    public static int listHistorial = 0x7f0901e6;

    public static int listPedidos = 0x7f0901e8;
    public static int listRestaurantes = 0x7f0901e9;
    public static int listViewDetalles = 0x7f0901ea;
    public static int listViewMesas = 0x7f0901eb;
    public static int listViewPedidos = 0x7f0901ec;
    public static int listViewProductos = 0x7f0901ed;
    /**
     * main, mainContainer and main_layout take 0x7f0901f0, 0x7f0901f1 and 0x7f0901f2.
     * mainContainer precedes main_layout because 'C' sorts before '_'.
     */
    public static int main = 0x7f0901f0;
    public static int mainContainer = 0x7f0901f1;
    public static int main_layout = 0x7f0901f2;
    public static int mapView = 0x7f0901f3;

    public static int messageMetodosPago = 0x7f09020e;

    public static int numberOrden = 0x7f090244;
    public static int numberPicker = 0x7f090245;

    /**
     * progressBar and its five longer variants are six separate ids from 0x7f09026c to 0x7f090271.
     * Each variant name has to be referenced in full.
     */
    public static int progressBar = 0x7f09026c;
    public static int progressBarConfirmacion = 0x7f09026d;
    public static int progressBarHorizontal = 0x7f09026e;
    public static int progressBarPedidos = 0x7f09026f;
    public static int progressBarProductos = 0x7f090270;
    public static int progressTope = 0x7f090271;

    public static int radioGratuito = 0x7f090275;
    public static int radioGroupModoPago = 0x7f090276;
    public static int radioOro = 0x7f090277;
    public static int radioPremium = 0x7f090278;
    public static int radioProcesado = 0x7f090279;

    public static int recyclerBuscar = 0x7f09027c;
    public static int recyclerCarrito = 0x7f09027d;
    public static int recyclerCategorias = 0x7f09027e;
    public static int recyclerContratados = 0x7f09027f;
    /**
     * recyclerMesas (0x7f090280) and recyclerViewMesas (0x7f090287) are different ids. The same
     * split holds for recyclerPedidos and recyclerViewPedidos, and for recyclerSolicitudes and
     * recyclerViewSolicitudes.
     */
    public static int recyclerMesas = 0x7f090280;
    public static int recyclerNotificaciones = 0x7f090281;
    public static int recyclerPedidos = 0x7f090282;
    public static int recyclerProductos = 0x7f090283;
    public static int recyclerResultados = 0x7f090284;
    public static int recyclerSolicitudes = 0x7f090285;
    public static int recyclerViewInvitaciones = 0x7f090286;
    public static int recyclerViewMesas = 0x7f090287;
    public static int recyclerViewMeseros = 0x7f090288;
    public static int recyclerViewPedidos = 0x7f090289;
    public static int recyclerViewSolicitudes = 0x7f09028a;
    public static int recyclerViewTurnos = 0x7f09028b;

    public static int safeBottomBar = 0x7f090295;

    public static int scrollRoot = 0x7f09029f;

    public static int searchView = 0x7f0902a2;

    public static int spinnerCategoria = 0x7f0902c1;
    public static int spinnerFiltro = 0x7f0902c2;
    public static int spinnerLoading = 0x7f0902c3;
    public static int spinnerMetodoPago = 0x7f0902c4;
    public static int spinnerTipo = 0x7f0902c5;
    public static int spinnerTipoMesa = 0x7f0902c6;
    /**
     * spinnerTipoUsuario (0x7f0902c7) and spinnerUserType (0x7f0902c8) are adjacent but distinct
     * values.
     */
    public static int spinnerTipoUsuario = 0x7f0902c7;
    public static int spinnerUserType = 0x7f0902c8;

    /**
     * The switch fields run without gaps from switchDomicilio at 0x7f0902df to switchVibracion at
     * 0x7f0902eb.
     */
    public static int switchDomicilio = 0x7f0902df;
    public static int switchFiltro = 0x7f0902e0;
    public static int switchIVA = 0x7f0902e1;
    public static int switchNotificarEstado = 0x7f0902e2;
    public static int switchNotificarListos = 0x7f0902e3;
    public static int switchNotificarPedidos = 0x7f0902e4;
    public static int switchPagoCompleto = 0x7f0902e5;
    public static int switchPicante = 0x7f0902e6;
    public static int switchSonido = 0x7f0902e7;
    public static int switchTwoFactor = 0x7f0902e8;
    public static int switchVegano = 0x7f0902e9;
    public static int switchVegetariano = 0x7f0902ea;
    public static int switchVibracion = 0x7f0902eb;

    public static int tableDistribuciones = 0x7f0902ed;
    public static int tableLayout = 0x7f0902ee;

    public static int textBancolombia = 0x7f090301;
    /**
     * textBreB (0x7f090302) is a separate field from textBreve (0x7f090303), and uppercase 'B'
     * sorts before lowercase 'v'. Also distinct from both are checkBreve and editBreve.
     */
    public static int textBreB = 0x7f090302;
    public static int textBreve = 0x7f090303;
    public static int textCantidad = 0x7f090304;
    public static int textCapacidad = 0x7f090305;
    public static int textCapacidadMesa = 0x7f090306;
    public static int textCategoria = 0x7f090307;
    public static int textCategoriaDescripcion = 0x7f090308;
    public static int textCategoriaIcono = 0x7f090309;
    public static int textCategoriaNombre = 0x7f09030a;
    public static int textCliente = 0x7f09030b;
    public static int textCodigo = 0x7f09030c;
    public static int textCodigoPedido = 0x7f09030d;
    public static int textContacto = 0x7f09030e;
    public static int textContadorPedidos = 0x7f09030f;
    public static int textContadores = 0x7f090310;
    public static int textCredito = 0x7f090311;
    public static int textDaviplata = 0x7f090312;
    public static int textDescripcion = 0x7f090313;
    public static int textDescripcionPago = 0x7f090314;
    public static int textDetalle = 0x7f090315;
    public static int textDetallePagos = 0x7f090316;
    public static int textDeudaPendiente = 0x7f090317;
    public static int textDiasVencidos = 0x7f090318;
    public static int textDireccion = 0x7f090319;
    public static int textDireccionItem = 0x7f09031a;
    public static int textDireccionRest = 0x7f09031b;
    public static int textDistanciaTiempo = 0x7f09031c;
    public static int textDomicilio = 0x7f09031d;
    public static int textEmail = 0x7f09031e;
    public static int textEmpty = 0x7f09031f;
    public static int textEmptyBuscar = 0x7f090320;
    public static int textEmptyContratados = 0x7f090321;
    public static int textEmptyState = 0x7f090322;

    public static int textEnlaceEmpresa = 0x7f090324;
    public static int textError = 0x7f090325;
    public static int textErrorLogs = 0x7f090326;
    public static int textEstadisticas = 0x7f090327;
    public static int textEstado = 0x7f090328;
    public static int textEstadoActual = 0x7f090329;
    public static int textEstadoAutenticacion = 0x7f09032a;
    public static int textEstadoEntrega = 0x7f09032b;
    public static int textEstadoMesa = 0x7f09032c;
    public static int textEstadoModoPago = 0x7f09032d;
    public static int textEstadoPago = 0x7f09032e;
    public static int textEstadoPagos = 0x7f09032f;
    public static int textEstadoPropinas = 0x7f090330;
    public static int textFecha = 0x7f090331;
    public static int textFechaCorte = 0x7f090332;
    public static int textFechaItem = 0x7f090333;
    public static int textFechaPago = 0x7f090334;
    public static int textHorario = 0x7f090335;
    public static int textImpuestos = 0x7f090336;
    public static int textInfo = 0x7f090337;
    public static int textInfoAdicional = 0x7f090338;
    public static int textInfoDescarga = 0x7f090339;
    public static int textInfoMetodo = 0x7f09033a;
    public static int textInfoPedido = 0x7f09033b;
    public static int textInfoPedidos = 0x7f09033c;
    public static int textInfoPropina = 0x7f09033d;
    public static int textInfoRestaurante = 0x7f09033e;
    public static int textInfoTurnos = 0x7f09033f;
    public static int textInfoWompii = 0x7f090340;
    public static int textIngredients = 0x7f090341;
    public static int textInputLayoutPassword = 0x7f090342;
    public static int textInstrucciones = 0x7f090343;
    public static int textInvitacionesPendientes = 0x7f090344;
    public static int textIva = 0x7f090345;
    public static int textLinkMenuPDF = 0x7f090346;
    public static int textLlamar = 0x7f090347;
    public static int textMensaje = 0x7f090348;
    public static int textMensaje2FA = 0x7f090349;
    public static int textMensajeConfirmacion = 0x7f09034a;
    public static int textMensajeDomicilio = 0x7f09034b;
    public static int textMensajeVerificacion = 0x7f09034c;
    public static int textMesa = 0x7f09034d;
    public static int textMesaInfo = 0x7f09034e;
    public static int textMesas = 0x7f09034f;
    public static int textMesasAsignadas = 0x7f090350;
    public static int textModoPago = 0x7f090351;
    public static int textMontoTotal = 0x7f090352;
    public static int textNequi = 0x7f090353;
    public static int textNoInvitaciones = 0x7f090354;
    public static int textNoPedidos = 0x7f090355;
    public static int textNombre = 0x7f090356;
    public static int textNombreMetodo = 0x7f090357;
    public static int textNombreProducto = 0x7f090358;
    public static int textNombreQR = 0x7f090359;
    public static int textNombreRestaurante = 0x7f09035a;
    public static int textNotas = 0x7f09035b;
    public static int textNumeroMesa = 0x7f09035c;
    public static int textNumeroMetodo = 0x7f09035d;
    public static int textObservaciones = 0x7f09035e;
    public static int textObservacionesProducto = 0x7f09035f;
    public static int textPedidosActivos = 0x7f090360;
    public static int textPedidosPendientes = 0x7f090361;
    public static int textPlato = 0x7f090362;
    public static int textPrecio = 0x7f090363;
    public static int textPrecioTotal = 0x7f090364;
    public static int textPrecioUnitario = 0x7f090365;
    /**
     * These names come in near-duplicate pairs that are all distinct ids: textProductDescripcion
     * and textProductDescription (0x7f090366, 0x7f090367), textProductName and textProductNombre,
     * and textProductPrecio and textProductPrice.
     */
    public static int textProductDescripcion = 0x7f090366;
    public static int textProductDescription = 0x7f090367;
    public static int textProductDisponibilidad = 0x7f090368;
    public static int textProductName = 0x7f090369;
    public static int textProductNombre = 0x7f09036a;
    public static int textProductPrecio = 0x7f09036b;
    public static int textProductPrice = 0x7f09036c;
    /**
     * textProductoNombre (0x7f09036d) follows textProductPrice (0x7f09036c) because uppercase 'P'
     * sorts before lowercase 'o'. The textProducto fields are therefore separate from the
     * textProduct fields above.
     */
    public static int textProductoNombre = 0x7f09036d;
    public static int textProductoPrecio = 0x7f09036e;
    public static int textProductos = 0x7f09036f;
    public static int textProgreso = 0x7f090370;
    public static int textPropietario = 0x7f090371;
    public static int textPropietarioItem = 0x7f090372;
    public static int textPropina = 0x7f090373;
    public static int textPropinaInfo = 0x7f090374;
    public static int textPropinasAcumuladas = 0x7f090375;
    public static int textPropinasHoy = 0x7f090376;
    public static int textPropinasPendientes = 0x7f090377;
    public static int textPropinasVencidas = 0x7f090378;
    public static int textQR = 0x7f090379;
    public static int textQRUrl = 0x7f09037a;
    /**
     * textRestaurantName (0x7f09037b) precedes textRestaurante (0x7f09037c) because 'N' sorts
     * before 'e'.
     */
    public static int textRestaurantName = 0x7f09037b;
    public static int textRestaurante = 0x7f09037c;
    public static int textRestauranteItem = 0x7f09037d;
    public static int textResumen = 0x7f09037e;
    public static int textResumenProductos = 0x7f09037f;
    public static int textSeccion = 0x7f090380;
    public static int textSinNotificaciones = 0x7f090381;
    public static int textSolicitudesPendientes = 0x7f090382;

    public static int textSubtotal = 0x7f090386;
    public static int textSubtotalItem = 0x7f090387;
    public static int textSumaPorcentajes = 0x7f090388;
    public static int textTelefono = 0x7f090389;
    public static int textTelefonoRest = 0x7f09038a;
    public static int textTiempo = 0x7f09038b;
    public static int textTiempoEstimado = 0x7f09038c;
    public static int textTipo = 0x7f09038d;
    public static int textTipoEmpleado = 0x7f09038e;
    public static int textTipoEstablecimiento = 0x7f09038f;
    public static int textTipoMesa = 0x7f090390;
    public static int textTipoPedido = 0x7f090391;
    /**
     * textTitle, textTitulo and the later tvTitle (0x7f0903d2) are three unrelated values;
     * textTitle is 0x7f090392 and textTitulo is 0x7f090393.
     */
    public static int textTitle = 0x7f090392;
    public static int textTitulo = 0x7f090393;
    /**
     * As with the other digit names, textTitulo2FA (0x7f090394) sorts before textTituloMenu
     * (0x7f090395) because '2' precedes every letter.
     */
    public static int textTitulo2FA = 0x7f090394;
    public static int textTituloMenu = 0x7f090395;
    public static int textTituloPago = 0x7f090396;
    public static int textTituloPedido = 0x7f090397;

    public static int textTopeMensual = 0x7f090399;
    public static int textTotal = 0x7f09039a;
    public static int textTotalFinal = 0x7f09039b;
    public static int textTotalGastos = 0x7f09039c;
    public static int textTotalIngresos = 0x7f09039d;
    public static int textTotalPagado = 0x7f09039e;
    public static int textTotalPendiente = 0x7f09039f;
    public static int textTotalPropinas = 0x7f0903a0;
    public static int textTransfiya = 0x7f0903a1;
    public static int textTurno = 0x7f0903a2;
    public static int textTurnoActual = 0x7f0903a3;
    public static int textTwoFactorStatus = 0x7f0903a4;
    public static int textUbicacion = 0x7f0903a5;
    public static int textUbicacionCliente = 0x7f0903a6;
    public static int textUbicacionDomiciliario = 0x7f0903a7;
    public static int textUbicacionMesa = 0x7f0903a8;
    public static int textUserEmail = 0x7f0903a9;
    public static int textUserName = 0x7f0903aa;
    public static int textUserType = 0x7f0903ab;
    public static int textUtilidad = 0x7f0903ac;
    public static int textWelcome = 0x7f0903ad;
    public static int textWelcomeUser = 0x7f0903ae;
    public static int textWhatsApp = 0x7f0903af;

    /**
     * timePickerFin comes before timePickerInicio only because 'F' sorts before 'I'; the values
     * 0x7f0903ba and 0x7f0903bb say nothing about which time is earlier.
     */
    public static int timePickerFin = 0x7f0903ba;
    public static int timePickerInicio = 0x7f0903bb;

    public static int titleMetodosPago = 0x7f0903be;

    public static int tituloDialogo = 0x7f0903c0;

    /**
     * tvMesa (0x7f0903d1) is separate from textMesa (0x7f09034d).
     */
    public static int tvMesa = 0x7f0903d1;
    public static int tvTitle = 0x7f0903d2;
    /**
     * viewSeparador holds the largest value in the class, 0x7f0903da, which prints in decimal as
     * 2131297242.
     */
    public static int viewSeparador = 0x7f0903da;

    /**
     * The private constructor blocks instantiation, so the class acts only as a holder for the
     * static fields.
     */
    private R$id() {}
}

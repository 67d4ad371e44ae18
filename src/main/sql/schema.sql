-- MesaFastFood schema (MariaDB 10.11): every table and column the app's SQL uses.
-- No seed rows, no foreign keys (the code inserts restaurante_id 0 and soft-deletes).
-- Where two statements name one value differently the schema reconciles them:
-- generated columns where one name is only read, a trigger or defaults where both are written.

CREATE TABLE categorias_menu (
  id_categoria INT AUTO_INCREMENT PRIMARY KEY,
  id_restaurante INT NOT NULL,
  nombre VARCHAR(100) NOT NULL,
  descripcion TEXT,
  orden INT DEFAULT 0,
  estado VARCHAR(20) DEFAULT 'activo',
  creado_en DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE codigos_verificacion (
  id_codigo INT AUTO_INCREMENT PRIMARY KEY,
  email VARCHAR(150) NOT NULL,
  codigo VARCHAR(10) NOT NULL,
  tipo VARCHAR(20) NOT NULL,
  expiracion DATETIME NOT NULL,
  utilizado TINYINT(1) DEFAULT 0,
  fecha_creacion DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE comisiones_app (
  restaurante_id INT,
  monto_comision DECIMAL(12,2),
  fecha_comision DATETIME
);

CREATE TABLE config_distribucion_propinas (
  tipo_servicio VARCHAR(30) NOT NULL,
  porcentaje_mesero DECIMAL(5,2) DEFAULT 0.00,
  porcentaje_app DECIMAL(5,2) DEFAULT 0.00,
  porcentaje_restaurante DECIMAL(5,2) DEFAULT 0.00,
  activo TINYINT(1) DEFAULT 1
);

CREATE TABLE config_propina_minima (
  id_config INT AUTO_INCREMENT PRIMARY KEY,
  propina_minima DECIMAL(12,2) DEFAULT 0.00,
  tipo_pedido VARCHAR(20),
  descripcion VARCHAR(255),
  activo TINYINT(1) DEFAULT 1
);

-- ConfiguracionManager inserts only restaurante_id and relies on these defaults.
CREATE TABLE configuracion_restaurante (
  id_config INT AUTO_INCREMENT PRIMARY KEY,
  restaurante_id INT NOT NULL UNIQUE,
  notificar_nuevos_pedidos TINYINT(1) DEFAULT 1,
  notificar_cambios_estado TINYINT(1) DEFAULT 1,
  notificar_pedidos_listos TINYINT(1) DEFAULT 1,
  tiempo_espera_confirmacion INT DEFAULT 10
);

CREATE TABLE contabilidad_domicilios (
  pedido_id INT,
  restaurante_id INT,
  costo_domicilio DECIMAL(12,2),
  fecha_registro DATETIME
);

-- One INSERT writes fecha_registro, the other fecha_venta: each defaults to the time of the row.
CREATE TABLE contabilidad_ventas (
  pedido_id INT,
  restaurante_id INT,
  total DECIMAL(12,2),
  subtotal DECIMAL(12,2),
  impuestos DECIMAL(12,2),
  propina DECIMAL(12,2),
  tipo_pedido VARCHAR(20),
  fecha_venta DATETIME DEFAULT CURRENT_TIMESTAMP,
  estado VARCHAR(20),
  fecha_registro DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE cuadre_domicilios (
  pedido_id INT,
  usuario_id INT,
  restaurante_id INT,
  tipo_servicio VARCHAR(30),
  propina_generada DECIMAL(12,2),
  fecha DATE
);

CREATE TABLE detalles_pedido (
  id_detalle INT AUTO_INCREMENT PRIMARY KEY,
  pedido_id INT NOT NULL,
  producto_id INT NOT NULL,
  cantidad INT DEFAULT 1,
  precio_unitario DECIMAL(12,2) DEFAULT 0.00,
  subtotal DECIMAL(12,2) DEFAULT 0.00,
  notas TEXT,
  creado_en DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE distribuciones_propina (
  id_distribucion INT AUTO_INCREMENT PRIMARY KEY,
  pedido_id INT,
  restaurante_id INT,
  usuario_id INT,
  tipo_propina VARCHAR(20),
  propina_monto DECIMAL(12,2),
  monto_total DECIMAL(12,2),
  monto_app DECIMAL(12,2),
  monto_restaurante DECIMAL(12,2),
  monto_mesero DECIMAL(12,2),
  porcentaje_app DECIMAL(5,2),
  porcentaje_restaurante DECIMAL(5,2),
  porcentaje_mesero DECIMAL(5,2),
  tipo_servicio VARCHAR(30),
  fecha_distribucion DATETIME DEFAULT CURRENT_TIMESTAMP
);

-- CarritoActivity.7.kt writes the tip as propina_monto; readers read monto_total.
CREATE TRIGGER distribuciones_propina_nombres BEFORE INSERT ON distribuciones_propina FOR EACH ROW
  SET NEW.monto_total = COALESCE(NEW.monto_total, NEW.propina_monto);

CREATE TABLE gastos (
  restaurante_id INT NOT NULL,
  monto DECIMAL(12,2) DEFAULT 0.00,
  fecha DATETIME
);

CREATE TABLE historial_alertas (
  pedido_id INT,
  usuario_id INT,
  tipo_alerta VARCHAR(50),
  accion VARCHAR(50),
  fecha DATETIME
);

CREATE TABLE log_pagos_propinas (
  id_restaurante INT,
  monto DECIMAL(12,2),
  fecha_pago DATE,
  propinas_actualizadas INT,
  admin_id INT
);

CREATE TABLE logs_cambios_forzados (
  id_restaurante INT,
  plan_original VARCHAR(30),
  motivo VARCHAR(255),
  dias_expirados INT,
  creado_en DATETIME
);

CREATE TABLE logs_reset_turnos (
  restaurante_id INT,
  fecha_reset DATE,
  created_at DATETIME
);

CREATE TABLE logs_transiciones_modo (
  restaurante_id INT,
  modo_anterior VARCHAR(30),
  modo_nuevo VARCHAR(30),
  motivo VARCHAR(255),
  fecha_transicion DATETIME
);

-- numero is only read (CarritoActivity.4.kt); every writer uses numero_mesa.
CREATE TABLE mesas (
  id_mesa INT AUTO_INCREMENT PRIMARY KEY,
  codigo_qr VARCHAR(100) UNIQUE,
  tipo_mesa VARCHAR(20) DEFAULT 'privada',
  restaurante_id INT NOT NULL,
  pais VARCHAR(100),
  ciudad VARCHAR(100),
  barrio VARCHAR(100),
  numero_mesa INT DEFAULT 0,
  numero INT AS (numero_mesa) VIRTUAL,
  capacidad INT,
  estado VARCHAR(20) DEFAULT 'disponible',
  direccion VARCHAR(255),
  ubicacion VARCHAR(255),
  latitud DECIMAL(10,7),
  longitud DECIMAL(10,7),
  creado_en DATETIME DEFAULT CURRENT_TIMESTAMP,
  usuario_propietario_id INT
);

CREATE TABLE mesas_asignadas (
  id_mesa INT NOT NULL,
  mesero_id INT NOT NULL,
  restaurante_id INT,
  activo TINYINT(1) DEFAULT 1,
  fecha_asignacion DATETIME DEFAULT CURRENT_TIMESTAMP
);

-- NotificacionManager writes creada_en, NotificationDBManager writes and reads creado_en:
-- both default to the time of the row.
CREATE TABLE notificaciones (
  id_notificacion INT AUTO_INCREMENT PRIMARY KEY,
  usuario_id INT,
  titulo VARCHAR(200),
  mensaje TEXT,
  tipo VARCHAR(50),
  pedido_id INT,
  leida TINYINT(1) DEFAULT 0,
  creado_en DATETIME DEFAULT CURRENT_TIMESTAMP,
  creada_en DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE pagos_directos_restaurante (
  restaurante_id INT,
  pedido_id INT,
  monto_total DECIMAL(12,2),
  modo_pago VARCHAR(30),
  fecha_pago DATETIME
);

CREATE TABLE pagos_netos_restaurante (
  restaurante_id INT,
  pedido_id INT,
  total_pedido DECIMAL(12,2),
  monto_neto DECIMAL(12,2),
  fecha_pago DATETIME
);

CREATE TABLE pagos_planes (
  id_pago INT AUTO_INCREMENT PRIMARY KEY,
  id_restaurante INT NOT NULL,
  tipo_pago VARCHAR(30),
  plan VARCHAR(20),
  monto DECIMAL(12,2),
  referencia_pago VARCHAR(100),
  metodo_pago VARCHAR(50),
  fecha_solicitud DATETIME DEFAULT CURRENT_TIMESTAMP,
  pagado TINYINT(1) DEFAULT 0,
  fecha_pago DATETIME
);

CREATE TABLE pagos_propinas (
  restaurante_id INT,
  referencia_pago VARCHAR(100),
  monto_total DECIMAL(12,2),
  monto_app DECIMAL(12,2),
  monto_restaurante DECIMAL(12,2),
  plan_aplicado VARCHAR(30),
  porcentaje_app DECIMAL(5,2),
  porcentaje_restaurante DECIMAL(5,2),
  descuento_aplicado DECIMAL(12,2),
  datos_pago_json TEXT,
  estado VARCHAR(20),
  fecha_pago DATETIME
);

CREATE TABLE pedidos (
  id_pedido INT AUTO_INCREMENT PRIMARY KEY,
  codigo_pedido VARCHAR(50),
  mesa_id INT,
  usuario_id INT,
  email_usuario VARCHAR(150),
  token_notificacion VARCHAR(255),
  restaurante_id INT NOT NULL DEFAULT 0,
  fecha DATETIME,
  estado VARCHAR(30) DEFAULT 'pendiente',
  total DECIMAL(12,2) DEFAULT 0.00,
  tipo_pedido VARCHAR(20) DEFAULT 'mesa',
  subtotal DECIMAL(12,2) DEFAULT 0.00,
  impuestos DECIMAL(12,2) DEFAULT 0.00,
  notas TEXT,
  creado_en DATETIME DEFAULT CURRENT_TIMESTAMP,
  actualizado_en DATETIME,
  tiempo_estimado INT,
  turno INT,
  hora_llegada TIME,
  estado_pago VARCHAR(30) DEFAULT 'pendiente',
  propina DECIMAL(12,2) DEFAULT 0.00,
  direccion_domicilio VARCHAR(255),
  instrucciones_domicilio TEXT,
  latitud_domicilio DECIMAL(10,7),
  longitud_domicilio DECIMAL(10,7),
  id_domiciliario_asignado INT,
  estado_domiciliario VARCHAR(30),
  motivo_cancelacion VARCHAR(255),
  fecha_pago DATETIME,
  referencia_pago VARCHAR(100),
  metodo_pago VARCHAR(50),
  notificado_urgente TINYINT(1) DEFAULT 0,
  notificado_listo TINYINT(1) DEFAULT 0,
  notificado_proceso TINYINT(1) DEFAULT 0,
  notificado_entregado TINYINT(1) DEFAULT 0,
  cliente VARCHAR(150),
  mesa_numero INT,
  numero_comensales INT,
  tipo_servicio VARCHAR(30),
  total_final DECIMAL(12,2),
  propina_monto DECIMAL(12,2),
  costo_domicilio DECIMAL(12,2),
  tiempo_preparacion_minutos INT,
  hora TIME,
  direccion_entrega VARCHAR(255),
  instrucciones_entrega TEXT,
  ubicacion_lat DECIMAL(10,7),
  ubicacion_lon DECIMAL(10,7),
  -- a turn number is taken once a restaurant a day: of two orders placed at once that read the
  -- same highest turn, the second is refused ("Error creando el pedido. Intenta nuevamente.") and,
  -- confirmed again, takes the next turn, instead of both holding one number
  dia_turno DATE AS (DATE(fecha)) VIRTUAL,
  UNIQUE KEY turno_del_dia (restaurante_id, dia_turno, turno)
);

-- CarritoActivity.7.kt inserts orders under other names than every reader uses: copy them over.
CREATE TRIGGER pedidos_nombres BEFORE INSERT ON pedidos FOR EACH ROW
  SET NEW.email_usuario = COALESCE(NEW.email_usuario, NEW.cliente),
      NEW.mesa_id = COALESCE(NEW.mesa_id, NEW.mesa_numero),
      NEW.propina = COALESCE(NEW.propina_monto, NEW.propina),
      NEW.direccion_domicilio = COALESCE(NEW.direccion_domicilio, NEW.direccion_entrega),
      NEW.instrucciones_domicilio = COALESCE(NEW.instrucciones_domicilio, NEW.instrucciones_entrega),
      NEW.latitud_domicilio = COALESCE(NEW.latitud_domicilio, NEW.ubicacion_lat),
      NEW.longitud_domicilio = COALESCE(NEW.longitud_domicilio, NEW.ubicacion_lon),
      NEW.tiempo_estimado = COALESCE(NEW.tiempo_estimado, NEW.tiempo_preparacion_minutos),
      NEW.hora_llegada = COALESCE(NEW.hora_llegada, NEW.hora);

CREATE TABLE pedidos_propina (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_pedido INT NOT NULL,
  id_usuario INT,
  id_restaurante INT NOT NULL,
  fecha DATE,
  fecha_pago DATE,
  pagado TINYINT(1) DEFAULT 0,
  monto DECIMAL(12,2) DEFAULT 0.00,
  monto_pagado DECIMAL(12,2) DEFAULT 0.00,
  created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
  actualizado_en DATETIME,
  plan_aplicado VARCHAR(30),
  referencia_pago VARCHAR(100),
  metodo_pago VARCHAR(50)
);

CREATE TABLE productos (
  id_producto INT AUTO_INCREMENT PRIMARY KEY,
  id_restaurante INT NOT NULL,
  id_categoria INT,
  nombre VARCHAR(150) NOT NULL,
  descripcion TEXT,
  precio DECIMAL(12,2) DEFAULT 0.00,
  precio_promocion DECIMAL(12,2),
  imagen_url VARCHAR(500),
  ingredientes TEXT,
  alergenos TEXT,
  tiempo_preparacion INT,
  es_vegetariano TINYINT(1) DEFAULT 0,
  es_vegano TINYINT(1) DEFAULT 0,
  es_picante TINYINT(1) DEFAULT 0,
  disponibilidad VARCHAR(20) DEFAULT 'disponible',
  orden INT DEFAULT 0,
  estado VARCHAR(20) DEFAULT 'activo',
  creado_en DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE propinas_transacciones (
  pedido_id INT,
  usuario_id INT,
  restaurante_id INT,
  mesero_id INT,
  numero_comensales INT,
  propina_total DECIMAL(12,2),
  tipo_servicio VARCHAR(30),
  procesado_distribucion TINYINT(1) DEFAULT 0
);

CREATE TABLE reconocimientos_pedido (
  pedido_id INT,
  tipo_reconocimiento VARCHAR(50),
  reconocido_en DATETIME
);

CREATE TABLE restaurante_domiciliarios (
  id INT AUTO_INCREMENT PRIMARY KEY,
  restaurante_id INT NOT NULL,
  domiciliario_id INT NOT NULL,
  estado VARCHAR(20) DEFAULT 'pendiente',
  fecha_contratacion DATETIME,
  fecha_actualizacion DATETIME
);

CREATE TABLE restaurante_meseros (
  id_relacion INT AUTO_INCREMENT PRIMARY KEY,
  restaurante_id INT NOT NULL,
  mesero_id INT NOT NULL,
  estado VARCHAR(20) DEFAULT 'pendiente',
  fecha_solicitud DATETIME DEFAULT CURRENT_TIMESTAMP,
  fecha_aceptacion DATETIME,
  updated_at DATETIME
);

-- The only INSERT (RestauranteManager.kt) writes hora_apertura/hora_cierre/tipo and the fee is
-- written as costo_domicilio; horario_apertura/horario_cierre/tipo_establecimiento/costo_envio
-- are only read, so they are generated from the written columns.
CREATE TABLE restaurantes (
  id_restaurante INT AUTO_INCREMENT PRIMARY KEY,
  nombre VARCHAR(150),
  descripcion TEXT,
  direccion VARCHAR(255),
  ciudad VARCHAR(100),
  barrio VARCHAR(100),
  pais VARCHAR(100),
  telefono VARCHAR(30),
  email VARCHAR(150),
  email_contacto VARCHAR(150),
  latitud DECIMAL(10,7),
  longitud DECIMAL(10,7),
  id_propietario INT,
  usuario_id INT,
  tipo VARCHAR(50),
  tipo_establecimiento VARCHAR(50) AS (tipo) VIRTUAL,
  estado VARCHAR(20) DEFAULT 'activo',
  hora_apertura TIME,
  hora_cierre TIME,
  horario_apertura TIME AS (hora_apertura) VIRTUAL,
  horario_cierre TIME AS (hora_cierre) VIRTUAL,
  dias_abierto VARCHAR(100),
  logo_url VARCHAR(500),
  banner_url VARCHAR(500),
  tiempo_preparacion_promedio INT,
  radio_entrega INT,
  habilitar_domicilio TINYINT(1) DEFAULT 0,
  costo_domicilio DECIMAL(12,2) DEFAULT 0.00,
  costo_envio DECIMAL(12,2) AS (costo_domicilio) VIRTUAL,
  modo_pago VARCHAR(30) DEFAULT 'gratuito',
  estado_original VARCHAR(30),
  activacion_iva TINYINT(1) DEFAULT 0,
  metodos_pago TEXT,
  qr_metodos_pago LONGTEXT,
  menu_dia_base64 LONGTEXT,
  menu_estandar_base64 LONGTEXT,
  logo_base64 LONGTEXT,
  menu_pdf_url VARCHAR(500),
  wompi_account_id VARCHAR(100),
  estado_pagos VARCHAR(20) DEFAULT 'al_dia',
  saldo_deudor DECIMAL(12,2) DEFAULT 0.00,
  total_propinas_generadas DECIMAL(12,2) DEFAULT 0.00,
  total_propinas_pagadas DECIMAL(12,2) DEFAULT 0.00,
  fecha_ultimo_ajuste DATE,
  fecha_ultima_propina DATE,
  fecha_ultima_mensualidad DATE,
  minimo_propina_diaria DECIMAL(12,2),
  costo_plan_premium DECIMAL(12,2),
  costo_plan_oro DECIMAL(12,2),
  porcentaje_compartido_app DECIMAL(5,2),
  porcentaje_compartido_restaurante DECIMAL(5,2),
  porcentaje_app_gratuito DECIMAL(5,2),
  porcentaje_restaurante_gratuito DECIMAL(5,2),
  porcentaje_app_premium DECIMAL(5,2),
  porcentaje_restaurante_premium DECIMAL(5,2),
  porcentaje_app_oro DECIMAL(5,2),
  porcentaje_restaurante_oro DECIMAL(5,2),
  porcentaje_app_procesado DECIMAL(5,2),
  porcentaje_restaurante_procesado DECIMAL(5,2),
  creado_en DATETIME DEFAULT CURRENT_TIMESTAMP,
  actualizado_en DATETIME
);

CREATE TABLE seguimiento_pedidos (
  pedido_id INT,
  domiciliario_id INT,
  estado_anterior VARCHAR(30),
  estado_actual VARCHAR(30),
  latitud DECIMAL(10,7),
  longitud DECIMAL(10,7),
  observaciones TEXT,
  fecha_actualizacion DATETIME
);

CREATE TABLE turnos_meseros (
  id_turno INT AUTO_INCREMENT PRIMARY KEY,
  restaurante_id INT NOT NULL,
  mesero_id INT NOT NULL,
  fecha_turno DATE NOT NULL,
  hora_inicio TIME,
  hora_fin TIME,
  tipo_turno VARCHAR(30) DEFAULT 'regular',
  estado VARCHAR(20) DEFAULT 'programado',
  seccion_asignada VARCHAR(50)
);

-- Both writers use INSERT ... ON DUPLICATE KEY UPDATE.
CREATE TABLE ubicaciones_domiciliarios (
  domiciliario_id INT NOT NULL,
  pedido_id INT NOT NULL,
  latitud DECIMAL(10,7),
  longitud DECIMAL(10,7),
  fecha_actualizacion DATETIME,
  PRIMARY KEY (domiciliario_id, pedido_id)
);

CREATE TABLE usuarios (
  id_usuario INT AUTO_INCREMENT PRIMARY KEY,
  nombres_apellidos VARCHAR(150),
  email VARCHAR(150) NOT NULL UNIQUE,
  contrasena_hash VARCHAR(255),
  telefono VARCHAR(30),
  fecha_nacimiento DATE,
  tipo_usuario VARCHAR(30) DEFAULT 'cliente',
  estado VARCHAR(20) DEFAULT 'pendiente',
  codigo_verificacion VARCHAR(10),
  codigo_expiracion DATETIME,
  two_factor_enabled TINYINT(1) DEFAULT 0,
  numero_identificacion VARCHAR(30),
  direccion VARCHAR(255),
  barrio VARCHAR(100),
  ciudad VARCHAR(100),
  departamento VARCHAR(100),
  pais VARCHAR(100),
  latitud DECIMAL(10,7),
  longitud DECIMAL(10,7),
  email_verificado TINYINT(1) DEFAULT 0,
  es_propietario_restaurante TINYINT(1) DEFAULT 0,
  restaurante_id INT,
  transacciones_permitidas INT,
  fecha_creacion DATETIME DEFAULT CURRENT_TIMESTAMP,
  fecha_actualizacion DATETIME
);

package com.example.mesafastfood

// Los meseros activos que carga GestionMeserosCompletaActivity son los mismos Mesero que muestra su lista
typealias MeseroInfo = Mesero

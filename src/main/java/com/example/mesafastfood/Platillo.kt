package com.example.mesafastfood

// Un platillo del menú es un producto del restaurante
typealias Platillo = Producto

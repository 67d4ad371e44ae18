package com.example.mesafastfood

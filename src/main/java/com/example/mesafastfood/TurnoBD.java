package com.example.mesafastfood;

/**
 * Has no members, so it can only be used through a subclass.
 */
public abstract class TurnoBD {
}

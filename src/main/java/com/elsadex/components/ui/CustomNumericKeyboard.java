package com.elsadex.components.ui;

/** Numeric keyboard of the pairing screen; the screen itself uses the KeyboardView of its layout. */
public class CustomNumericKeyboard {
}

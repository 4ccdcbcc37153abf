package com.nokia.mid.ui;

/**
 * Nokia's extended drawing; the game keeps the reference and calls none of it.
 */
public interface DirectGraphics {
}

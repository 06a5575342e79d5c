/*
 * Lists the main screen's four note tiles, TILE1 through TILE4, in order.
 */
package com.jo.jopad;

/**
 * The four note tiles. A tile's number in the notes table is its ordinal plus 1.
 */
public enum Tile {
    TILE1, TILE2, TILE3, TILE4
}

/*
 * Three states: gone, left side visible, right side visible.
 */
package com.zaltezo.murisimobile;

enum VisibilityMode {
    GONE,
    LEFT_VISIBLE,
    RIGHT_VISIBLE
}

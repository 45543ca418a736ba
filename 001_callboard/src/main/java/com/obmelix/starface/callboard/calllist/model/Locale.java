/*
 * Fixed set of three language constants: DE, EN and FR.
 */
package com.obmelix.starface.callboard.calllist.model;

public enum Locale {

    DE, EN, FR;

}

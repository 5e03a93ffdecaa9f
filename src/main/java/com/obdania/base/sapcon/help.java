/*
 * Declares an empty public class with no fields or methods.
 */
package com.obdania.base.sapcon;

public class help {}

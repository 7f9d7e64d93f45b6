/*
 * Declares an empty class with no fields or methods.
 */
package com.k1.store.utils;

public class SettingConst {
}

/*
 * Marker annotation with no members, so it keeps the default class retention.
 */
package com.example.talsazo;

public @interface NonNull {
}

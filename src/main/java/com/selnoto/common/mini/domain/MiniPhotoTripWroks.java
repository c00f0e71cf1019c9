/*
 * Declares an empty class with no fields or methods.
 */
package com.selnoto.common.mini.domain;

public class MiniPhotoTripWroks {
}

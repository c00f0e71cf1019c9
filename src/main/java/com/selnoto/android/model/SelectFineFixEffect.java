/*
 * Empty abstract Serializable base type for fine-fix effect selections; it adds no fields or
 * methods.
 */
package com.selnoto.android.model;

import java.io.Serializable;

public abstract class SelectFineFixEffect implements Serializable{
}

/*
 * Abstract base that requires every product subtype to expose an int id and a title.
 */
package com.selnoto.common.mini.domain;

public abstract class MiniProduct {
    public abstract int getId();

    public abstract String getTitle();
}

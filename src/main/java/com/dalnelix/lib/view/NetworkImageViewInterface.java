/*
 * Contract for a view that displays an image from a path string.
 */
package com.dalnelix.lib.view;

public interface NetworkImageViewInterface {
    void displayImage(final String imagePath);
}

/*
 * Declares no methods, so implementing it requires nothing of a class.
 */
package com.dalnelix.lib.view;

public interface AvatarImageViewInterface {
}

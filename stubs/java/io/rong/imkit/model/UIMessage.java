/*
 * Stand-in for the Rong IM kit's displayed message (io.rong.imkit.model.UIMessage): the row a
 * provider is asked to draw; the app reads nothing from it.
 */
package io.rong.imkit.model;

public class UIMessage {
}

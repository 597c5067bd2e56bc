/*
 * Stand-in for the Rong IM SDK's conversation model (io.rong.imlib.model.Conversation): only the
 * conversation types the app opens.
 */
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        APP_PUBLIC_SERVICE, CUSTOMER_SERVICE
    }
}

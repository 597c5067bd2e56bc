/*
 * Stand-in for the Rong IM SDK's message base class (io.rong.imlib.model.MessageContent): a
 * Parcelable whose encode() gives the bytes that are sent.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public abstract byte[] encode();
}

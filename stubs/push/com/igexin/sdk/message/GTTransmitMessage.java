/*
 * Stand-in for the GeTui push SDK's pass-through message: the payload bytes it carries.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private byte[] payload;

    /**
     * Never set in this stub, so null; the SDK gives the received bytes.
     */
    public byte[] getPayload() {
        return payload;
    }
}

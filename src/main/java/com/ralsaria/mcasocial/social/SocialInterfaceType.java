/*
 * Integer ids for the client interface styles, with a clamp for untrusted values.
 */
package com.ralsaria.mcasocial.social;

/** Client interface identifiers used by social features. */
public final class SocialInterfaceType {
    public static final int PHONE = 0, LETTER = 1, CRYSTAL = 2, MAGIC_MIRROR = 3, GRIMOIRE = 4;

    private SocialInterfaceType() {}

    public static int normalize(int value) {
        // Any value outside PHONE..GRIMOIRE becomes PHONE.
        return value >= PHONE && value <= GRIMOIRE ? value : PHONE;
    }
}

/*
 * Stand-in for cling's Device (org.fourthline.cling.model.meta.Device): a renderer's friendly
 * name and its UDN, the two things the app reads.
 */
package org.fourthline.cling.model.meta;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Device<DI, D, S> {
    private final Details details;
    private final Identity identity;

    public Device(String friendlyName) {
        details = new Details(friendlyName);
        // Derived from the name, unlike cling where the device supplies it, and prefixed uuid:,
        // which cling's identifier string usually lacks.
        identity = new Identity("uuid:" + UUID.nameUUIDFromBytes(friendlyName.getBytes(StandardCharsets.UTF_8)));
    }

    public Details getDetails() {
        return details;
    }

    public Identity getIdentity() {
        return identity;
    }

    public static class Details {
        private final String friendlyName;

        Details(String friendlyName) {
            this.friendlyName = friendlyName;
        }

        public String getFriendlyName() {
            return friendlyName;
        }
    }

    public static class Identity {
        private final Udn udn;

        Identity(String udn) {
            this.udn = new Udn(udn);
        }

        public Udn getUdn() {
            return udn;
        }
    }

    public static class Udn {
        private final String identifierString;

        Udn(String identifierString) {
            this.identifierString = identifierString;
        }

        public String getIdentifierString() {
            return identifierString;
        }
    }
}

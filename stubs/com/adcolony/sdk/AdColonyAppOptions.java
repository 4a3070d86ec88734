/* Stand-in for AdColony's AdColonyAppOptions: the consent settings, which the plain stand-in needs not. */
package com.adcolony.sdk;

public class AdColonyAppOptions {
    public AdColonyAppOptions setGDPRConsentString(String consent) {
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        return this;
    }
}

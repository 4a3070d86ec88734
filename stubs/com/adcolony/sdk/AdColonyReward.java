/* Stand-in for AdColony's AdColonyReward: the stand-in gives it only for a completed ad. */
package com.adcolony.sdk;

public class AdColonyReward {
    public boolean success() {
        return true;
    }
}

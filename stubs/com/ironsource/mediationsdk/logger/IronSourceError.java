/* Stand-in for IronSource's IronSourceError: why an ad failed to load or show. */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}

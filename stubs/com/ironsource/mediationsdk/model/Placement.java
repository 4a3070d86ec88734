/* Stand-in for IronSource's Placement: the placement of a rewarded or clicked video. */
package com.ironsource.mediationsdk.model;

public class Placement {
}

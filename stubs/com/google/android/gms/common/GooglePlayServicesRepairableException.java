/* Stand-in for Google Play services' GooglePlayServicesRepairableException (the services need an update). */
package com.google.android.gms.common;

/**
 * Has no status code or repair intent, unlike Play services' own exception.
 */
public class GooglePlayServicesRepairableException extends Exception {
}

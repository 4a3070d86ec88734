/* Stand-in for Google Play services' GooglePlayServicesNotAvailableException (the services are missing). */
package com.google.android.gms.common;

/**
 * Has no errorCode field, unlike Play services' own exception.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}

/* Stand-in for Google Play services' Api: an API that a GoogleApiClient is built with (known by its identity). */
package com.google.android.gms.common.api;

/**
 * This stub is not generic, unlike Play services' Api<O>.
 */
public final class Api {
}

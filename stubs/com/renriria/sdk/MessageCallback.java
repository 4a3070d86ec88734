/* Stand-in for AdZone's MessageCallback: the handler of a command that SchemeMessageHandler keeps. */
package com.renriria.sdk;

interface MessageCallback {
}

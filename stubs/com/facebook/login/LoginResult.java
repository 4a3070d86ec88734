/* Stand-in for the Facebook SDK's LoginResult: the code only hears that a login succeeded. */
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}

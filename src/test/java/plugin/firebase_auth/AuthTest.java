/*
 * Drives the auth plugin through chains of Lua steps, each started by the callback of the step
 * before it. It checks the printed results and the state left in FirebaseAuth and the Google
 * sign-in API. One test walks installation, game-server, Facebook, Google and e-mail logins, token
 * fetches and account links. One checks that logoutAuth also clears Google sign-in. One forces
 * each failure path, with host screens cancelled, and checks its message.
 */
package plugin.firebase_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import com.google.android.gms.auth.api.Auth;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class AuthTest
{
  // Runs the game's steps in order: each step is called with what the previous step's callback got
  private static LoveHost start( String steps )
  {
    // The Lua go function advances i and calls steps[i] with whatever arguments the previous
    // callback received. Past the last step it quits, so a chain ends only when every step reaches
    // go. The steps text is spliced inside the table literal, so each step must end with a comma.
    return LoveHost.start( """
        auth = require "plugin.firebase_auth"
        local steps = {""" + steps + """
        }
        local i = 0
        function go(...)
          i = i + 1
          if steps[i] then steps[i](...) else love.event.quit() end
        end
        go()
        """ );
  }

  @Test
  public void loginsLinksTokensAndLogoutsAnswerAsTheCodeSays()
  {
    // The first step inits twice and logs out, so the chain starts with no user. Later steps
    // switch between the game-server identity and the cross-app identity, keeping game, ann and
    // token values in Lua globals for later comparisons.
    LoveHost host = start( """
        function() auth.init{useDevAuthServer = true} auth.init{} auth.logout() auth.loginWithInstallation(go) end,
        function(ok, uid) print(ok, uid == auth.getGameUserId(), auth.isAnonymous())
          auth.loginToGameServer("player-7", go) end,
        function(ok, uid) game = uid print(ok, uid == auth.getGameUserId(), auth.isAnonymous())
          auth.logoutGame() auth.loginToGameServer("player-7", go) end,
        function(ok, uid) print(ok, uid == game) auth.fetchGameUserIdToken(go) end,
        function(ok, token) gameToken = token auth.getGameUserIdToken(go) end,
        function(ok, token) print(ok, token == gameToken, token ~= nil) auth.loginWithFacebook("fb-ann", go) end,
        function(ok, token) ann = auth.getCrossAppUserId() crossToken = token auth.fetchCrossAppUserIdToken(go) end,
        function(ok, token) print(ok, token == crossToken, ann ~= game) auth.getCrossAppUserIdToken(go) end,
        function(ok, token) print(ok, token == crossToken) auth.linkWithFacebook("fb-ann", go) end,
        function(ok, uid) print(ok, uid == ann) auth.linkWithGoogle(go) end,
        function(ok, uid) print(ok, uid == ann) auth.linkWithEmailAndPassword("ann@example.com", "pw", go) end,
        function(ok, uid) print(ok, uid == ann) auth.logoutAuth() print(auth.getCrossAppUserId())
          auth.loginWithGoogle(go) end,
        function(ok, token) print(ok, auth.getCrossAppUserId() == ann) auth.logoutAuth()
          auth.loginWithEmailAndPassword("ann@example.com", "pw", go) end,
        function(ok, token) print(ok, auth.getCrossAppUserId() == ann) auth.logoutAuth()
          auth.loginWithEmailAndPassword("bob@example.com", "pw", go) end,
        function(ok, token) print(ok, auth.getCrossAppUserId() ~= ann) auth.logoutGame()
          print(auth.getGameUserId(), auth.isAnonymous(), auth.getCrossAppUserId() ~= nil) go() end,
        """ );

    assertTrue( host.run() );
    // Each entry matches one print in the chain. The second is the ok flag, the uid matching
    // getGameUserId, and isAnonymous false after loginToGameServer. The lone "nil" is
    // getCrossAppUserId right after logoutAuth. The last line shows that logoutGame clears the
    // game id and anonymity while the cross-app id stays.
    assertEquals( List.of( "true\ttrue\ttrue", "true\ttrue\tfalse", "true\ttrue", "true\ttrue\ttrue",
                           "true\ttrue\ttrue", "true\ttrue", "true\ttrue", "true\ttrue", "true\ttrue", "nil",
                           "true\ttrue", "true\ttrue", "true\ttrue", "nil\tfalse\ttrue" ),
                  host.printed );
    // useDevAuthServer is passed only to the first init. Because the later init{} is ignored, the
    // app named prodAuthServer never gets a current user.
    assertNull( "a second init does nothing", FirebaseAuth.getInstance( FirebaseApp.getInstance( "prodAuthServer" ) )
        .getCurrentUser() );
  }

  @Test
  public void logoutAuthSignsOutOfGoogleToo()
  {
    LoveHost host = start( """
        function() auth.init{} auth.loginWithGoogle(go) end,
        function(ok) print(ok) auth.logoutAuth() go() end,
        """ );

    assertTrue( host.run() );
    assertEquals( List.of( "true" ), host.printed );
    // A null signed-in account shows that logoutAuth signed the Google account out, not only the
    // Firebase user.
    assertNull( Auth.GoogleSignInApi.getSignedInAccount() );
  }

  @Test
  public void failuresAnswerFalseWithAMessage()
  {
    // Each step prints the outcome of the previous step's call, so every message appears one step
    // after the call that caused it. Steps without a print are successful calls that set up the
    // next failure. For example, the first loginWithInstallation succeeds, which makes the
    // repeated one fail with "already logged in".
    LoveHost host = start( """
        function() auth.init{useDevAuthServer = true} auth.logout() auth.fetchCrossAppUserIdToken(go) end,
        function(...) print(...) auth.linkWithEmailAndPassword("cy@example.com", "pw", go) end,
        function(...) print(...) auth.loginWithEmailAndPassword("", "pw", go) end,
        function(...) print(...) auth.loginWithGoogle(go) end,
        function(...) print(...) auth.loginToGameServer("", go) end,
        function(...) print(...) auth.loginWithInstallation(go) end,
        function() auth.loginWithInstallation(go) end,
        function(...) print(...) auth.loginWithEmailAndPassword("cy@example.com", "pw", go) end,
        function() auth.logoutAuth() auth.loginWithEmailAndPassword("cy@example.com", "wrong", go) end,
        function(...) print(...) auth.loginWithFacebook("fb-dan", go) end,
        function() auth.linkWithEmailAndPassword("cy@example.com", "pw", go) end,
        function(...) print(...) go() end,
        """ );
    // This is set between start and run, so it is in place when loginWithGoogle opens its screen.
    // Cancelling that screen produces the 12501 SIGN_IN_CANCELLED failure.
    host.cancelScreens = true;

    assertTrue( host.run() );
    assertEquals( List.of( "false\tFailed to get idToken: User not logged in.",
                           "false\tLink with Email failed. No account to link with.",
                           "false\tLog in with E-mail failed: No username and/or password.",
                           "false\tLogin failed with code 12501 and message SIGN_IN_CANCELLED",
                           "false\tThe custom token is empty.",
                           "false\tLog in Anonymously failed. User is already logged in.",
                           "false\tThe e-mail address cy@example.com is already in use.",
                           "false\tThis credential is already linked to another account." ),
                  host.printed );
  }
}

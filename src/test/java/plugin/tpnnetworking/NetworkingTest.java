/*
 * Checks plugin.tpnnetworking against a local MockWebServer. Each test queues canned responses,
 * runs a Lua game whose requests share one listener, and then checks the printed ended events and
 * the requests the server recorded. The play helper builds that listener and counts ended events
 * down to quit, so host.run returns true only after every expected request has ended. Progress
 * events are kept rather than printed, so the last one's bytesTransferred shows on the ended line.
 */
package plugin.tpnnetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class NetworkingTest
{
  /**
   * JUnit makes a new test instance for each test, so each test gets its own server, and
   * stopServer shuts it down afterwards.
   */
  private final MockWebServer server = new MockWebServer();

  @After
  public void stopServer() throws Exception
  {
    server.shutdown();
  }

  // The game's requests: each prints its ended event (and the last progress event) and the game quits after n
  private LoveHost play( int n, String requests )
  {
    // formatted writes n into the Lua source as left. last stays nil unless a progress event
    // arrives, so requests that ask for no progress print nil in the last column.
    return LoveHost.start( """
        net = require "plugin.tpnnetworking"
        local left, last = %d
        function listener(e)
          if e.phase == "progress" then last = e return end
          print(e.name, e.isError, e.status, e.responseHeaders["x-score"], e.response, last and last.bytesTransferred)
          left = left - 1
          if left == 0 then love.event.quit() end
        end
        """.formatted( n ) + requests );
  }

  @Test
  public void requestEndsWithStatusHeadersAndBody() throws Exception
  {
    // The listener reads x-score while the server sends X-Score, so the test expects response
    // header names in lower case.
    server.enqueue( new MockResponse().setHeader( "X-Score", "12" ).setBody( "hello" ) );
    LoveHost host = play( 1, """
        local id = net.request("%s", "PUT", listener, {headers = {["X-Name"] = "ann"}, body = "hi"})
        print(type(id), #id)
        """.formatted( server.url( "/level" ) ) );

    assertTrue( host.run() );
    // request returns an id string 36 characters long, the length of a UUID in text form.
    assertEquals( List.of( "string\t36", "networkRequest\tfalse\t200\t12\thello\tnil" ), host.printed );
    RecordedRequest sent = server.takeRequest();
    assertEquals( "PUT /level ann hi", sent.getMethod() + " " + sent.getPath() + " " + sent.getHeader( "X-Name" )
                                       + " " + sent.getBody().readUtf8() );
  }

  @Test
  public void redirectIsFollowedWithTheMethodHeadersAndBody() throws Exception
  {
    // A 307 redirect keeps the method, so the second recorded request must still be a POST that
    // carries the header and the body.
    server.enqueue( new MockResponse().setResponseCode( 307 ).setHeader( "Location", "/moved" ) );
    server.enqueue( new MockResponse().setBody( "there" ) );
    LoveHost host = play( 1, "net.request('%s', 'POST', listener, {headers = {['X-Name'] = 'ann'}, body = 'hi'})"
        .formatted( server.url( "/level" ) ) );

    assertTrue( host.run() );
    assertEquals( List.of( "networkRequest\tfalse\t200\tnil\tthere\tnil" ), host.printed );
    // The first recorded request is the one to /level; only the redirected request is checked.
    server.takeRequest();
    RecordedRequest moved = server.takeRequest();
    assertEquals( "POST /moved ann hi", moved.getMethod() + " " + moved.getPath() + " " + moved.getHeader( "X-Name" )
                                        + " " + moved.getBody().readUtf8() );
  }

  @Test
  public void postWithoutBodyGoesEmptyAndARedirectToAnotherHostDropsTheCredentials() throws Exception
  {
    server.enqueue( new MockResponse().setResponseCode( 307 ).setHeader( "Location", "http://127.0.0.1:%d/moved"
        .formatted( server.getPort() ) ) );
    server.enqueue( new MockResponse().setBody( "there" ) );
    LoveHost host = play( 1, "net.request('http://localhost:%d/level', 'POST', listener, {headers = {Authorization = 'a', Cookie = 'k=1'}})"
        .formatted( server.getPort() ) );

    assertTrue( host.run() );
    assertEquals( List.of( "networkRequest\tfalse\t200\tnil\tthere\tnil" ), host.printed );
    RecordedRequest level = server.takeRequest(), moved = server.takeRequest();
    // A POST given no body is sent with an empty body of size 0, and the first request still
    // carries both credentials.
    assertEquals( "0 a k=1", level.getBodySize() + " " + level.getHeader( "Authorization" ) + " " + level.getHeader( "Cookie" ) );
    assertEquals( "POST /moved null null", moved.getMethod() + " " + moved.getPath() + " " + moved.getHeader( "Authorization" )
                                           + " " + moved.getHeader( "Cookie" ) );
  }

  @Test
  public void downloadReportsProgressAndWritesTheFile() throws Exception
  {
    // The file sits in the cache directory of the Robolectric application.
    File file = new File( RuntimeEnvironment.getApplication().getCacheDir(), "level.bin" );
    server.enqueue( new MockResponse().setBody( "x".repeat( 20000 ) ) );
    LoveHost host = play( 1, "net.request('%s', 'GET', listener, {progress = 'download', response = {filename = '%s'}})"
        .formatted( server.url( "/level" ), file ) );

    assertTrue( host.run() );
    // The body goes to the file, so the response prints nil, and the last progress event counted
    // all 20000 bytes.
    assertEquals( List.of( "networkRequest\tfalse\t200\tnil\tnil\t20000" ), host.printed );
    assertEquals( "x".repeat( 20000 ), Files.readString( file.toPath() ) );
  }

  @Test
  public void refusedAndCancelledRequestsEndInError() throws Exception
  {
    // NO_RESPONSE keeps the connection open without ever answering, so the second request can end
    // only by being cancelled.
    server.enqueue( new MockResponse().setSocketPolicy( SocketPolicy.NO_RESPONSE ) );
    // A server that is started and then shut down leaves a port with nothing listening, so a
    // request to that URL is refused.
    MockWebServer closed = new MockWebServer();
    String refused = closed.url( "/" ).toString();
    closed.shutdown();
    // The second request is started and cancelled inside the listener of the first, so the two
    // ended events arrive in that order and n is 2.
    LoveHost host = play( 2, """
        net.request("%s", "GET", function(e) listener(e) net.cancel(net.request("%s", "GET", listener)) end)
        """.formatted( refused, server.url( "/level" ) ) );

    // The server never answers: only the cancel ends the second request
    assertTrue( host.run() );
    // An error prints isError true, status -1 and the Java exception text as the response.
    String error = "networkRequest\ttrue\t-1\tnil\tjava.";
    // The refused request names a ConnectException and ends with the closed port, followed by nil
    // because it asked for no progress.
    assertTrue( host.printed.get( 0 ), host.printed.get( 0 ).startsWith( error + "net.ConnectException: Failed to connect" )
                                       && host.printed.get( 0 ).endsWith( ":" + closed.getPort() + "\tnil" ) );
    // The cancelled request is checked only for being an error that carries exception text.
    assertTrue( host.printed.get( 1 ), host.printed.get( 1 ).startsWith( error ) );
  }
}

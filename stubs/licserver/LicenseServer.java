package licserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the online activation server. It listens on the loopback interface only, at the
 * port given as the first argument (0 picks a free one, printed on start), and refuses every
 * activation request in the form melvotra.util.OnlineLicenseReq reads: "ERR code message".
 * Run: java stubs/licserver/LicenseServer.java PORT, then start the program with
 * -Dlicense.activationURL=http://localhost:PORT/activate
 */
public class LicenseServer
{
  public static void main( String[] args ) throws IOException
  {
    final int port = args.length > 0 ? Integer.parseInt( args[0] ) : 0;
    final HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
    server.createContext( "/", new HttpHandler()
    {
      public void handle( HttpExchange ex ) throws IOException
      {
        final InputStream in = ex.getRequestBody();
        while ( in.read() >= 0 )
          ;
        final byte[] body = "ERR -3 Activation key not recognized.\n".getBytes( "UTF-8" );
        ex.sendResponseHeaders( 200, body.length );
        final OutputStream out = ex.getResponseBody();
        out.write( body );
        out.close();
      }
    } );
    server.start();
    System.out.println( "license server refusing all requests on port " + server.getAddress().getPort() );
  }
}

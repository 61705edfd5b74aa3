/*
 * Blocks on the server socket's accept in an endless loop, passing each accepted connection to a
 * new RequestHandler until accept throws.
 */
package app.reader;

import java.io.IOException;

class AcceptLoop implements Runnable {


		final HttpServer server;
       AcceptLoop(HttpServer server)
       {
           this.server = server;
       }
		@Override
		public void run()
		{
			try
			{
				while(true)
				{

					new RequestHandler(server, server.serverSocket.accept());
				}
			} catch(IOException e)
			{
				// Server Shutdown..
			}
		}
}

package app.reader;

import android.os.Handler;
import android.util.Log;

public class EpubUtil {
	static int cachedPort = -1;
	static int cachedIndex = -1;
	static int cachedPosition = -1;
	
	/**
	 * Returns the library version
	 * 
	 * @return Version string (major.minor.patch)
	 */
	public static String getVersion()
	{
		return "6.1.1";
	}
	
	
	public static void log(String message)
	{
		if( isLoggingEnabled() )
			Log.w( "EPub", message );
	}

	public static boolean isLoggingEnabled()
	{
		return true;
	}

	/**
	 * Returns a random port from 49152 upwards,
	 * above the well known ports (0 to 1023) and the registered ports.
	 */
	public static int createRandomPort()
	{
		// Math.random() is below 1.0, so the port runs from 49152 up to 49152 + 16379 = 65531.
		int randomPort = 49152 + (int) (Math.random() * 16380.0);
		Log.w( "EPub", "randomPort " + randomPort );
		return randomPort;
	}	
	
	public static void postTask()
	{
		// A no-argument Handler binds to the calling thread's Looper, so the task runs on that
		// thread.
		final Handler handler = new Handler();
		handler.post(new PendingTask());
	}

	
	public static int getPort()
	{
		// The port is chosen once and reused until reset() sets it back to -1.
		if( cachedPort == -1 )
		{
			cachedPort = EpubUtil.createRandomPort();
		}
		return cachedPort;
	}

	public static void reset() {
		/* reset cache */
		EpubUtil.cachedPort = -1;
		EpubUtil.cachedIndex = -1;
		EpubUtil.cachedPosition = -1;
	}
}

// Stand-in for Apache HttpClient's DefaultHttpClient (not in android-all). It sends nothing:
// execute() opens no connection and returns no response.
package org.apache.http.impl.client;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpParams;

public class DefaultHttpClient {
	private final HttpParams params;

	public DefaultHttpClient() {
		// Leaves params null; Apache's no-argument constructor creates default parameters.
		this(null);
	}

	public DefaultHttpClient(HttpParams params) {
		this.params = params;
	}

	public Object execute(HttpGet request) {
		return null;
	}
}

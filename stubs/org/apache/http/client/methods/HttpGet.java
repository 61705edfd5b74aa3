// Stand-in for Apache HttpClient's HttpGet (not in android-all): only holds the request address;
// nothing reads or sends it.
package org.apache.http.client.methods;

public class HttpGet {
	private final String uri;

	public HttpGet(String uri) {
		// Kept unparsed; Apache's HttpGet throws on an invalid URI.
		this.uri = uri;
	}
}

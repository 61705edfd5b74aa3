// Stand-in for Apache HttpCore's BasicHttpParams (not in android-all; its HttpParams interface and
// HttpConnectionParams are). Keeps parameters in a map.
package org.apache.http.params;

import java.util.HashMap;
import java.util.Map;

public class BasicHttpParams implements HttpParams {
	private final Map<String, Object> values = new HashMap<>();

	public Object getParameter(String name) { return values.get(name); }
	/**
	 * A null value is stored as an entry; HttpCore's BasicHttpParams removes the name instead.
	 */
	public HttpParams setParameter(String name, Object value) { values.put(name, value); return this; }
	public HttpParams copy() { BasicHttpParams p = new BasicHttpParams(); p.values.putAll(values); return p; }
	public boolean removeParameter(String name) { return values.remove(name) != null; }
	/**
	 * A value of another type gives the default here, where HttpCore casts and throws
	 * ClassCastException.
	 */
	public long getLongParameter(String name, long d) { Object v = values.get(name); return v instanceof Long ? (Long) v : d; }
	public HttpParams setLongParameter(String name, long v) { return setParameter(name, v); }
	public int getIntParameter(String name, int d) { Object v = values.get(name); return v instanceof Integer ? (Integer) v : d; }
	public HttpParams setIntParameter(String name, int v) { return setParameter(name, v); }
	public double getDoubleParameter(String name, double d) { Object v = values.get(name); return v instanceof Double ? (Double) v : d; }
	public HttpParams setDoubleParameter(String name, double v) { return setParameter(name, v); }
	public boolean getBooleanParameter(String name, boolean d) { Object v = values.get(name); return v instanceof Boolean ? (Boolean) v : d; }
	public HttpParams setBooleanParameter(String name, boolean v) { return setParameter(name, v); }
	public boolean isParameterTrue(String name) { return getBooleanParameter(name, false); }
	public boolean isParameterFalse(String name) { return !getBooleanParameter(name, false); }
}

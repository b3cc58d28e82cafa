/*
 * Application configuration read from a Java properties file into one lazily created shared
 * instance. init loads the file and wraps missing-file and read errors in InitException. The typed
 * getters read a key and fall back to a default when it is absent or cannot be parsed. Keys share
 * the "it.seat.fe.mobile" prefix, while the HTTP suffix constants are appended to a base key the
 * caller supplies, in getUrlProperty and getParamsProperty.
 */
package it.seat.fe.mobile.glamoodroid.service;

import it.seat.fe.mobile.glamoodroid.exception.InitException;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class SystemConfig {
	
	/* ELENCO DELLE PROPRIETA' */
	
	public static final String PREFIX = "it.seat.fe.mobile";
	
	public static final String ENCODING = PREFIX + ".encoding";
	public static final String STATIC_RESOURCES_PATH = PREFIX + ".resources.static.path";
	public static final String GC_RESOURCES_PATH = PREFIX + ".resources.gc.path";
	public static final String HTTP_CONNECTION = PREFIX + ".http";
	public static final String HTTP_CONNECTION_TIMEOUT = HTTP_CONNECTION + ".timeout";
	public static final String HTTP_CONNECTION_RETRIES = HTTP_CONNECTION + ".retries";
	/**
	 * Suffixes without the prefix, appended to a caller-given base key such as a service name.
	 */
	public static final String HTTP_CONNECTION_PROTOCOL = ".protocol";
	public static final String HTTP_CONNECTION_HOST = ".host";
	public static final String HTTP_CONNECTION_PORT = ".port";
	public static final String HTTP_CONNECTION_URI = ".uri";
	public static final String HTTP_CONNECTION_PARAMS = ".params";
	public static final String HTTP_CONNECTION_USEPROXY = ".useproxy";
	public static final String HTTP_CONNECTION_METHOD = ".method";
	
	private static final String HTTP_CONNECTION_PROXY = HTTP_CONNECTION + ".proxy";
	
	public static final String HTTP_PROXY_HOST = HTTP_CONNECTION_PROXY + ".host";
	public static final String HTTP_PROXY_PORT = HTTP_CONNECTION_PROXY + ".port";
	
	public static final String HTTP_PROXY_USERNAME = HTTP_CONNECTION_PROXY + ".username";
	public static final String HTTP_PROXY_PASSWORD = HTTP_CONNECTION_PROXY + ".password";
	
	public static final String PAGING = PREFIX + ".paging";
	
	public static final String DB_CONNECTION = PREFIX + ".db";
	
	public static final String BGCOLOR_INSERZIONISTI = PREFIX + ".bgcolor.inserzionisti";
	public static final String BGCOLOR_INSERITI = PREFIX + ".bgcolor.inseriti";
	
	public static final String VERSION_MESSAGE = PREFIX + ".version.msg";
	
	private static final String LOG = PREFIX + ".log";
	public static final String LOG_LEVEL = LOG + ".level";
	public static final String LOG_FILE_PATH = LOG + ".file";
	
	public static final String GA_CODE = PREFIX + ".ga.code";
	
	private static final String BGCOLOR = PREFIX + ".bgcolor";
	
	private static SystemConfig singleton = null;
	
	private Properties properties = new Properties();
	
	public static SystemConfig getInstance() {
		
		if(singleton == null) {
			singleton = new SystemConfig();
		}
		
		return singleton;
	}

	protected SystemConfig() {
		
	}
	
	/**
	 * Can be called more than once; each load adds keys and overrides existing ones with the same
	 * name.
	 */
	public void init(String path) throws InitException {
		
		FileInputStream in = null;
		
		try {
			
			in = new FileInputStream(path);
			properties.load(in);
		} catch (FileNotFoundException e) {
			
			throw new InitException(e);
		} catch (IOException e) {
			
			throw new InitException(e);
		} finally {
			
			if(in != null) {
				
				try {
					in.close();
				} catch(IOException e) {}
			}
		}
	}
	
	/**
	 * True once any key is present, so an empty file reads as not initialized, while a single
	 * setProperty call makes it true.
	 */
	public boolean isInited() {
		
		return !properties.isEmpty();
	}
	
	public String getProperty(String property) {
		
		// A missing key yields an empty string rather than null.
		return getProperty(property, "");
	}
	
	public String getProperty(String property, String defaultValue)	{
		
		String value = properties.getProperty(property);
		
		if(value == null) {
			
			value = defaultValue;
		}
		
		return value;
	}
	
	public int getIntProperty(String property) {
		
		return getIntProperty(property, 0);
	}
	
	public int getIntProperty(String property, int defaultValue) {
		
		// A missing key gives "", which fails to parse and keeps the default; "42" gives 42 and
		// "abc" gives the default.
		int value = defaultValue;
		String strValue = getProperty(property);
		
		try {
			
			value = Integer.parseInt(strValue);
		} catch(Exception e) {}
		
		return value;
	}
	
	public float getFloatProperty(String property) {
		
		return getFloatProperty(property, 0.0f);
	}
	
	public float getFloatProperty(String property, float defaultValue) {
		
		float value = defaultValue;
		String strValue = getProperty(property);
		
		try {
			
			// Same fallback as the int getter: "2.5" gives 2.5f, while "" or "x" keeps the
			// default.
			value = Float.parseFloat(strValue);
		} catch(Exception e) {}
		
		return value;
	}
	
	public boolean getBooleanProperty(String property) {
		
		String value = getProperty(property, "false");
		
		// Matching is case-sensitive, so "yes" becomes true but "YES" is false; parseBoolean then
		// accepts "true" in any case, and anything else is false.
		if(value.equals("yes")) {
			
			value = "true";
		} else if(value.equals("no")) {
			
			value = "false";
		}
		
		return Boolean.parseBoolean(value);
	}
	
	public String getUrlProperty(String property) {
		
		String protocolProperty = property + HTTP_CONNECTION_PROTOCOL;
		String hostProperty = property + HTTP_CONNECTION_HOST;
		String portProperty = property + HTTP_CONNECTION_PORT;
		String uriProperty = property + HTTP_CONNECTION_URI;
		
		String protocol = getProperty(protocolProperty, "http");
		String host = getProperty(hostProperty);
		
		String port = getProperty(portProperty);
		if(port.length() > 0) {
			port = ":" + port;
		}
		
		String uri = getProperty(uriProperty);
		if(uri.length() > 0) {
			uri = "/" + uri;
		}
		
		return protocol + "://" + host + port + uri;
	}
	
	public Parameters getParamsProperty(String property) {
		
		// Reads base + ".params"; a missing key passes an empty string to Parameters.fromString.
		property += HTTP_CONNECTION_PARAMS;
		
		return Parameters.fromString(getProperty(property));
	}
	
	public void setProperty(String property, String value) {
		
		properties.setProperty(property, value);
	}
}

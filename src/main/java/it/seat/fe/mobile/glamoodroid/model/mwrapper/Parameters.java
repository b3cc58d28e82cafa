/*
 * Holds request parameters as a name-to-value map and renders them as a query string, plain or
 * URL-encoded. Values that are null or empty count as absent for get and remove. The search checks
 * build on that to tell which kind of place a search names: a where text, the national search, a
 * GPS point or a bounding box.
 */
package it.seat.fe.mobile.glamoodroid.model.mwrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Parameters {

	private Map<String,String> params;
	
	public static Parameters fromString(String paramsString) {
		
		Parameters p=new Parameters();
		
		// Pairs are split on & and then on =. A pair with no value, such as "a" or "a=", is
		// dropped, and for "a=b=c" only "b" is kept.
		String[] params=paramsString.split("&");
		for(int i=0;i<params.length;i++) {
			String[] paramArray=params[i].split("=");
			if (paramArray.length>1) {
				p.set(paramArray[0], paramArray[1]);
			}
		}
		return p;
	}
	
	public Parameters() {
		params=new HashMap<String, String>();
	}
	
	public Parameters(Map<String,String> params) {
		this();
		add(params);
	}
	
	public String get(String name) {
		return get(name,"");
	}
	
	public String get(String name,String defaultValue) {
		String value=params.get(name);
		if (value==null||value.length()==0) value=defaultValue;
		return value;
	}
	
	public String remove(String name) {
		return remove(name,"");
	}
	
	public String remove(String name,String defaultValue) {
		String value=params.remove(name);
		if (value==null||value.length()==0) value=defaultValue;
		return value;
	}
	
	public void set(String name, String value) {
		params.put(name, value);
	}

	public void add(Parameters p) {
		params.putAll(p.params);
	}
	
	public void add(Map<String, String> params) {
		this.params.putAll(params);
	}

	public Set<String> getAllKeys() {
		return params.keySet();
	}
	
	public boolean isEmpty() {
		return params.isEmpty();
	}

	/**
	 * Returns the backing map itself, so changes made through it change these parameters.
	 */
	public Map<String, String> getParams() {
		return params;
	}

	public boolean isEmptyWhereSearch() {
		return !isWhereSearch() && !isNationalSearch() && !isGPSSearch() && !isBoundSearch();
	}
	
	public boolean isWhereSearch() {
		final String where = get("where");
		// A where of "posizione attuale", or of "italia" in any case, is not treated as a named
		// place.
		return where.length()>0 && !where.equals("posizione attuale") && !isNationalSearch();
	}
	
	public boolean isNationalSearch() {
		return get("where").equalsIgnoreCase("italia");
	}
	
	public boolean isGPSSearch() {
		return get("lon").length()>0 && get("lat").length()>0;
	}
	
	public boolean isBoundSearch() {
		return get("xmin").length()>0 && get("ymin").length()>0 && get("xmax").length()>0 && get("ymax").length()>0;
	}

	@Override
	public String toString() {
		String queryString="";
		for(String name:params.keySet()) {
			queryString+="&"+name+"="+get(name);
		}
		// Each pair is written with a leading &, and dropping the first one leaves, say,
		// "a=1&b=2"; pair order follows HashMap iteration.
		return queryString.replaceFirst("&", "");
	}
	
	public String toURLEncodedString() {
		String queryString="";
		for(String name:params.keySet()) {
			String value;
			try {
				value = URLEncoder.encode(get(name), "UTF-8");
				queryString+="&"+name+"="+value;
			} catch (UnsupportedEncodingException e) {
			}
		}
		return queryString.replaceFirst("&", "");
	}
	
}

/*
 * Converts between longitude/latitude in degrees and UTM metres about a fixed central meridian at
 * 9° east, to build a bounding box around a point and to measure rounded distances. getBound and
 * the public getDistance both start in UTM. The box is offset in metres and its corners converted
 * back, while the distance is taken on the flat UTM plane. Neither conversion applies a false
 * northing, so the two stay consistent with each other.
 */
package it.seat.fe.mobile.glamoodroid.service;

import java.util.Map;

public class Geo
{
	
	/**
	 * With dist 1000 and hvRatio 1.5, the box reaches 1500 m east and west and 1000 m north and
	 * south of the centre; the four keys are written into hm, replacing any earlier values.
	 */
	public static void getBound(float mlon,float mlat, float dist, float hvRatio, Map<String, String> hm)
	{
		// dist in metri!
		UTMCoords cUtm = LonLat2UTM(mlon,mlat);
		String sLonLatNE;
		String sLonLatSO;
		
		sLonLatNE=UTM2LonLat(cUtm.x+dist*hvRatio,cUtm.y+dist);
		sLonLatSO=UTM2LonLat(cUtm.x-dist*hvRatio,cUtm.y-dist);
		
		// Corners come back as "lon;lat": the south-west one gives xmin and ymin, the north-east
		// one xmax and ymax.
		hm.put ("xmin",sLonLatSO.substring(0,sLonLatSO.indexOf(";")));
		hm.put("ymin",sLonLatSO.substring(sLonLatSO.indexOf(";") + 1));
		hm.put ("xmax",sLonLatNE.substring(0,sLonLatNE.indexOf(";")));
		hm.put("ymax",sLonLatNE.substring(sLonLatNE.indexOf(";") + 1));
	}
	
	public static int getDistance(float lon1,float lat1,float lon2, float lat2)
	{
		UTMCoords p1 = LonLat2UTM (lon1, lat1);
		UTMCoords p2 = LonLat2UTM (lon2, lat2);
		return getDistance(p1,p2);
	}
	
	private static int getDistance(UTMCoords p1, UTMCoords p2)
	{
		double x=p1.x-p2.x;
		double y=p1.y-p2.y;
		double dDist=Math.sqrt(x*x+y*y);
		int iDist=0;
		// Rounds to 10 m below 1 km and to 100 m above: 456.3 m gives 460, and 1234.5 m gives
		// 1200.
		if(dDist<1000)
			iDist=(int) Math.round(dDist/10)*10;
		else
			iDist=(int) Math.round(dDist/100)*100;
		return iDist;
	}

	
	
	//------------------------------------------------------------
	// Utility per la conversione:
	private static String UTM2LonLat(double ux, double uy)
	{
		// ellipsoid model constants (actual values here are for WGS84)
		double sm_a = 6378137.0;
		double sm_e = 0.081819;
		double UTMScaleFactor = 0.9996;
		double pi=3.14159265;
		
		double e1=(1-Math.sqrt(1-sm_e*sm_e))/(1+Math.sqrt(1-sm_e*sm_e));
		double N1, T1, C1, R1, D, M;
		double mu, phi1Rad;
		double x, y, lon, lat;
		double lon_falso = 500000.0;
		double lambda_0 = 9.0*pi/180;
		x=ux;
		y=uy;
		// Removes the 500000 m false easting; y is only divided by the scale factor, with no false
		// northing, matching LonLat2UTM.
		x = x - lon_falso;
		y /= UTMScaleFactor;
		
		M=y;
		mu = M / ((1.0 - sm_e * sm_e / 4.0 - 3 * Math.pow(sm_e,4.0) / 64.0
		- 5 * Math.pow(sm_e,6.0) / 256.0) * sm_a);
		
		double J1=3.0*e1/2.0-27.0*Math.pow(e1,3.0)/32.0;
		double J2=21.0*e1*e1/16-55.0*Math.pow(e1,4.0)/32.0;
		double J3=151.0*Math.pow(e1,3.0)/96.0;
		double J4=1097.0*Math.pow(e1,4.0)/512.0;
		// Footpoint latitude in radians, from the rectifying latitude mu and a series in e1.
		phi1Rad=mu+J1*Math.sin(2*mu)+J2*Math.sin(4*mu)
			+J3*Math.sin(6*mu)+J4*Math.sin(8*mu);
		double ep1= Math.sqrt(sm_e*sm_e/(1-sm_e*sm_e));
		C1 = ep1 * ep1 * Math.cos(phi1Rad) * Math.cos(phi1Rad);
		T1 = Math.tan(phi1Rad) * Math.tan(phi1Rad);
		R1 = (1 - sm_e * sm_e) * sm_a / Math.pow(1 - sm_e * sm_e * Math.sin(phi1Rad)
		* Math.sin(phi1Rad), 1.5);
		N1 = sm_a / Math.pow(1-sm_e * sm_e * Math.sin(phi1Rad) * Math.sin(phi1Rad), 0.5);
		D = x / (N1 * UTMScaleFactor);
		
		double Q1=Math.tan(phi1Rad)*N1/R1;
		double Q2=D*D/2;
		double Q3=(5+3*T1+10*C1-4*C1*C1-9*ep1*ep1)*Math.pow(D,4.0)/24.0;
		double Q4=(61+90*T1+298*C1+45*T1*T1-3*C1*C1-252*ep1*ep1)*Math.pow(D,6.0)/720.0;
		
		double Q5 = D;
		double Q6 = (1.0 + 2.0 * T1 + C1) * Math.pow(D,3) / 6.0;
		double Q7 = (5.0 - 2.0 * C1 + 28.0 * T1 - 3.0 * C1 * C1
			     + 8.0 * ep1 * ep1 + 24.0 * T1 * T1)
		* Math.pow(D,5) / 120.0;
		
		lat=phi1Rad-(Q2-Q3+Q4)*Q1;
		lon=lambda_0+(Q5-Q6+Q7)/Math.cos(phi1Rad);
		
		// Radians to degrees, using the same truncated pi as LonLat2UTM.
		lon = 180.0 * lon / pi;
		lat = 180.0 * lat / pi;
			
		return Double.toString(lon) + ";" + Double.toString(lat);
	}
	
	/**
	 * Plain UTM easting and northing in metres; toString truncates both to whole numbers.
	 */
	private static class UTMCoords { 
		public UTMCoords(double dX,double dY) { x=dX; y=dY;}
		public double x;
		public double y;
		public String toString()
		{
			return (int)x + "; " + (int)y;
		}
		
	};
	
	
	private static UTMCoords LonLat2UTM(double lx,double ly)
	{
		double ap=6378137.;
		double eS= 0.00669438;	// eS= (ap*ap-bp*bp)/(ap*ap), bp=6356752.3142
		double k0= 0.9996;       // Scale factor on the central meridian
		double pi=3.14159265;
		double FalseEasting=500000.;
		double lon,lat,LongOrigin;
		double ePS,N,T,C,A,M;
		lon=pi*lx/180.;
		lat=pi*ly/180.;
		LongOrigin=9*pi/180.;
		ePS = eS / (1 - eS);
		N = ap / Math.sqrt(1 - Math.sin(lat) * eS * Math.sin(lat));
		T = Math.tan(lat) * Math.tan(lat);
		C = Math.cos(lat) * ePS * Math.cos(lat);
		// A is the longitude offset from 9° east scaled by cos(lat); the easting and northing
		// below are series in A.
		A = Math.cos(lat) * (lon - LongOrigin);
		M = ap * ((1 - eS / 4 - 3 * eS * eS / 64 - 5 * eS * eS * eS / 256)
		* lat- (3 * eS / 8 + 3 * eS * eS / 32 + 45 * eS * eS * eS / 1024) 
		* Math.sin(2 * lat)+ (15 * eS * eS / 256 + 45 * eS * eS * eS / 1024) 
		* Math.sin(4 * lat) - (35 * eS * eS * eS / 3072) * Math.sin(6 * lat));
		
		double utmX = (k0 * N * (A + (1 - T + C) * A * A * A / 6 + (5 - 18 * T + T * T + 72 * C - 58 * ePS) 
				* A * A * A * A * A / 120) + FalseEasting);
		
		double utmY = (k0 * (M + Math.tan(lat) * N * (A * A / 2 + (5 - T + 9 * C + 4 * C * C) * A * A * A * A / 24 
				+ (61 - 58 * T + T * T + 600 * C - 330 * ePS) * A * A * A * A * A * A / 720)));
		
		return new UTMCoords(utmX,utmY);
	}
	

}

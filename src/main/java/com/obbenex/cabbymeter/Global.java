/*
 * Shared, mutable static settings and trip values that activities read and write directly, with no
 * locking. DB_NAME names the SQLite database that HistoryActivity opens, and MapsActivity reads
 * the starting coordinates when it creates its starting marker.
 */
package com.obbenex.cabbymeter;

public class Global
{
	public static String DB_NAME = "CABBY_METER_DB";
	
	public static String currency = "\u0024";
	public static String distanceUnit = "KILOMETER";
	public static String service = "CAB RIDE";
	public static int    serviceIcon = R.drawable.service_default;
	
	public static int    baseFare = 30;
	public static int	  minFare = 45;
	public static int	  freeDist = 0;
	public static int 	  freeMins = 0;
	public static int 	  perDist = 9;
	public static int	  perMin = 1;
	
	public static double rateMultiplier = 1.0;
	
	public static int	  distanceTravelled = 0;
	public static int	  timeTravelled = 0;
	
	public static int	  GPSWorking = 1;
	
	public static double startingLatitude = 0.0;
	public static double startingLongitude = 0.0;
}

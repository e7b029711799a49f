package com.obbenex.cabbymeter;

class HistoryItem {
	
	//properties of the items in List
	private String service;
	private String fare;
	private String date;
	private String time;
	private String distance;
	private int icon;
	
	//constructor to get values
	HistoryItem(String service, String fare, String date, String time, String distance, int icon)
	{
		this.service = service;
		this.fare = fare;
		this.date = date;
		this.time = time;
		this.distance = distance;
		this.icon = icon;
	}
	
	//methods to return values of the properties
	String getService(){return service;}
	String getFare(){return fare;}
	String getDate(){return date;}
	String getTime(){return time;}
	String getDistance(){return distance;}
	int getIcon(){return icon;}	
}

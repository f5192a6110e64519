package com.zalmerio.android.global;

import lib.net.http.client.HttpClient;

public class HttpClientHolder {

	private static HttpClient client;
	
	public static synchronized HttpClient getClient(){
		if (null == client){
			client = new HttpClient();
			client.setTimeout(10000);
		}
		return client;
	}
}

/*
 * Lazily builds one process-wide AsyncHttpClient with a 10000 ms timeout. getClient is
 * synchronized, so two threads making the first call at once cannot each create a client.
 */
package com.zalmerio.android.global;

import com.loopj.android.http.AsyncHttpClient;

public class HttpClientHolder {

	private static AsyncHttpClient client;
	
	public static synchronized AsyncHttpClient getClient(){
		if (null == client){
			client = new AsyncHttpClient();
			client.setTimeout(10000);
		}
		return client;
	}
}

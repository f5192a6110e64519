// Stand-in for the Facebook SDK (GraphResponse): the reply to a stand-in Graph request.
package com.facebook;

public class GraphResponse {
}

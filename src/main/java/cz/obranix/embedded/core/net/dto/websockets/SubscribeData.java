/*
 * Holds the subscription payload: an auth token, a filter array and a topic. The array is stored
 * and returned as the same reference.
 */
package cz.obranix.embedded.core.net.dto.websockets;

public class SubscribeData {

	private String authToken;

	private SubscribeFilter[] filter;

	private String topic;

	public String getAuthToken() {
		return authToken;
	}

	public SubscribeFilter[] getFilter() {
		return filter;
	}

	public String getTopic() {
		return topic;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setFilter(SubscribeFilter[] filter) {
		this.filter = filter;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

}

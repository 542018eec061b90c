/*
 * Holds two strings from a server response, a pending id and a status, through plain getters and
 * setters; both stay null until they are set.
 */
package modelClass;

public class ServerResponseModel {
	private String serverresposnePendingId;
	private String serverresposneStatus;
	public String getServerresposnePendingId() {
		return serverresposnePendingId;
	}
	public void setServerresposnePendingId(String serverresposnePendingId) {
		this.serverresposnePendingId = serverresposnePendingId;
	}
	public String getServerresposneStatus() {
		return serverresposneStatus;
	}
	public void setServerresposneStatus(String serverresposneStatus) {
		this.serverresposneStatus = serverresposneStatus;
	}		
}

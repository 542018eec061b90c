/*
 * Holds one row that DatabaseAdapter.getResults returns, with all four fields as strings;
 * GatewayTest finds a message whose send failed kept here with smsid "1", the id the server gave
 * it.
 */
package modelClass;

public class SmsDataModel {
	private String smsid;
	private String name;
	private String smsnumber;
	private String smsbody;
	public String getSmsid() {
		return smsid;
	}
	public void setSmsid(String smsid) {
		this.smsid = smsid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSmsnumber() {
		return smsnumber;
	}
	public void setSmsnumber(String smsnumber) {
		this.smsnumber = smsnumber;
	}
	public String getSmsbody() {
		return smsbody;
	}
	public void setSmsbody(String smsbody) {
		this.smsbody = smsbody;
	}
}

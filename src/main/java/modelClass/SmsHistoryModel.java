/*
 * One SMS history row as strings: number, text and a send date that GatewayTest expects to start
 * year-month- with no month padding.
 */
package modelClass;

public class SmsHistoryModel {
	private String no;
	private String sms;
	private String date;
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getSms() {
		return sms;
	}
	public void setSms(String sms) {
		this.sms = sms;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}

/*
 * Holds one message MemberJSONParser reads from the server's JSON array: an int id plus name,
 * number and message strings, each set from the same-named JSON key.
 */
package modelClass;

public class MemberModel {
	private int id;
	private String name;
	private String number;
	private String message;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}

package webServicesClass;

import java.util.ArrayList;
import java.util.List;

import modelClass.MemberModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's JSON array of messages, each an object with id, name, number and message.
 */
public class MemberJSONParser {

	/**
	 * The messages read before any malformed part; the caller iterates the list without a null
	 * check, so bad input gives an empty list rather than null.
	 */
	public static List<MemberModel> parseFeed(String content) {
		List<MemberModel> memberList = new ArrayList<MemberModel>();
		try {
			JSONArray ar = new JSONArray(content);
			for (int i = 0; i < ar.length(); i++) {
				JSONObject obj = ar.getJSONObject(i);
				MemberModel member = new MemberModel();
				member.setId(obj.getInt("id"));
				member.setName(obj.getString("name"));
				member.setNumber(obj.getString("number"));
				member.setMessage(obj.getString("message"));
				memberList.add(member);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return memberList;
	}
}

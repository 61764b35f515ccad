/*
 * One message parsed from a server JSON object; optString turns missing keys into empty strings.
 * isSeleted is local state set through the selection callbacks, and MessageFragment uses it to
 * pick the messages to delete.
 */
package cc.mivito.wangyizb.model;

import org.json.JSONObject;

public class MessageBean {

	private String id;
	private String msg_type;// "1" 电视消息，其他为图片消息
	private String msg_content;
	private String msg_createTime;
	/**
	 * Not read from JSON; starts false.
	 */
	private boolean isSeleted;

	public MessageBean(JSONObject json) {
		id = json.optString("id");
		msg_type = json.optString("msg_type");
		msg_content = json.optString("msg_content");
		msg_createTime = json.optString("msg_createTime");
	}

	public String getId() {
		return id;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public String getMsg_createTime() {
		return msg_createTime;
	}

	public boolean isSeleted() {
		return isSeleted;
	}

	public void setSeleted(boolean isSeleted) {
		this.isSeleted = isSeleted;
	}
}

/*
 * Device record parsed from one server JSON object, with every field read by optString, so absent
 * keys give empty strings. Serializable so it can be passed whole as an intent extra, as
 * LiveShowDetailActivity reads it.
 */
package cc.mivito.wangyizb.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 设备（摄像头）
 */
public class Video implements Serializable {

	/**
	 * An explicit id stops Java from deriving one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String liveNo;// 台号
	private String liveDesc;
	private String status;// "0" 离线
	private String thumbnail;
	private String deviceType;
	private String deviceId;
	private String shareId;
	private String createDate;

	public Video(JSONObject json) {
		name = json.optString("name");
		liveNo = json.optString("liveNo");
		liveDesc = json.optString("liveDesc");
		status = json.optString("status");
		thumbnail = json.optString("thumbnail");
		deviceType = json.optString("deviceType");
		deviceId = json.optString("deviceId");
		shareId = json.optString("shareId");
		createDate = json.optString("createDate");
	}

	public String getName() {
		return name;
	}

	public String getLiveNo() {
		return liveNo;
	}

	public String getLiveDesc() {
		return liveDesc;
	}

	public String getStatus() {
		return status;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getShareId() {
		return shareId;
	}

	public String getCreateDate() {
		return createDate;
	}
}

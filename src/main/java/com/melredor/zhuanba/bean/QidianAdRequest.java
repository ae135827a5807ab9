/*
 * Builds an ad-request body as nested plain objects, with no network call here. The constructor
 * stamps a request id, derives auth as an MD5 of that id and a key, and sets a version. It then
 * fills a Device from the Context, one Imp slot and an empty App. User agent and IP are added
 * afterwards through setUserAgent and setIP, which write into the Device.
 */
package com.melredor.zhuanba.bean;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QidianAdRequest extends BaseModle {
	/**
	 * Field initializers run before the constructor body, so the id is ready when auth is
	 * computed. Two requests created in the same millisecond get the same id.
	 */
	private String requestId = "YOUR_QIDIAN_APP_ID" + System.currentTimeMillis();
	private String auth;
	private String version;
	private Device device;
	private List<Imp> imps;
	private App app;

	/**
	 * Writes through to the nested Device, so the value lands in the device section of the
	 * request.
	 */
	public void setUserAgent(String userAgent) {
		if (device != null) {
			device.setUserAgent(userAgent);
		}
	}

	public void setIP(String ip) {
		if (device != null) {
			device.setIp(ip);
		}
	}

	public QidianAdRequest(Context context) {
		List<String> authParams = new ArrayList<String>();
		authParams.add(requestId);
		authParams.add("YOUR_QIDIAN_AUTH_KEY");
		// The hash covers requestId then the key in that order, so auth differs for every request
		// id.
		auth = CommonUtils.md5Hex(authParams);
		version = "2.5.1";

		device = new Device(context);
		imps = new ArrayList<Imp>();
		// Exactly one impression slot, with id 1 and count 0.
		imps.add(new Imp());
		app = new App();
	}

	public static class Imp {
		private int id;
		private int count;

		public Imp(int id, int count) {
			super();
			this.id = id;
			this.count = count;
		}

		/**
		 * count keeps its default of 0.
		 */
		public Imp() {
			super();
			this.id = 1;
		}
	}

	public static class App {
		private String pkgName;
		private String appName;
		private String category;

		public App(String pkgName, String appName, String category) {
			super();
			this.pkgName = pkgName;
			this.appName = appName;
			this.category = category;
		}

		/**
		 * All three fields stay null.
		 */
		public App() {
			super();
		}
	}

	public static class Device {
		private Geo geo;
		private String ip;
		private String userAgent;
		private String deviceId;
		private int network;
		private int deviceType;
		private String imei;
		private String androidId;
		private String brand;
		private String model;
		private String os;
		private String osVersion;
		private int carrier;
		private String mac;
		private String imeiMd5;

		public String getIp() {
			return ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public String getUserAgent() {
			return userAgent;
		}

		public void setUserAgent(String userAgent) {
			this.userAgent = userAgent;
		}

		public Device(Context context) {
			// With a null context every field keeps its default: network and deviceType are 0 and
			// all strings are null.
			if (context == null) {
				return;
			}
			deviceId = CommonUtils.getImei(context);

			String network_type = ApiUrls.getNetworkTypeName(context);
			// Maps the type name to a number: "wf" gives 6, "2g" to "5g" give 2 to 5 (so "4g"
			// gives 4), and anything else gives 1. A null name would throw NullPointerException in
			// a String switch.
			switch (network_type) {
				case "wf":
					this.network = 6;
					break;
				case "2g":
					this.network = 2;
					break;
				case "3g":
					this.network = 3;
					break;
				case "4g":
					this.network = 4;
					break;
				case "5g":
					this.network = 5;
					break;
				default:
					this.network = 1;
					break;
			}

			deviceType = 1;
			// Comes from the same call as deviceId, so both fields hold the same value.
			imei = CommonUtils.getImei(context);
			androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			// Upper-cased only when non-empty, for example "a1b2" becomes "A1B2". An empty or null
			// value is left as it is.
			if (!StringUtils.isEmpty(androidId)) {
				androidId = androidId.toUpperCase();
			}

			brand = Build.BRAND;

			model = Build.MODEL;
			os = "android";
			osVersion = CommonUtils.getOsVersion();
			carrier = CommonUtils.getSimOperatorType(context);
			// toUpperCase is called directly, so getMacAddress3 must return a non-null string
			// here.
			mac = ApiUrls.getMacAddress3(context).toUpperCase();
		}

        public static class Geo {
            private double latitude;
            private double longitude;
        }
	}
}

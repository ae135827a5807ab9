/*
 * Represents a server response with error code, message, extra payload s, toast data, coin reward
 * text and three lists of PushTagModle. analyseRequestData is the entry point: it records
 * error_code, posts the toast, and on code "0" copies s and shows the coin toast. It then applies
 * superProperties and tracklist through setSuperPropertiesData, registers user_tags as push tags,
 * and returns true; any other code returns false. The helpers catch and drop exceptions, so a bad
 * entry silently ends its own processing.
 */
package com.melredor.zhuanba.bean;

import android.os.Bundle;

import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.ToastUtils;
import com.umeng.analytics.dplus.UMADplus;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import java.util.HashMap;
import java.util.List;

public class RequestModle extends BaseModle {
	private String error_code;
	private String error_msg;
	private String s;

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	/**
	 * Only the tag names of these entries are used, and they are all added as push tags.
	 */
	private List<PushTagModle> user_tags;

	public List<PushTagModle> getUser_tags() {
		return user_tags;
	}

	public void setUser_tags(List<PushTagModle> user_tags) {
		this.user_tags = user_tags;
	}

	private List<PushTagModle> superProperties;

	public List<PushTagModle> getSuperProperties() {
		return superProperties;
	}

	public void setSuperProperties(List<PushTagModle> superProperties) {
		this.superProperties = superProperties;
	}

	private String coin_msg;
	private String coin_count;
	private String coin_time;

	public String getCoin_msg() {
		return coin_msg;
	}

	public void setCoin_msg(String coin_msg) {
		this.coin_msg = coin_msg;
	}

	public String getCoin_count() {
		return coin_count;
	}

	public void setCoin_count(String coin_count) {
		this.coin_count = coin_count;
	}

	public String getCoin_time() {
		return coin_time;
	}

	public void setCoin_time(String coin_time) {
		this.coin_time = coin_time;
	}

	private List<PushTagModle> tracklist;

	public List<PushTagModle> getTracklist() {
		return tracklist;
	}

	public void setTracklist(List<PushTagModle> tracklist) {
		this.tracklist = tracklist;
	}

	private ToastModle toastShow;

	public ToastModle getToastShow() {
		return toastShow;
	}

	public void setToastShow(ToastModle toastShow) {
		this.toastShow = toastShow;
	}

	/**
	 * bundle and activity must be non-null. error_code is written even when null, and the toast is
	 * posted whatever the code.
	 */
	public boolean analyseRequestData(Bundle bundle, final BaseActivity activity) {
		bundle.putString("error_code", error_code);
		if (!activity.isFinishing()) {
			// Posted to the UI thread so this method can be called from a background thread.
			// Failures while showing the toast are dropped.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						ToastUtils.showToast(activity, toastShow);
					} catch (Exception e) {
					}
				}
			});
		}

		// Only the exact string "0" counts as success. null or "00" take the false branch.
		if ("0".equals(error_code)) {
			if (!StringUtils.isEmpty(s)) {
				bundle.putString("s", s);
			}
			showCoinToast(activity);
			// superProperties are applied before tracklist, so if both write the same preference
			// key, the tracklist value is the one kept.
			setSuperProperties(activity, superProperties);
			setSuperProperties(activity, tracklist);
			setTags(activity);
			return true;
		} else {
			return false;
		}
	}

	private void showCoinToast(final BaseActivity activity) {
		// Needs both message and count. coin_time is optional and may stay null.
		if (StringUtils.isEmpty(coin_msg) || StringUtils.isEmpty(coin_count)) {
			return;
		}
		if (!activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						UserTaskModle modle = new UserTaskModle(coin_msg, coin_count);
						modle.setCoin_time(coin_time);
						ToastUtils.showUserTaskToast(activity, null, modle);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Each entry's own errors are caught inside setSuperPropertiesData. An exception escaping to
	 * this catch, such as from a null entry, ends the loop and skips the remaining entries.
	 */
	public void setSuperProperties(BaseActivity activity, List<PushTagModle> superProperties) {
		try {
			if (superProperties != null && superProperties.size() > 0) {
				for (PushTagModle modle : superProperties) {
					setSuperPropertiesData(modle, activity);
				}
			}
		} catch (Exception e) {
		}
	}

	private void setSuperPropertiesData(PushTagModle modle, BaseActivity activity) {
		// This read is outside the try below, so a null entry throws to the caller.
		String properties = modle.getTagProperty();
		if (StringUtils.isEmpty(properties)) {
			// An empty property defaults to code "2", the analytics super-property handling.
			properties = "2";
		}
		try {
			// Codes run in list order and share one modle. With "3,1", code 3 may blank tagName
			// when the action is "2", so code 1 then records an empty name.
			String[] ps = properties.split(",");
			for (String p : ps) {
				// Code "2": action "2" unregisters the keyword. Otherwise the entry is tracked as
				// an event when trackContent is present, or registered as keyword → tagName.
				if ("2".equals(p)) {
					if ("2".equals(modle.getTagAction())) {
						UMADplus.unregisterSuperProperty(activity, modle.getKeyword());
					} else {
						if (!StringUtils.isEmpty(modle.getTrackContent())) {
							HashMap<String, Object> map = JsonUtils.toMap(modle.getTrackContent());
							// In this event branch the keyword maps to tagAction, whereas the
							// register branch below uses tagName.
							map.put(modle.getKeyword(), modle.getTagAction());
							UMADplus.track(activity, modle.getTrackEventName(), map);
						} else {
							UMADplus.registerSuperProperty(activity, modle.getKeyword(), modle.getTagName());
						}
					}
				} else if ("3".equals(p)) {
					if ("2".equals(modle.getTagAction())) {
						// Removal writes an empty string rather than deleting the key, and it
						// changes this modle for any later codes.
						modle.setTagName("");
					}

					PrefUtils.putString(activity, modle.getKeyword(), modle.getTagName());
					if (!StringUtils.isEmpty(modle.getTrackContent())) {
						HashMap<String, String> map = JsonUtils.toMap(modle.getTrackContent());
						for (String key : map.keySet()) {
							PrefUtils.putString(activity, key, map.get(key));
						}
					}
				} else if ("1".equals(p)) {
					// Code "1": the event name falls back to the fixed literal when trackEventName
					// is empty. trackContent pairs are added after the keyword, so a matching key
					// in them overrides it.
					String eventName;
					if (StringUtils.isEmpty(modle.getTrackEventName())) {
						eventName = "点击";
					} else {
						eventName = modle.getTrackEventName();
					}
					HashMap<String, String> map = new HashMap<>();
					map.put(modle.getKeyword(), modle.getTagName());
					if (!StringUtils.isEmpty(modle.getTrackContent())) {
						map.putAll(JsonUtils.toMap(modle.getTrackContent()));
					}
					// The same pairs go to two reporting calls, one taking a String map and one an
					// Object map.
					activity.umengEvent(activity, eventName, map);

					HashMap<String, Object> objectMap = new HashMap<>();
					objectMap.put(modle.getKeyword(), modle.getTagName());
					if (!StringUtils.isEmpty(modle.getTrackContent())) {
						objectMap.putAll(JsonUtils.toMap(modle.getTrackContent()));
					}
					activity.trackUmeng(activity, eventName, objectMap);
				} else if ("4".equals(p)) {
					String jsonStr = PrefUtils.getString(activity, "url_params_map");
					HashMap params;
					if (StringUtils.isEmpty(jsonStr)) {
						params = new HashMap<String, String>();
					} else {
						params = JsonUtils.toMap(jsonStr);
					}

					HashMap<String, String> trackMap = null;
					if (!StringUtils.isEmpty(modle.getTrackContent())) {
						trackMap = JsonUtils.toMap(modle.getTrackContent());
					}

					if ("2".equals(modle.getTagAction())) {
						params.remove(modle.getKeyword());
						if (trackMap != null) {
							for (String key : trackMap.keySet()) {
								params.remove(key);
							}
						}
					} else {
						params.put(modle.getKeyword(), modle.getTagName());
						if (trackMap != null) {
							for (String key : trackMap.keySet()) {
								params.put(key, trackMap.get(key));
							}
						}
					}

					String jsonParams = "";
					// An emptied map is stored as "", which the next read treats as a fresh map.
					if (params != null && params.size() > 0) {
						jsonParams = JsonUtils.toJson(params);
					}
					PrefUtils.putString(activity, "url_params_map", jsonParams);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Collects every tag name into an array and adds them through the activity's tagManager.
	 * Errors are printed rather than rethrown.
	 */
	private void setTags(BaseActivity activity) {
		try {
			if (user_tags != null && user_tags.size() > 0) {
				String[] tags = new String[user_tags.size()];
				StringBuffer sb = new StringBuffer();

				for (int i = 0, len = tags.length; i < len; i++) {
					tags[i] = user_tags.get(i).getTagName();
					sb.append(",");
					sb.append(tags[i]);
				}

				setUmengTags(tags, activity.tagManager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes an empty action, so this always takes the add path.
	 */
	private void setUmengTags(String[] tags, TagManager manager) {
		setUmengTags(tags, manager, "");
	}

	private void setUmengTags(String[] tags, TagManager manager, String action) {
		try {
			// Only action "2" deletes. The callbacks ignore their result, so a failed add or
			// delete goes unnoticed here.
			if ("2".equals(action)) {
				manager.deleteTags(new TagManager.TCallBack() {
					@Override
					public void onMessage(boolean isSuccess, ITagManager.Result result) {
					}
				}, tags);
			} else {
				manager.addTags(new TagManager.TCallBack() {
					@Override
					public void onMessage(boolean isSuccess, ITagManager.Result result) {
					}
				}, tags);
			}
		} catch (Exception e) {
		}
	}
}

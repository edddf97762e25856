/*
 * Parses the balance answer into fields and arrays and can turn them back into the same JSON.
 * base, gift and score are required. packages and giftdetail may be missing, and then they become
 * empty arrays, so a parsed Balance never holds null arrays. Each package keeps its raw JSON
 * object, which lets toString write it back unchanged.
 */
package com.selroria.ipcall534.vo;

import com.selroria.ipcall534.proto.Response;
import com.selroria.ipcall534.util.Contract;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account balance as the balance answer gives it:
 * {"base":"..","gift":"..","score":"..","packages":[{"id":..,"name":..,"v":"true"|"false"}],
 * "giftdetail":[["amount","yyyy-MM-dd"],..]}. toString gives the same JSON back.
 */
public final class Balance {
	static final String BASE = "base";
	static final String GIFT = "gift";
	static final String SCORE = "score";
	static final String PACKAGES = "packages";
	static final String GIFT_DETAIL = "giftdetail";

	String mBase;
	String mGift;
	String mScore;
	BasePackage[] mPackages;
	String[][] mGiftDetail;

	Balance() {
	}

	/**
	 * The JSON object comes from resp.getResp(); a null resp throws IllegalArgumentException.
	 */
	public static Balance createFromResponse(Response resp) throws JSONException {
		Contract.require(resp != null, "resp == null");
		return createFromJson(resp.getResp());
	}

	public static Balance createFromJsonString(String json) throws JSONException {
		Contract.require(Strings.notEmpty(json), "json is empty");
		return createFromJson(new JSONObject(json));
	}

	static Balance createFromJson(JSONObject json) throws JSONException {
		final Balance b = new Balance();
		// getString throws JSONException when the key is missing, so an answer without base, gift
		// or score fails as a whole.
		b.mBase = json.getString(BASE);
		b.mGift = json.getString(GIFT);
		b.mScore = json.getString(SCORE);

		final JSONArray packages = json.optJSONArray(PACKAGES);
		b.mPackages = new BasePackage[packages == null ? 0 : packages.length()];
		for (int i = 0; i < b.mPackages.length; i++) {
			b.mPackages[i] = new BasePackage(packages.getJSONObject(i));
		}

		final JSONArray detail = json.optJSONArray(GIFT_DETAIL);
		// Rows are copied cell by cell, so a row of two strings becomes a String[2]; each row
		// keeps its own length.
		b.mGiftDetail = new String[detail == null ? 0 : detail.length()][];
		for (int i = 0; i < b.mGiftDetail.length; i++) {
			final JSONArray row = detail.getJSONArray(i);
			b.mGiftDetail[i] = new String[row.length()];
			for (int j = 0; j < row.length(); j++) {
				b.mGiftDetail[i][j] = row.getString(j);
			}
		}
		return b;
	}

	public String getBaseValue() {
		return mBase;
	}

	public String getGiftValue() {
		return mGift;
	}

	public String getScore() {
		return mScore;
	}

	/**
	 * Returns the array itself, so any change the caller makes also shows up in toString.
	 */
	public BasePackage[] getBasePackage() {
		return mPackages;
	}

	/** Rows of gift credit; column 1 of each row is its expiry date, "yyyy-MM-dd". */
	public String[][] getGiftDetail() {
		return mGiftDetail;
	}

	@Override
	public String toString() {
		final JSONObject json = new JSONObject();
		try {
			json.put(BASE, mBase);
			json.put(GIFT, mGift);
			json.put(SCORE, mScore);
			final JSONArray packages = new JSONArray();
			for (BasePackage p : mPackages) {
				// The stored object goes back as it is, with any keys beyond id, name and v.
				packages.put(p.mJson);
			}
			json.put(PACKAGES, packages);
			final JSONArray detail = new JSONArray();
			for (String[] row : mGiftDetail) {
				final JSONArray r = new JSONArray();
				for (String s : row) {
					r.put(s);
				}
				detail.put(r);
			}
			json.put(GIFT_DETAIL, detail);
		} catch (JSONException e) {
			// toRuntime throws on its own, so a JSONException here never reaches the return.
			Exceptions.toRuntime(e);
		}
		return json.toString();
	}

	/**
	 * A package of the account, kept as the server sent it; "v" is "true" for a new gift.
	 */
	public static final class BasePackage {
		final JSONObject mJson;

		BasePackage(JSONObject json) {
			mJson = json;
		}

		public String getId() {
			// optString gives "" when the key is absent.
			return mJson.optString("id");
		}

		public String getName() {
			return mJson.optString("name");
		}

		public String getV() {
			return mJson.optString("v");
		}
	}
}

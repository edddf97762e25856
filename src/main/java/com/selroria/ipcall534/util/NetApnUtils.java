/*
 * Names the current network type with one of the string constants and can make a named APN the
 * preferred one through the telephony content provider.
 */
package com.selroria.ipcall534.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.selroria.ipcall534.main.Runtimes;

public final class NetApnUtils {
    public static final String DEFAULT_NET = "";
    // 声明常量
    public static final String MOBILE_SERVICE_CM_NET = "cmnet"; // China Mobile net
    public static final String MOBILE_SERVICE_CM_WAP = "cmwap"; // China Mobile wap
    public static final String MOBILE_SERVICE_3G_NET = "3gnet"; // China Unicom 3G net
    public static final String MOBILE_SERVICE_UN_NET = "uninet"; // China Unicom net
    public static final String MOBILE_SERVICE_3G_WAP = "3gwap"; // China Unicom 3G wap
    public static final String MOBILE_SERVICE_UN_WAP = "uniwap"; // China Unicom wap
    public static final String MOBILE_SERVICE_CT_NET = "ctnet"; // China Telecom net
    public static final String MOBILE_SERVICE_CT_WAP = "ctwap"; // China Telecom wap
    public static final String MOBILE_SERVICE_WIFI = "wifi"; // WIFI
    public static final String MOBILE_SERVICE_UNKNOW = "unknow"; // unknown

    /**
     * The preferred-APN row of the telephony provider, which updateCurrentAPN writes to.
     */
    public static final Uri CURRENT_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /** APN list **/
    public static final Uri APN_LIST_URI = Uri.parse("content://telephony/carriers");

    NetApnUtils() {
    }

    /**
     * Returns "wifi" only when Wi-Fi is CONNECTED; unlike HttpExecutor.isWifiOn, CONNECTING does
     * not count. Otherwise the mobile network's extra info is lowercased and matched, and 3gnet
     * and 3gwap fold into uninet and uniwap. Example: extra info "CMWAP" becomes "cmwap" and
     * returns MOBILE_SERVICE_CM_WAP. No match, or any exception such as missing extra info, gives
     * "unknow".
     */
    public static final String get() {

        try {
            NetworkInfo.State wifi = ((ConnectivityManager) Runtimes.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (wifi.toString().equals("CONNECTED")) {
                return MOBILE_SERVICE_WIFI;
            }
            NetworkInfo mobileInfo = ((ConnectivityManager) Runtimes.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            String info = mobileInfo.getExtraInfo().toLowerCase();
            if (MOBILE_SERVICE_CM_NET.equals(info)) {
                return MOBILE_SERVICE_CM_NET;
            } else if (MOBILE_SERVICE_CM_WAP.equals(info)) {
                return MOBILE_SERVICE_CM_WAP;
            } else if (MOBILE_SERVICE_3G_NET.equals(info) || (MOBILE_SERVICE_UN_NET.equals(info))) {
                return MOBILE_SERVICE_UN_NET;
            } else if (MOBILE_SERVICE_3G_WAP.equals(info) || (MOBILE_SERVICE_UN_WAP.equals(info))) {
                return MOBILE_SERVICE_UN_WAP;
            } else if (MOBILE_SERVICE_CT_NET.equals(info)) {
                return MOBILE_SERVICE_CT_NET;
            } else if (MOBILE_SERVICE_CT_WAP.equals(info)) {
                return MOBILE_SERVICE_CT_WAP;
            }
        } catch (Exception e) {
            Exceptions.ignore(e);
            Log.i("see", "ConnectivityManager is null");
        }
        return MOBILE_SERVICE_UNKNOW;
    }


    /**
     * Finds the first APN row whose apn column equals the lowercased name and whose current column
     * is 1, then stores its _id as apn_id in the preferred-APN row. Returns 1 when a row was found
     * and 0 when none was found or an SQLException occurred. Other exceptions propagate, and
     * newAPN must be non-null because it is lowercased.
     */
    public static final int updateCurrentAPN(ContentResolver resolver, String newAPN) {
        Log.i("see", "updateCurrentAPN is start?");
        Cursor cursor = null;
        try {

            cursor = resolver.query(APN_LIST_URI, null, " apn = ? and current = 1",
                    new String[]{newAPN.toLowerCase()}, null);
            String apnId = null;
            if (cursor != null && cursor.moveToFirst()) {
                apnId = cursor.getString(cursor.getColumnIndex("_id"));
                cursor.close();
            }
            if (apnId != null) {
                ContentValues values = new ContentValues();
                values.put("apn_id", apnId);
                resolver.update(CURRENT_APN_URI, values, null, null);

                IntentFilter upIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                Log.i("see", "upIntentFilter is change " + upIntentFilter);
                return 1;
            } else {
                Log.i("see", "apn id not found, return 0.");
            }
        } catch (SQLException ex) {
            Exceptions.ignore(ex);
            Log.i("see", "upIntentFilter is wrong ");
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

}

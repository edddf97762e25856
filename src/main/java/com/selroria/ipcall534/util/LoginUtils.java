/*
 * Helpers that decide from the stored uid whether the user must log in, and that open the login or
 * register screens, either directly or through a dialog.
 */
package com.selroria.ipcall534.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.BaseDialog;
import com.selroria.ipcall534.activity.LoginActivity;
import com.selroria.ipcall534.activity.RegisterManuActivity;
import com.selroria.ipcall534.setting.UserSetting;

public final class LoginUtils {

    /**
     * Package-private constructor; all members are static.
     */
    LoginUtils() {
    }

    /** True when no uid is stored, so the user must log in first: every caller opens login on true. */
    public static boolean needsLogin(Context ctx) {
        String uid = UserSetting.getUid();
        return Strings.isEmpty(uid);
    }

    /**
     * Opens the login screen without finishing the caller.
     */
    public static void login(final Context ctx) {
        Intent intent = new Intent(ctx, LoginActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * The dialog offers two buttons, one for existing accounts and one for registering, and
     * setCancelable(false) is called on what show() returns. Either button opens its screen and,
     * when ctx is an Activity, finishes it so the user does not come back to it.
     */
    public static void logininCallscreen(final Context ctx) {
        new BaseDialog.Builder(ctx)
                .setTitle(ctx.getResources().getString(R.string.land_tip))
                .setMessage(ctx.getResources().getString(R.string.setting_login_tip))
                .setYesListener("已有账户", new BaseDialog.YesListener() {

                    @Override
                    public void doYes() {
                        Intent intent = new Intent(ctx, LoginActivity.class);
                        ctx.startActivity(intent);
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).finish();
                        }
                    }
                })
                .setCancelListener("立即注册", new BaseDialog.CancelListener() {
                    @Override
                    public void doCancel() {
                        Intent intent = new Intent(ctx, RegisterManuActivity.class);
                        ctx.startActivity(intent);
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).finish();
                        }
                    }
                }).show().setCancelable(false);

    }


}

/*
 * Handles a text HTTP response for a login attempt with the same branching as
 * SettingsCancelLoginHandler, but reaches the fragment through a SettingsFirstStartChoiceListener.
 */
package com.renlaria.android.fragments;

import android.annotation.SuppressLint;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

class SettingsFirstStartChoiceLoginHandler extends TextHttpResponseHandler
{

    /**
     * Takes login, slot and password in that order; loginMulti receives them as login, password,
     * slot.
     */
    SettingsFirstStartChoiceLoginHandler(SettingsFirstStartChoiceListener parent, String login, int sel, String password)
    {
        outer = parent;
        this.login = login;
        this.sel = sel;
        this.password = password;
    }

    final SettingsFirstStartChoiceListener outer;
    private final String login;
    private final int sel;
    private final String password;

    @SuppressLint("SetJavaScriptEnabled")
    public void onFailure(int statusCode, Header headers[], String responseString, Throwable throwable)
    {
        // A failure body mentioning "2fa" is treated like success and continues to loginMulti.
        // Null or "captcha_sid" bodies show the first long toast, and all other failures show the
        // second.
        if(responseString != null && responseString.contains("2fa"))
            outer.fragment.loginMulti(login, password, sel);
        else
        if(responseString == null || responseString.contains("captcha_sid"))
            Toast.makeText(outer.fragment.getActivity(), "\u041A\u0440\u0438\u0442\u0438\u0447\u0435\u0441\u043A\u0430\u044F \u043E\u0448\u0438\u0431\u043A\u0430, \u043F\u043E\u043F\u0440\u043E\u0431\u0443\u0439\u0442\u0435 \u0441\u043D\u043E\u0432\u0430 :(", Toast.LENGTH_LONG).show();
        else
            Toast.makeText(outer.fragment.getActivity(), "\u0414\u0430\u043D\u043D\u044B\u0435 \u0434\u043B\u044F \u0432\u0445\u043E\u0434\u0430 \u043D\u0435\u0432\u0435\u0440\u043D\u044B\u0435", Toast.LENGTH_LONG).show();
    }

    public void onSuccess(int statusCode, Header headers[], String responseString)
    {
        // Every success continues to loginMulti without reading the response body.
        outer.fragment.loginMulti(login, password, sel);
    }
}

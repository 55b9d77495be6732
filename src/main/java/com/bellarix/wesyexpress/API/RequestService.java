package com.bellarix.wesyexpress.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bellarix.wesyexpress.Models.CodeResponse;
import com.bellarix.wesyexpress.Models.Country;
import com.bellarix.wesyexpress.Models.User;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.Utilites.Interfaces.Constants;
import com.bellarix.wesyexpress.Utilites.Interfaces.RequestsListener;
import com.bellarix.wesyexpress.Utilites.Tools;
import com.bellarix.wesyexpress.Utilites.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the operator's server. The code request goes to R.string.code_request_url and saves
 * the operator's settings; the later requests go to the links among those settings. Each request
 * answers to the listener that was set when it was sent.
 */
public class RequestService {

    private static RequestService instance;

    /**
     * One service per application, so all screens share one request queue.
     */
    public static RequestService shared(Context context) {

        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext)
            instance = new RequestService(appContext);
        return instance;
    }

    private Context context;
    private RequestQueue requestQueue;
    private RequestsListener requestsListener;

    private RequestService(Context context) {

        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    public void setRequestsListener(RequestsListener requestsListener) {

        this.requestsListener = requestsListener;
    }

    /**
     * Sends an activation code. "success" saves the operator's settings before the listener gets
     * the CodeResponse; a refused code or a network failure ends in requestEndedWithError.
     */
    public void codeRequest(String code) {

        Map<String, String> params = UserProfile.shared(context).getDeviceData();
        params.put("code", code);

        final RequestsListener listener = requestsListener;
        send(context.getString(R.string.code_request_url), params, listener, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CodeResponse codeResponse;
                try {
                    codeResponse = parseCodeResponse(new JSONObject(response));
                } catch (JSONException e) {
                    listener.requestEndedWithError(new VolleyError(e));
                    return;
                }
                if (codeResponse.getMessage().equals("success")) {
                    UserProfile.shared(context).saveUser(codeResponse.getUser());
                }
                listener.requestCompleted(codeResponse);
            }
        });
    }

    /**
     * Phone sign-up at the operator's sms_register link. code "-1" asks for an SMS code; the
     * answer is a status code ("201", "403", ...) or the account's credentials as JSON.
     */
    public void registerRequest(Country country, String phone, String code) {

        Map<String, String> params = UserProfile.shared(context).getDeviceData();
        params.put("phone", phone);
        params.put("code", code);
        params.put("country", country.getCode());
        params.put("prefix", country.getPrefix());

        sendForString(UserProfile.shared(context).getUser().getSms_register(), params);
    }

    /**
     * The signed-in account's balance, a number such as "12.5".
     */
    public void getBalance(String balanceLink) {

        UserProfile userProfile = UserProfile.shared(context);
        Map<String, String> params = userProfile.getDeviceData();
        params.put("l", userProfile.getUserData().getUsername());
        params.put("p", userProfile.getUserData().getPassword());

        sendForString(balanceLink, params);
    }

    /**
     * The price of a call to number at the operator's rate link, as JSON {"cr":{"r":..,"d":..}}.
     */
    public void callPriceRequest(String number) {

        Map<String, String> params = UserProfile.shared(context).getDeviceData();
        params.put("number", number);

        sendForString(UserProfile.shared(context).getUser().getRate(), params);
    }

    private void sendForString(String url, Map<String, String> params) {

        final RequestsListener listener = requestsListener;
        send(url, params, listener, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.requestCompleted(response);
            }
        });
    }

    private void send(String url, Map<String, String> params, final RequestsListener listener,
                      Response.Listener<String> responseListener) {

        StringRequest request = new StringRequest(Request.Method.GET, url + Tools.convertMapToUriParams(params),
                responseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.requestEndedWithError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", Constants.USER_AGENT);
                return headers;
            }
        };
        // balances and prices change, so answers are never taken from the cache
        request.setShouldCache(false);

        listener.requestStarted();
        requestQueue.add(request);
    }

    private CodeResponse parseCodeResponse(JSONObject json) {

        User user = new User();
        user.setName(json.optString("name"));
        user.setImage(json.optString("image"));
        user.setUser_id(json.optInt("user_id"));
        user.setSip_ip(json.optString("sip_ip"));
        user.setSip_port(json.optString("sip_port"));
        user.setBalance_link(json.optString("balance_link"));
        user.setAccount_link(json.optString("account_link"));
        user.setAbout_us_link(json.optString("about_us_link"));
        user.setSms_status(json.optBoolean("sms_status"));
        user.setSms_link(json.optString("sms_link"));
        user.setLimit_sessions(json.optInt("limit_sessions"));
        user.setProtocols(json.optString("protocols"));
        user.setProxy(json.optString("proxy"));
        user.setSupport_email(json.optString("support_email"));
        user.setRcs_vps(json.optBoolean("rcs_vps"));
        user.setSms_register(json.optString("sms_register"));
        user.setCall_back_register(json.optString("call_back_register"));
        user.setRate(json.optString("rate"));
        user.setLogin(json.optBoolean("login"));

        return new CodeResponse(json.optString("message"), user);
    }
}

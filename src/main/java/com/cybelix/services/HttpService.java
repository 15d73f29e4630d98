/*
 * Sends HTTP GET and POST requests built from name/value maps and turns responses into key/value
 * maps, JSON objects, raw strings or status codes, and builds the OAuth token, openid and
 * user-info requests on top of these helpers. Each request helper first rewrites an https URL
 * through toSnsServer, then encodes the map as UTF-8 URL-encoded pairs, sending none when the map
 * is null or empty. Every call creates its own DefaultHttpClient, so no connection state is shared
 * between calls. The login flow runs getTToken on a code to obtain an access_token, getTOpenId on
 * that token, and getTUserInfo with both. Errors are printed or logged and collapsed into null or
 * negative values.
 */
package com.cybelix.services;

import com.cybelix.activitys.login.QQLoginActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.tencent.UserInfo;
import com.ixreria.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpService {
    private static final String TAG = "=====HttpService=====";

    /**
     * Parameter names for the token endpoint; they are used as keys in the request maps and so end
     * up as query-string names.
     */
    public static final String T_CODE = "code";// 请求码
    public static final String T_GRANT_TYPE = "grant_type";// authorization_code"
    public static final String T_CLIENT_ID = "client_id";// 申请应用时分配的AppID
    public static final String T_CLIENT_SECRET = "client_secret";// 申请应用时分配的AppKey
    public static final String T_REDIRECT_URI = "redirect_uri";// 成功授权后的回调地址
    /**
     * Full https address, so every helper that receives it rewrites it through toSnsServer before
     * sending.
     */
    public static final String T_OAUTH_TOKEN = "https://openmobile.qq.com/oauth2.0/token";// 获取回调地址，其中包括token、expires_in、openid等信息
    public static final String T_REFRESH_TOKEN = "refresh_token";// 用于刷新Access
                                                                 // Token
    public static final String T_ACCESS_TOKEN = "access_token";
    public static final String T_EXPIRES_IN = "expires_in";
    public static final String T_PAY_TOKEN = "pay_token";

    public static final String T_ERROR = "error";
    public static final String T_ERROR_DESC = "error_description";

    public static final String T_OPEN_ID_URL = "https://openmobile.qq.com/oauth2.0/me";// 向Qzone请求用户OpenID
    public static final String T_OPEN_ID = "openid";
    public static final String T_RET = "ret";// 返回码

    /**
     * The app id is sent a second time under this name for the user-info request, alongside
     * access_token and openid.
     */
    public static final String T_COMSUMER_ID = "oauth_consumer_key";// 申请应用时分配的AppID
    public static final String T_FORMAT = "format";
    public static final String T_GET_USER_INFO_URL = "https://openmobile.qq.com/user/get_user_info";// 获取用户详细信息

    /**
     * https://HOST/PATH?... goes to the share and sign-in services' address (R.string.snsServer) as
     * HOST/PATH?...; other URLs stay as they are.
     */
    private static String toSnsServer(String url) {
        return url.startsWith("https://") ? Constant.SNS_SERVER + url.substring("https://".length()) : url;
    }

    /**
     * 获取 腾讯 的 t_token
     * 
     * @param code 第一次获得的 code
     * @return
     */
    public static Map<String, String> getTToken(String code) {
        // Sends an authorization_code grant with the app id, app key and the redirect URI read
        // from QQLoginActivity.rUrl; the reply is parsed as key=value pairs by getDataNoJson, not
        // as JSON.
        Map<String, String> params = new HashMap<String, String>();
        params.put(T_CODE, code);
        params.put(T_GRANT_TYPE, "authorization_code");
        params.put(T_CLIENT_ID, Constant.TENCENT_CONNECT_APP_ID);
        params.put(T_CLIENT_SECRET, Constant.TENCENT_CONNECT_APP_KEY);
        params.put(T_REDIRECT_URI, QQLoginActivity.rUrl);
        // https://openmobile.qq.com其中包括token(access_token)、expires_in(expires_time)、openid(还可能返回pay_token）等信息
        Map<String, String> rm = HttpService.getDataNoJson(HttpService.T_OAUTH_TOKEN, params);
        // Callers get null for failure and for a map without access_token, so they need to check only for null.
        if (rm == null || !rm.containsKey(T_ACCESS_TOKEN)) {
            rm = null;
        }
        return rm;
    }

    /**
     * 刷新 t_token
     * 
     * @param refreshToken 用于刷新token的token
     * @return
     */
    public static Map<String, String> refreshTToken(String refreshToken) {
        // Unlike getTToken, only a null or empty map counts as failure here, so a reply whose
        // pairs lack access_token is still returned and callers must look for the keys they need.
        Map<String, String> params = new HashMap<String, String>();
        params.put(T_GRANT_TYPE, T_REFRESH_TOKEN);
        params.put(T_CLIENT_ID, Constant.TENCENT_CONNECT_APP_ID);
        params.put(T_CLIENT_SECRET, Constant.TENCENT_CONNECT_APP_KEY);
        params.put(T_REFRESH_TOKEN, refreshToken);
        // https://openmobile.qq.com其中包括token(access_token)、expires_in(expires_time)、openid(还可能返回pay_token）等信息
        Map<String, String> rm = HttpService.getDataNoJson(HttpService.T_OAUTH_TOKEN, params);
        if (rm == null || rm.size() == 0) {
            rm = null;
        }
        return rm;
    }

    /**
     * 通过任一接口获取用户信息后才能获取 t openid
     * 
     * @param token tOAuth里获取
     * @param openId tOAuth里获取
     * @return
     */
    public static UserInfo getTUserInfo(String token, String openId) {
        // format=json asks for a JSON body, which getData cuts down to the outermost braces before
        // parsing.
        Map<String, String> params = new HashMap<String, String>();
        params.put(T_ACCESS_TOKEN, token);
        params.put(T_OPEN_ID, openId);// openId
        params.put(T_COMSUMER_ID, Constant.TENCENT_CONNECT_APP_ID);
        params.put(T_FORMAT, "json");
        // 其返回内容与 用户 --- 用户信息 接口 的返回内容一样
        JSONObject json = HttpService.getData(T_GET_USER_INFO_URL, params);
        // Null when getData rejects the response, for example a non-200 status or an "error"
        // field.
        return json == null ? null : new UserInfo(json);
    }

    /**
     * 获取 腾讯 的 openId
     * 
     * @param token
     * @return
     */
    public static String getTOpenId(String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(T_ACCESS_TOKEN, token);
        // getData drops any text before the first "{" and after the last "}", so a reply wrapped
        // in other text still parses.
        JSONObject json = HttpService.getData(T_OPEN_ID_URL, params);
        String openId = null;
        // A null reply leaves openId null; a JSON without an openid field also leaves it null
        // after the JSONException is printed.
        if (json == null) {
        } else {
            try {
                openId = json.getString(T_OPEN_ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "tencent openId=[%s]", openId);
        }
        return openId;
    }

    /**
     * 向指定 URL 发送 GET 方法的请求
     * 
     * @param url 发送请求的 URL
     * @return 所代表远程资源的响应
     */
    public static Map<String, String> getDataNoJson(String url, Map<String, String> params) {
        // Example: a 200 body "access_token=abc&expires_in=3600" becomes {access_token=abc,
        // expires_in=3600}; values are taken as sent and are not URL-decoded.
        url = toSnsServer(url);
        List<BasicNameValuePair> paramsList = null;
        if (params != null && params.size() != 0) {
            paramsList = new LinkedList<BasicNameValuePair>();
            // HashMap iteration order decides the order of the pairs in the query string, so it is
            // not the order the caller put them in.
            for (String name : params.keySet()) {
                paramsList.add(new BasicNameValuePair(name, params.get(name)));
            }
        }
        String param = null;
        if (paramsList != null) {
            // 和下面的get带参数方法类似
            param = URLEncodedUtils.format(paramsList, HTTP.UTF_8);
        }
        HttpGet getMethod = null;
        if (paramsList != null) {
            // The encoded pairs follow a single "?", which assumes url carries no query string of
            // its own.
            getMethod = new HttpGet(url + "?" + param);
        } else {
            getMethod = new HttpGet(url);
        }
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(getMethod);
            int resCode = response.getStatusLine().getStatusCode();
            // 返回结果为读取到的string
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(TAG, "resCode = " + resCode);
            if (resCode != HttpStatus.SC_OK) {
                return null;
            } else {
                Map<String, String> rm = new HashMap<String, String>();
                // The whole body is trimmed and split on "&", so an empty body yields one empty
                // piece and an empty-key entry.
                String[] rets = result.trim().split("&");
                for (String ret : rets) {
                    String[] kv = ret.trim().split("=");
                    // String.split drops trailing empty strings, so "k=" gives one piece and maps
                    // k to ""; "a=b=c" gives three pieces and is skipped; a repeated key keeps its
                    // last value.
                    switch (kv.length) {
                    case 1:
                        rm.put(kv[0], "");
                        break;
                    case 2:
                        rm.put(kv[0], kv[1]);
                        break;
                    default:
                        break;
                    }
                }
                return rm;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a protocol or IO exception, which covers connection failures.
        return null;
    }

    /**
     * Returns parsed JSON only on status 200 with a braced body that has no "error" field; otherwise
     * null.
     */
    public static JSONObject getData(String url, Map<String, String> params) {
        // Same URL and query building as getDataNoJson; only the response handling differs.
        url = toSnsServer(url);
        List<BasicNameValuePair> paramsList = null;
        if (params != null && params.size() != 0) {
            paramsList = new LinkedList<BasicNameValuePair>();
            for (String name : params.keySet()) {
                paramsList.add(new BasicNameValuePair(name, params.get(name)));
            }
        }
        String param = null;
        if (paramsList != null) {
            // 和下面的get带参数方法类似
            param = URLEncodedUtils.format(paramsList, HTTP.UTF_8);
        }
        HttpGet getMethod = null;
        if (paramsList != null) {
            getMethod = new HttpGet(url + "?" + param);
        } else {
            getMethod = new HttpGet(url);
        }
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(getMethod);
            int resCode = response.getStatusLine().getStatusCode();
            // 返回结果为读取到的string
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(TAG, "resCode = " + resCode);
            Log.d(TAG, "result = " + result);
            if (resCode != HttpStatus.SC_OK) {
                return null;
            } else {
                // 获取不到真正结果没有{}括号时，返回为null
                int start = result.indexOf("{");
                int end = result.lastIndexOf("}");
                // Covers a body with no "{" and a body whose last "}" comes before its first "{",
                // either of which would make substring throw.
                if (start < 0 || end < start) {
                    return null;
                }
                result = result.substring(start, end + 1);
                Log.d(TAG, "sub result=[%s]", result);
                // A top-level "error" field returns null.
                JSONObject json = new JSONObject(result);
                if (json.has(T_ERROR)) {
                    return null;
                } else {
                    return json;
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // A braced body that is not valid JSON ends here and gives null.
            e.printStackTrace();
        }
        return null;
    }

    // 只有Post方式才能提交,而且无返回结果 返回响应码
    public static int onlyPost(String url, Map<String, String> params) {
        // Returns the HTTP status of any completed request, whatever its value, -1 when the form
        // entity cannot be encoded, and -2 on protocol or IO errors, timeouts included; the
        // response body is never read.
        url = toSnsServer(url);
        List<BasicNameValuePair> paramsList = null;
        if (params != null && params.size() != 0) {
            paramsList = new LinkedList<BasicNameValuePair>();
            for (String name : params.keySet()) {
                paramsList.add(new BasicNameValuePair(name, params.get(name)));
            }
        }
        HttpPost postMethod = null;
        postMethod = new HttpPost(url);
        if (paramsList != null) {
            try {
                postMethod.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                return -1;
            }
        }
        // 超时间
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        int timeoutConnection = 2000;
        // 2000 ms to connect and 2000 ms between reads; this is the only helper that sets
        // timeouts, the others use the client defaults.
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 2000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        // 超时
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        try {
            HttpResponse response = httpClient.execute(postMethod);
            int resCode = response.getStatusLine().getStatusCode();
            Log.d(TAG, "resCode = " + resCode);
            return resCode;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Releases the client's connections whether execute returned or threw; the return
            // value chosen in try or catch still stands.
            httpClient.getConnectionManager().shutdown();
        }
        return -2;
    }

    // 直接返回Response--jsonObject
    public static JSONObject getDataPost(String url, Map<String, String> params) {
        // Same flow as getData but sends the pairs as a UTF-8 form body in a POST rather than in
        // the query string.
        url = toSnsServer(url);
        List<BasicNameValuePair> paramsList = null;
        if (params != null && params.size() != 0) {
            paramsList = new LinkedList<BasicNameValuePair>();
            for (String name : params.keySet()) {
                paramsList.add(new BasicNameValuePair(name, params.get(name)));
            }
        }
        HttpPost postMethod = null;
        postMethod = new HttpPost(url);
        if (paramsList != null) {
            try {
                postMethod.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                return null;
            }
        }
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(postMethod);
            int resCode = response.getStatusLine().getStatusCode();
            // 返回结果为读取到的string
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(TAG, "resCode = " + resCode);
            Log.d(TAG, "result = " + result);
            if (resCode != HttpStatus.SC_OK) {
                return null;
            } else {
                // 获取不到真正结果没有{}括号时，返回为null
                int start = result.indexOf("{");
                int end = result.lastIndexOf("}");
                if (start < 0 || end < start) {
                    return null;
                }
                result = result.substring(start, end + 1);
                Log.d(TAG, "sub result=[%s]", result);
                // This check is a substring test on the braced text, unlike getData's top-level
                // key check, so "error" anywhere, in a key, a value or a longer word such as
                // "errors", gives null.
                if (result.contains("error")) {
                    return null;
                } else {
                    return new JSONObject(result);
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as getDataPost, with the given headers also placed on the request before it is sent.
     */
    public static JSONObject getDataPostWithHeader(String url, Map<String, String> params, Header[] headers) {
        url = toSnsServer(url);
        List<BasicNameValuePair> paramsList = null;
        if (params != null && params.size() != 0) {
            paramsList = new LinkedList<BasicNameValuePair>();
            for (String name : params.keySet()) {
                paramsList.add(new BasicNameValuePair(name, params.get(name)));
            }
        }
        HttpPost postMethod = null;
        postMethod = new HttpPost(url);
        if (paramsList != null) {
            try {
                postMethod.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                return null;
            }
        }
        // setHeaders replaces any headers already on the request with this array; the form content
        // type comes from the entity set above.
        postMethod.setHeaders(headers);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(postMethod);
            int resCode = response.getStatusLine().getStatusCode();
            // 返回结果为读取到的string
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(TAG, "resCode = " + resCode);
            Log.d(TAG, "result = " + result);
            if (resCode != HttpStatus.SC_OK) {
                return null;
            } else {
                // 获取不到真正结果没有{}括号时，返回为null
                int start = result.indexOf("{");
                int end = result.lastIndexOf("}");
                if (start < 0 || end < start) {
                    return null;
                }
                result = result.substring(start, end + 1);
                Log.d(TAG, "sub result=[%s]", result);
                if (result.contains("error")) {
                    return null;
                } else {
                    return new JSONObject(result);
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 向指定 URL 发送 GET 方法的请求
     * 
     * @param url 发送请求的 URL
     * @return 所代表远程资源的响应
     */
    public static String get(String url, Map<String, String> params) {
        // Returns the raw UTF-8 body on status 200 and null on any other status or on a protocol
        // or IO error; unlike getData, it does no brace extraction or JSON parsing.
        url = toSnsServer(url);
        List<BasicNameValuePair> paramsList = null;
        if (params != null && params.size() != 0) {
            paramsList = new LinkedList<BasicNameValuePair>();
            for (String name : params.keySet()) {
                paramsList.add(new BasicNameValuePair(name, params.get(name)));
            }
        }
        String param = null;
        if (paramsList != null) {
            // 和下面的get带参数方法类似
            param = URLEncodedUtils.format(paramsList, HTTP.UTF_8);
        }
        HttpGet getMethod = null;
        if (paramsList != null) {
            getMethod = new HttpGet(url);
            getMethod = new HttpGet(url + "?" + param);
        } else {
            getMethod = new HttpGet(url);
        }
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(getMethod);
            int resCode = response.getStatusLine().getStatusCode();
            // 返回结果为读取到的string
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(TAG, "resCode = " + resCode);
            Log.d(TAG, "result = " + result);
            // A non-200 reply still had its body read and logged above before null is returned.
            if (resCode != HttpStatus.SC_OK) {
                return null;
            } else {
                return result;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Wraps the app's HTTP calls to its own backend in static methods. Each method builds a request,
 * sends it through YZHttpClient and turns the JSON reply into calls on a YZAppCallback. Most
 * methods read the current user id and access token from YZAppSession, fill a URL template from
 * YZAppSetting with the id, and send the token in the Authorization header. Registration and the
 * login paths store that token and id through saveUserInfo, so they must succeed before the
 * authenticated calls can carry a real identity. Replies carry an integer "code", an optional
 * "msg" and a "data" object; logout aside, 200 is the only success branch, and failures reach the
 * caller as -1 for transport errors, 2001 for unrecognised codes and 2002 when reading the body
 * throws. Several success paths also write results to local storage through YZDBHandler,
 * YZUserCache or counters in YZAppSetting before notifying the caller.
 */
package com.lantano.chat.control;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lantano.chat.application.YZApplication;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.AppVersion;
import com.lantano.chat.entity.RosterItem;
import com.lantano.chat.entity.YZBlockList;
import com.lantano.chat.entity.YZBlockUser;
import com.lantano.chat.entity.YZComment;
import com.lantano.chat.entity.YZFriend;
import com.lantano.chat.entity.YZPersonalTopic;
import com.lantano.chat.entity.YZRecentComment;
import com.lantano.chat.entity.YZTalk;
import com.lantano.chat.entity.YZTalkComments;
import com.lantano.chat.entity.YZTopic;
import com.lantano.chat.entity.YZUser;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.http.YZHttpClient;
import com.lantano.sns.im.http.utils.builder.PostStringBuilder;
import com.lantano.sns.im.http.utils.callback.StringCallback;
import com.lantano.sns.im.util.UrlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no mutable fields, so every call reads the session token and user id at the moment it is
 * made. A login that replaces the token affects only requests built after it.
 */
public class YZAppServer {

    /**
     * Header name for the access token, which is sent as the bare token with no scheme prefix.
     * Registration, SMS code sending and checking, the three logins, logout and the version check
     * do not add this header; logout and token login put the token in the JSON body instead.
     */
    private static final String HEADER_TOKEN_KEY = "Authorization";

    /**
     * 注册
     *
     * @param pn
     * @param pwd
     * @param vcode
     * @param callback
     */
    public static void registerUser(String pn, String pwd, String vcode, final YZAppCallback callback) {
        // The registration body sends the mobile number, password and SMS code under the keys
        // mobile, upwd and vcode. JSONObject.put with a null value removes the key, so a null
        // argument is left out of the body instead of being sent as null.
        String registerURL = YZAppSetting.getInstance().getRegisterUserUrl();
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", pn);
            object.put("upwd", pwd);
            object.put("vcode", vcode);
        } catch (Exception e) {
        }
        // The request runs asynchronously: the method returns at once, and the outcome arrives
        // later through exactly one of the two StringCallback overrides below.
        YZHttpClient.postString().content(object.toString()).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).url(registerURL).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                // A transport failure is reported as code -1 with the throwable's message, and no
                // body is read. Every other method in this class handles onError the same way.
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    // optInt returns 0 when "code" is missing or not numeric. A reply without it
                    // therefore falls to the default branch and is reported as 2001.
                    int code = object.optInt("code");
                    // saveUserInfo sits inside this null check, so with a null callback the reply
                    // is parsed but no session data is stored. Registration then leaves the local
                    // session unchanged.
                    if (callback != null) {
                        switch (code) {
                            case 200:
                                // The token and user ids are saved before onSuccess runs, so the
                                // caller can issue authenticated requests from inside the
                                // callback.
                                saveUserInfo(object.optJSONObject("data"));
                                callback.onSuccess(null);
                                break;
                            // 3002 reaches the caller with its own code and a fixed message about
                            // the SMS code. Every other non-200 code collapses into 2001, so the
                            // caller cannot tell those codes apart.
                            case 3002:
                                callback.onError(code, "短信验证码错误");
                                break;
                            default:
                                callback.onError(2001, "未知错误");
                        }
                    }
                } catch (JSONException e) {
                    // Here 2002 carries the parser's own message; several later methods send a
                    // fixed text for the same case instead.
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 设置密码
     *
     * @param pn
     * @param pwd
     * @param vcode
     * @param callback
     */
    public static void setupPasswd(String pn, String pwd, String vcode, final YZAppCallback callback) {
        // Uses the same endpoint, body and reply handling as registerUser, so a successful call
        // also stores a fresh session through saveUserInfo.
        registerUser(pn, pwd, vcode, callback);
    }


    /**
     * 发送短信验证码
     *
     * @param pn
     * @param callback
     */
    public static void sendSMSCode(String pn, final YZAppCallback callback) {
        // The number travels in the query string, added by UrlHelper, because this is a GET
        // request with no body.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", pn);
        String smsURL = UrlHelper.plusExtendUrlParam(YZAppSetting.getInstance().getSmsCodeUrl(), params);
        // No Authorization header is added, so an SMS code can be requested before any session
        // exists.
        YZHttpClient.get().url(smsURL).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    if (callback != null) {
                        switch (code) {
                            case 200:
                                callback.onSuccess(null);
                                break;
                            // 3001 is the only server code passed through here, with a fixed
                            // message saying the user already exists. A 200 stores nothing and
                            // only signals success.
                            case 3001:
                                callback.onError(code, "用户已存在");
                                break;
                            default:
                                callback.onError(2001, "未知错误");
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 使用AccessToken登录
     *
     * @param callback
     */
    static void loginByToken(final YZAppCallback callback) {
        // Package-private, so only code in this package can start a token login. The stored app
        // token goes in the JSON body under appToken, not in the header. The reply goes through
        // processLogin like the other logins, so a 200 replaces the saved session.
        String url = YZAppSetting.getInstance().getLoginIMTokenUrl();
        JSONObject object = new JSONObject();
        String accessToken = YZAppSession.getInstance().getToken();
        try {
            object.put("appToken", accessToken);
        } catch (JSONException e) {
        }
        YZHttpClient.postString().mediaType(PostStringBuilder.JSON_MEDIA_TYPE).content(object.toString()).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                processLogin(json, callback);
            }
        });
    }

    /**
     * 手机号+短信验证码登录
     *
     * @param pn
     * @param vcode
     * @param callback
     */
    public static void loginByMobile(String pn, String vcode, final YZAppCallback callback) {
        // Logs in with an SMS code instead of a password. The body fields match those sent to
        // checkSmsCode, but here a 200 also stores the session through processLogin.
        String codeLoginUrl = YZAppSetting.getInstance().getLoginPhoneCodeUrl();
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", pn);
            object.put("vcode", vcode);
        } catch (JSONException e) {
        }
        // 使用短信验证码登录
        YZHttpClient.postString().content(object.toString()).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).url(codeLoginUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                processLogin(json, callback);
            }
        });
    }


    /**
     * 手机号+密码登录
     *
     * @param pn
     * @param pwd
     * @param callback
     */
    static void loginByPwd(String pn, String pwd, final YZAppCallback callback) {
        // Package-private like loginByToken. The password key is pwd here, while registration
        // sends upwd and the password change sends newUpwd and oldUpwd.
        String pwdLoginURL = YZAppSetting.getInstance().getLoginUrl();
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", pn);
            object.put("pwd", pwd);
        } catch (JSONException e) {
        }
        YZHttpClient.postString().mediaType(PostStringBuilder.JSON_MEDIA_TYPE).content(object.toString()).url(pwdLoginURL).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                processLogin(json, callback);
            }
        });
    }

    /**
     * 处理登录请求结果
     *
     * @param json
     * @param callback
     */
    private static void processLogin(String json, final YZAppCallback callback) {
        // All three login methods share this parser, so they store the session and map codes the
        // same way. Unlike registerUser, it saves the session even when callback is null, because
        // saveUserInfo is called before the null check.
        try {
            JSONObject object = new JSONObject(json);
            int code = object.optInt("code");
            // The server's msg is read first because both the pass-through branch and the default
            // branch forward it. Callers therefore see the server's text even for codes mapped to
            // 2001.
            String msg = object.optString("msg");
            switch (code) {
                case 200:
                    saveUserInfo(object.optJSONObject("data"));
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    break;
                // These four codes reach the caller unchanged, with the server's message. For
                // example, a reply {"code":401,"msg":"x"} gives onError(401, "x"), while
                // {"code":500,"msg":"x"} gives onError(2001, "x").
                case 3002: // 短信验证码错误
                case 3003:
                case 3004:
                case 401:
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onError(2001, msg);
                    }
                    break;
            }
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(2002, e.getMessage());
            }
        }
    }

    /**
     * 保存登录数据
     *
     * @param data
     */
    private static void saveUserInfo(JSONObject data) {
        // 记录AccessToken
        YZAppSession.getInstance().setToken(data.optString("appToken"));
        // 记录IM令牌
        YYIMSessionManager.getInstance().setToken(data.optString("imToken"));
        // 记录登录用户ID
        YZAppSession.getInstance().setUserId(data.optLong("username"));
        // 记录IM用户ID
        YYIMSessionManager.getInstance().setUserId(String.valueOf(data.optLong("username")));
    }

    /**
     * 登出
     *
     * @param callback
     */
    public static void logout(final YZAppCallback callback) {
        // The token and user id travel in the JSON body rather than the Authorization header. No
        // local session state is changed here; the method only reports the server round trip.
        String url = YZAppSetting.getInstance().getLogoutUrl();
        JSONObject object = new JSONObject();
        try {
            object.put("appToken", YZAppSession.getInstance().getToken());
            object.put("username", YZAppSession.getInstance().getUserId());
        } catch (JSONException ex) {

        }
        // Like the login calls, this sends no Authorization header; the server gets the identity
        // only from the body fields.
        YZHttpClient.postString().mediaType(PostStringBuilder.JSON_MEDIA_TYPE).content(object.toString()).url(url).build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                // Any reply that arrives counts as success, and its code is never parsed. So a
                // reply with a non-200 code still reaches onSuccess, and only transport errors
                // take the error path.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * 获取用户个人信息
     *
     * @param targetUser 目标用户
     * @param type       查找类型
     * @param callback
     */
    public static void getUserInfo(String targetUser, int type, final YZAppCallback<YZUser> callback) {
        // The logged-in user's id fills the URL template. The user being looked up and the lookup
        // type travel as the query parameters targetuser and type, with type sent as its decimal
        // string.
        String token = YZAppSession.getInstance().getToken();
        long userId = YZAppSession.getInstance().getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("targetuser", targetUser);
        params.put("type", String.valueOf(type));
        // String.format fills the template's placeholder with the long user id. For example,
        // userId 42 puts "42" where the template's first placeholder stands.
        String url = UrlHelper.plusExtendUrlParam(String.format(YZAppSetting.getInstance().getUserInfoUrl(), userId), params);
        YZHttpClient.get().addHeader(HEADER_TOKEN_KEY, token).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                // processUser both parses the reply and writes the fetched user to the local
                // database, so a successful lookup also refreshes the stored copy.
                processUser(json, callback);
            }
        }, true);
    }

    /**
     * 修改绑定号码
     *
     * @param pn 要换成的手机号码
     * @param code    要换成的手机收到的验证码
     * @param callback
     */
    public static void updateUserMobile(String pn, String code, final YZAppCallback callback) {
        // The URL is built from the current user id, and the token goes in the header. The body
        // names the new number and the code that number received.
        long userId = YZAppSession.getInstance().getUserId();
        String url = String.format(YZAppSetting.getInstance().getUpdateMobileUrl(), userId);
        String token = YZAppSession.getInstance().getToken();
        JSONObject object = new JSONObject();
        // 要替换的手机号
        try {
            object.put("mobile", pn);
            // 要替换的手机号的验证码
            object.put("vcode", code);
        } catch (JSONException e) {
        }
        // The body is sent as JSON text with the JSON media type, the same way as the other
        // postString calls in this class.
        YZHttpClient.postString().mediaType(PostStringBuilder.JSON_MEDIA_TYPE).content(object.toString()).url(url).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    String msg = object.optString("msg");
                    if (callback != null) {
                        switch (code) {
                            case 200:
                                callback.onSuccess(null);
                                break;
                            // 400 forwards the server's message. Parse failures here report a
                            // fixed text rather than the parser's message.
                            case 400:
                                callback.onError(code, msg);
                                break;
                            default:
                                callback.onError(2001, "未知错误");
                                break;
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError(2002, "服务器返回数据异常");
                    }
                }
            }
        });
    }

    /**
     * 更新用户信息
     *
     * @param user
     * @param callback
     */
    public static void updateUserInfo(final YZUser user, final YZAppCallback callback) {
        // A null user is rejected with code 2003 before any request is built. This is the only
        // place the class produces 2003 itself; elsewhere 2003 is a server code passed through.
        if (user == null) {
            if (callback != null) {
                callback.onError(2003, "用户信息不能为空");
            }
            return;
        }
        long userId = YZAppSession.getInstance().getUserId();
        String url = String.format(YZAppSetting.getInstance().getUpdateUserInfoUrl(), userId);
        String token = YZAppSession.getInstance().getToken();
        JSONObject object = new JSONObject();
        // All six profile fields are taken from the given YZUser and sent together. An
        // object-valued field whose getter returns null is dropped from the body by put.
        try {
            object.put("nickname", user.getName());
            object.put("sex", user.getSex());
            object.put("address", user.getAddress());
            object.put("signature", user.getSignature());
            object.put("avatar", user.getAvatar());
            object.put("backgroundImage", user.getBackgroundImage());
        } catch (JSONException e) {
        }
        YZHttpClient.postString().mediaType(PostStringBuilder.JSON_MEDIA_TYPE).content(object.toString()).url(url).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    // On 200 the given YZUser is written to the database and the in-memory cache,
                    // even when callback is null. The stored copy is the caller's object, not data
                    // parsed from the reply.
                    if (code == 200) {
                        // 更新到本地
                        YZDBHandler.insertOrUpdateUser(user);
                        // The cache key is the id held in the user object itself, not the
                        // session's user id.
                        YZUserCache.getInstance().cache(user.getUserId(), user);
                    }
                    if (callback != null) {
                        switch (code) {
                            case 200:
                                callback.onSuccess(null);
                                break;
                            default:
                                callback.onError(2001, "未知错误");
                                break;
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError(2002, "服务器返回数据异常");
                    }
                }
            }
        });
    }

    /**
     * 验证验证码是否匹配
     *
     * @param pn
     * @param vcode
     * @param callback
     */
    public static void checkSmsCode(String pn, String vcode, final YZAppCallback<Boolean> callback) {
        // Only checks whether the code matches. Unlike loginByMobile it stores nothing, and it
        // reports the answer as a Boolean rather than a success-or-failure split.
        String url = YZAppSetting.getInstance().getVerifySmsCodeUrl();
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", pn);
            object.put("vcode", vcode);
        } catch (JSONException e) {
        }
        // No Authorization header is sent, so the check works before login.
        YZHttpClient.postString().content(object.toString()).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    if (callback != null) {
                        switch (code) {
                            case 200:
                                // optBoolean defaults to false, so a 200 reply whose data lacks
                                // validation reports a mismatch. A missing data object throws
                                // NullPointerException, which the broad Exception catch turns into
                                // 2002.
                                boolean validation = object.optJSONObject("data").optBoolean("validation", false);
                                callback.onSuccess(validation);
                                break;
                            default:
                                callback.onError(2001, "未知错误");
                                break;
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, "服务器返回数据异常");
                    }
                }
            }
        });
    }

    /**
     * 更新用户密码
     *
     * @param newPwd
     * @param oldPwd
     */
    public static void updateUserPwd(String newPwd, String oldPwd, final YZAppCallback<String> callback) {
        // The URL carries the current user id, and both passwords go in the body. On 200 the
        // callback gets null; the String type parameter is never filled from the reply.
        String token = YZAppSession.getInstance().getToken();
        long userId = YZAppSession.getInstance().getUserId();
        String url = String.format(YZAppSetting.getInstance().getUpdatePasswdUrl(), userId);
        JSONObject object = new JSONObject();
        try {
            object.put("newUpwd", newPwd);
            object.put("oldUpwd", oldPwd);
        } catch (JSONException e) {
        }
        YZHttpClient.postString().mediaType(PostStringBuilder.JSON_MEDIA_TYPE).content(object.toString()).url(url).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    String msg = object.optString("msg");
                    if (callback != null) {
                        switch (code) {
                            case 200:
                                callback.onSuccess(null);
                                break;
                            // As in updateUserMobile, 400 forwards the server's message and every
                            // other non-200 code becomes 2001.
                            case 400:
                                callback.onError(code, msg);
                                break;
                            default:
                                callback.onError(2001, "未知错误");
                                break;
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError(2002, "服务器返回数据异常");
                    }
                }
            }
        });
    }

    /**
     * 判断手机通信录中有哪些用户在使用本应用
     *
     * @param rosters  手机通信录存储的号码
     * @param callback
     */
    public static void getMobileRoster(List<RosterItem> rosters, final YZAppCallback<List<YZUser>> callback) {
        // Only the mobile numbers are sent, as a JSON array serialised into the telephones query
        // parameter. For two entries with mobiles "m1" and "m2" the value is ["m1","m2"]. rosters
        // must not be null, because its size is read before any request.
        JSONArray array = new JSONArray();
        for (int i = 0; i < rosters.size(); i++) {
            array.put(rosters.get(i).getMobile());
        }
        Map<String, String> params = new HashMap<>();
        params.put("telephones", array.toString());
        // The current user id fills the template, and the number array is added as a query
        // parameter. A large address book therefore produces a long GET URL.
        String url = UrlHelper.plusExtendUrlParam(String.format(YZAppSetting.getInstance().getMobileRosterUrl(), YZAppSession.getInstance().getUserId()), params);
        String token = YZAppSession.getInstance().getToken();
        YZHttpClient.get().url(url).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    JSONArray array;
                    if (callback != null) {
                        switch (code) {
                            case 200:
                                // A missing data object throws here; the throw is caught below as
                                // 2002. A missing userlist instead skips the loop and succeeds
                                // with an empty list, never null.
                                array = object.optJSONObject("data").optJSONArray("userlist");
                                List<YZUser> users = new ArrayList<>();
                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject user = array.getJSONObject(i);
                                        YZUser yzUser = new YZUser(user);
                                        // Each returned user is tagged from the local database: 2
                                        // when YZDBHandler already records a friendship with that
                                        // id, otherwise 1. This overrides whatever the YZUser
                                        // constructor parsed.
                                        if (YZDBHandler.isFriendShip(yzUser.getUserId())) {
                                            yzUser.setUserShip(2);
                                        } else {
                                            yzUser.setUserShip(1);
                                        }
                                        users.add(yzUser);
                                    }
                                }
                                callback.onSuccess(users);
                                break;
                            // 2003 passes the server's message through without interpreting it.
                            case 2003:
                                callback.onError(code, object.optString("msg"));
                                break;
                            default:
                                callback.onError(2001, "未知错误");
                                break;
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        }, true);
    }

    /**
     * 解析用户信息
     *
     * @param json
     * @param callback
     */
    private static void processUser(String json, final YZAppCallback<YZUser> callback) {
        // Reads a single user from data.user and tags the relation with the same 2 or 1 rule as
        // getMobileRoster. It then saves the user to the local database before notifying the
        // caller, whether or not a callback was supplied.
        try {
            JSONObject object = new JSONObject(json);
            int code = object.optInt("code");
            switch (code) {
                case 200:
                    JSONObject userObject = object.optJSONObject("data").optJSONObject("user");
                    YZUser user = new YZUser(userObject);
                    if (YZDBHandler.isFriendShip(user.getUserId())) {
                        user.setUserShip(2);
                    } else {
                        user.setUserShip(1);
                    }
                    YZDBHandler.insertOrUpdateUser(user);
                    if (callback != null) {
                        callback.onSuccess(user);
                    }
                    break;
                // 2003 forwards the server's message; any other non-200 code becomes 2001 with a
                // fixed text.
                case 2003:
                    if (callback != null) {
                        callback.onError(code, object.optString("msg"));
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onError(2001, "未知错误");
                    }
                    break;
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(2002, e.getMessage());
            }
        }
    }

    /**
     * 添加用户为好友
     *
     * @param targetId
     * @param greeting
     * @param callback
     */
    public static void addFriend(long targetId, String greeting, final YZAppCallback callback) {
        String token = YZAppSession.getInstance().getToken();
        long userId = YZAppSession.getInstance().getUserId();
        // The friend template takes the current user id, then the target id. For userId 42 and
        // targetId 7, the first placeholder gets 42 and the second gets 7. deleteFriend sends the
        // same URL with DELETE.
        String url = String.format(YZAppSetting.getInstance().getOperateFriendUrl(), userId, targetId);
        JSONObject object = new JSONObject();
        try {
            object.put("greeting", greeting);
        } catch (JSONException ex) {
        }
        // The greeting is the only body field; put leaves it out when it is null.
        YZHttpClient.postString().content(object.toString()).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).url(url).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {

            @Override

            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    if (callback != null) {
                        switch (code) {
                            case 200:
                                callback.onSuccess(null);
                                break;
                            // 2003 and 4001 are forwarded with the server's message. A 200 changes
                            // nothing locally; only the callback is told.
                            case 2003:
                            case 4001:
                                callback.onError(code, object.optString("msg"));
                                break;
                            default:
                                callback.onError(2001, "未知错误");
                                break;
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 删除好友
     *
     * @param targetId
     * @param greeting
     * @param callback
     */
    public static void deleteFriend(long targetId, String greeting, final YZAppCallback callback) {
        String token = YZAppSession.getInstance().getToken();
        long userId = YZAppSession.getInstance().getUserId();
        String url = String.format(YZAppSetting.getInstance().getOperateFriendUrl(), userId, targetId);
        // Same URL as addFriend, sent as DELETE with no body; the two ids in the URL identify the
        // friendship.
        YZHttpClient.delete().url(url).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {

            @Override

            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    // The local friend row is removed only on 200, whether or not a callback was
                    // given. Any other code is reported as 2001 with the server's own message,
                    // unlike most methods here, which use a fixed text.
                    if (code == 200) {
                        YZDBHandler.deleteFriend(targetId);
                    }
                    if (callback != null) {
                        switch (code) {
                            case 200:
                                callback.onSuccess(null);
                                break;
                            default:
                                callback.onError(2001, object.optString("msg"));
                                break;
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 处理好友请求
     *
     * @param targetId 目标id
     * @param type     处理类型
     * @param callback
     */
    public static void handleFriendRequest(long targetId, int type, final YZAppCallback callback) {
        String token = YZAppSession.getInstance().getToken();
        long userId = YZAppSession.getInstance().getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        // The type goes as a decimal string in the query, and the URL template takes the current
        // user id, then the target id. The POST carries no body.
        String url = UrlHelper.plusExtendUrlParam(String.format(YZAppSetting.getInstance().getProcessFriendRequestUrl(), userId, targetId), params);
        YZHttpClient.post().url(url).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {

            @Override

            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            // 更新本地好友列表
                            getFriendList(3, null);
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            break;
                        case 2003:
                            if (callback != null) {
                                callback.onError(code, object.optString("msg"));
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        }, true);
    }


    /**
     * 获取好友列表
     * 3 为好友列表。
     * 2 为好友请求列表。
     *
     * @param state
     */
    public static void getFriendList(int state, final YZAppCallback<List<YZFriend>> callback) {
        // The request always starts at offset 0 and sends no size. state is sent as given and also
        // decides the local side effects below.
        String token = YZAppSession.getInstance().getToken();
        long userId = YZAppSession.getInstance().getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("state", String.valueOf(state));
        params.put("start", String.valueOf(0));
        // The current user id fills the template, and state and start are added afterwards as
        // query parameters.
        String url = String.format(YZAppSetting.getInstance().getAboutFriendListUrl(), userId);
        String realPath = UrlHelper.plusExtendUrlParam(url, params);
        YZHttpClient.get().url(realPath).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {

            @Override

            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            // A missing data object throws here; the broad catch turns it into
                            // 2002.
                            JSONArray array = object.optJSONObject("data").optJSONArray("friends");
                            List<YZFriend> friends = new ArrayList<>();
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject friend = array.getJSONObject(i);
                                    friends.add(new YZFriend(friend));
                                }
                                // 更新本地好友列表数据
                                if (state == 3) {
                                    YZDBHandler.batchUpdateFriends(friends);
                                } else if (state == 2) {
                                    // 统计好友请求数量
                                    YZAppSetting.getInstance().setFriendRequestCount(friends.size());
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(friends);
                            }
                            break;
                        case 2003:
                            if (callback != null) {
                                callback.onError(code, object.optString("msg"));
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        }, true);
    }

    /**
     * 发布圈子话题
     *
     * @param topic
     * @param callback
     */
    public static void publishTopic(YZTopic topic, final YZAppCallback<Long> callback) {
        String token = YZAppSession.getInstance().getToken();
        long userId = YZAppSession.getInstance().getUserId();
        String url = String.format(YZAppSetting.getInstance().getPublishTopicUrl(), userId);
        // The body is whatever YZTopic.parseToJson produces, so the topic's wire format is defined
        // there, not here.
        JSONObject object = topic.parseToJson();
        YZHttpClient.postString().mediaType(PostStringBuilder.JSON_MEDIA_TYPE).content(object.toString()).addHeader(HEADER_TOKEN_KEY, token).url(url).build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    if (callback != null) {
                        switch (code) {
                            case 200:
                                // The new topic's id comes from data.topicId. optLong returns 0
                                // when the field is missing, so a 200 reply without it reports
                                // topic id 0.
                                long topicId = object.optJSONObject("data").optLong("topicId");
                                callback.onSuccess(topicId);
                                break;
                            default:
                                callback.onError(2001, "未知错误");
                                break;
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Fetches replies in a time window and stores each one locally; the callback learns only
     * whether any arrived. startTs, endTs and size are sent unchanged as query parameters.
     */
    public static void getRecentComments(long startTs, long endTs, int size, final YZAppCallback<Boolean> callback) {
        String token = YZAppSession.getInstance().getToken();
        long userId = YZAppSession.getInstance().getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("startTs", String.valueOf(startTs));
        params.put("endTs", String.valueOf(endTs));
        params.put("size", String.valueOf(size));
        String url = String.format(YZAppSetting.getInstance().getRecentCommentsUrl(), userId);
        String realUrl = UrlHelper.plusExtendUrlParam(url, params);
        YZHttpClient.get().addHeader(HEADER_TOKEN_KEY, token).url(realUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int result = object.optInt("code");
                    switch (result) {
                        case 200:
                            // A missing data object throws here and becomes 2002 through the broad
                            // catch below.
                            JSONArray array = object.optJSONObject("data").optJSONArray("replies");
                            List<YZRecentComment> data = new ArrayList<>();
                            boolean hasDatas = false;
                            // hasDatas is true only when the replies array exists and has at least
                            // one entry, so an empty page reports false. Each reply is written
                            // through insertOrUpdateRecentComment before the callback runs, even
                            // when callback is null.
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject comment = array.optJSONObject(i);
                                    YZRecentComment recentComment = new YZRecentComment(comment);
                                    YZDBHandler.insertOrUpdateRecentComment(recentComment);
                                    data.add(recentComment);
                                }
                                hasDatas = true;
                            }
                            if (callback != null) {
                                callback.onSuccess(hasDatas);
                            }
                            break;
                        case 2003:
                            if (callback != null) {
                                callback.onError(result, object.optString("msg"));
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        }, true);
    }


    /**
     * 发送回执给服务器
     *
     * @param topicId
     * @param callback
     */
    public static void sendReceiptReaded(Long topicId, final YZAppCallback callback) {
        // Sends a read receipt for one topic as a bodyless POST. topicId is a boxed Long, and a
        // null value would be sent as the text "null", because String.valueOf(Object) returns
        // that.
        String token = YZAppSession.getInstance().getToken();
        long userId = YZAppSession.getInstance().getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("topicId", String.valueOf(topicId));
        // The current user id fills the template, then topicId is appended as a query parameter.
        String urlTmpl = String.format(YZAppSetting.getInstance().getCommentReadedUrl(), userId);
        String url = UrlHelper.plusExtendUrlParam(urlTmpl, params);
        YZHttpClient.post().addHeader(HEADER_TOKEN_KEY, token).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int result = object.optInt("code");
                    if (callback != null) {
                        switch (result) {
                            case 200:
                                callback.onSuccess(null);
                                break;
                            case 2003:
                                callback.onError(result, object.optString("msg"));
                                break;
                            default:
                                callback.onError(2001, "未知错误");
                                break;
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 获取群拉取群的话题
     *
     * @param groupId
     * @param startTs
     * @param endTs
     * @param size
     * @param callback
     */
    public static void getGroupTopicList(long groupId, long startTs, long endTs, int size, final YZAppCallback<List<YZTopic>> callback) {
        // The template takes the current user id, then the group id. The time window and size go
        // as query parameters.
        String token = YZAppSession.getInstance().getToken();
        long userId = YZAppSession.getInstance().getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("startTs", String.valueOf(startTs));
        params.put("endTs", String.valueOf(endTs));
        params.put("size", String.valueOf(size));
        String template = String.format(YZAppSetting.getInstance().getGroupAllTopicUrl(), userId, groupId);
        String url = UrlHelper.plusExtendUrlParam(template, params);
        YZHttpClient.get().addHeader(HEADER_TOKEN_KEY, token).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                // needsave is true here, so group topics are written to the local database.
                // Recommended, searched and tag topics are not.
                processTopicList(json, true, callback);
            }
        }, true);
    }

    /**
     * 获取推荐话题列表
     *
     * @param size
     * @param callback
     */
    public static void getRecommendTopics(int size, final YZAppCallback<List<YZTopic>> callback) {
        String token = YZAppSession.getInstance().getToken();
        long userId = YZAppSession.getInstance().getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("size", String.valueOf(size));
        // Only size is sent, and the current user id fills the template. Results go through
        // processTopicList without saving.
        String template = String.format(YZAppSetting.getInstance().getRecommendTopicUrl(), userId);
        String url = UrlHelper.plusExtendUrlParam(template, params);
        YZHttpClient.get().addHeader(HEADER_TOKEN_KEY, token).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                processTopicList(json, false, callback);
            }
        }, true);
    }

    /**
     * 搜索话题
     *
     * @param text
     * @param callback
     */
    public static void searchTopic(String text, final YZAppCallback<List<YZTopic>> callback) {
        String token = YZAppSession.getInstance().getToken();
        long userId = YZAppSession.getInstance().getUserId();
        Map<String, String> params = new HashMap<>();
        // The keyword is sent as given, and results are parsed by processTopicList without saving.
        params.put("keyword", text);
        String template = String.format(YZAppSetting.getInstance().getSearchTopicUrl(), userId);
        String url = UrlHelper.plusExtendUrlParam(template, params);
        YZHttpClient.get().addHeader(HEADER_TOKEN_KEY, token).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                processTopicList(json, false, callback);
            }
        });
    }

    /**
     * 解析话题列表
     *
     * @param json
     * @param callback
     */
    private static void processTopicList(String json, boolean needsave, final YZAppCallback<List<YZTopic>> callback) {
        // Common parser for topic lists found under data.topics. On 200 the list passed to the
        // callback is never null; a missing or empty array gives an empty list. When needsave is
        // true each topic is stored before it is added, so the database and the returned list hold
        // the same items.
        try {
            JSONObject object = new JSONObject(json);
            int code = object.optInt("code");
            switch (code) {
                case 200:
                    JSONArray array = object.optJSONObject("data").optJSONArray("topics");
                    List<YZTopic> topics = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject topicJson = array.optJSONObject(i);
                            YZTopic topic = new YZTopic(topicJson);
                            if (needsave) {
                                // 保存话题到本地
                                YZDBHandler.insertOrUpdateTopic(topic);
                            }
                            topics.add(topic);
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(topics);
                    }
                    break;
                case 2003:
                    if (callback != null) {
                        callback.onError(code, object.optString("msg"));
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onError(2001, "未知错误");
                    }
                    break;
            }
        } catch (Exception e) {
            // A missing data object or a failing YZTopic constructor ends here as 2002 with the
            // exception's message.
            if (callback != null) {
                callback.onError(2002, e.getMessage());
            }
        }
    }


    /**
     * 发布心情
     *
     * @param talk
     * @param callback
     */
    public static void releaseTalk(YZTalk talk, final YZAppCallback<YZTalk> callback) {
        // Posts a talk against its topic. The body holds topicId, content and, only when images
        // exist, a pictures array of the image URLs in list order.
        long userId = YZAppSession.getInstance().getUserId();
        String token = YZAppSession.getInstance().getToken();
        String url = String.format(YZAppSetting.getInstance().getReleaseTalkUrl(), userId);
        JSONObject object = new JSONObject();
        try {
            object.put("topicId", talk.getTopicId());
            object.put("content", talk.getContent());
            // With a null or empty image list the pictures key is left out entirely rather than
            // sent as an empty array; suggest, by contrast, always sends its attachments array.
            if (talk.getImgList() != null && talk.getImgList().size() > 0) {
                JSONArray pictures = new JSONArray();
                for (String imgUrl : talk.getImgList()) {
                    pictures.put(imgUrl);
                }
                object.put("pictures", pictures);
            }
        } catch (Exception e) {
        }
        YZHttpClient.postString().content(object.toString()).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).addHeader(HEADER_TOKEN_KEY, token).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            JSONObject data = object.optJSONObject("data");
                            // The callback receives a new YZTalk built from data.comment in the
                            // reply, not the object that was passed in.
                            YZTalk talk = new YZTalk(data.optJSONObject("comment"));
                            if (callback != null) {
                                callback.onSuccess(talk);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError(2002, "服务器返回数据异常");
                    }
                }
            }
        });
    }


    /**
     * 获取我关注的人的最新的话题
     *
     * @param callback
     */
    public static void getFriendRecentTopic(long startTs, long endTs, int size, final YZAppCallback<List<YZTopic>> callback) {
        long userId = YZAppSession.getInstance().getUserId();
        String token = YZAppSession.getInstance().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("startTs", String.valueOf(startTs));
        params.put("endTs", String.valueOf(endTs));
        params.put("size", String.valueOf(size));
        // The current user id fills the template; the time window and size are added as query
        // parameters.
        String template = String.format(YZAppSetting.getInstance().getFriendTopic(), userId);
        String url = UrlHelper.plusExtendUrlParam(template, params);
        YZHttpClient.get().addHeader(HEADER_TOKEN_KEY, token).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            JSONObject data = object.optJSONObject("data");
                            JSONArray array = data.optJSONArray("topics");
                            List<YZTopic> topics = new ArrayList<>();
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject talk = array.optJSONObject(i);
                                    topics.add(new YZTopic(talk));
                                }
                                // Bounds are stored under the key FRIEND_RECENT_TOPIC_TS only when
                                // the reply has topics. A zero startTs stores the reply's minTs,
                                // and a zero endTs stores its maxTs. So a first load with both
                                // zero records both bounds, while startTs 0 with endTs 1000
                                // updates only the minimum.
                                if (startTs == 0) {
                                    // 保存最小值
                                    YZAppSetting.getInstance().setTopicListMinTS("FRIEND_RECENT_TOPIC_TS", data.optLong("minTs"));
                                }
                                if (endTs == 0) {
                                    YZAppSetting.getInstance().setTopicListMaxTS("FRIEND_RECENT_TOPIC_TS", data.optLong("maxTs"));
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(topics);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError(2002, "服务器返回数据异常");
                    }
                }
            }
        });
    }

    /**
     * 获取某个标签的话题列表
     *
     * @param tag
     * @param callback
     */
    public static void getTagTopics(String tag, final YZAppCallback<List<YZTopic>> callback) {
        long userId = YZAppSession.getInstance().getUserId();
        String token = YZAppSession.getInstance().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("tag", tag);
        // The tag is sent as a query parameter. Topics are parsed inline without saving, and a
        // missing or empty array gives an empty list.
        String template = String.format(YZAppSetting.getInstance().getTagTopicUrl(), userId);
        String url = UrlHelper.plusExtendUrlParam(template, params);
        YZHttpClient.get().addHeader(HEADER_TOKEN_KEY, token).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            JSONArray array = object.optJSONObject("data").optJSONArray("topics");
                            List<YZTopic> topics = new ArrayList<>();
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject talk = array.optJSONObject(i);
                                    topics.add(new YZTopic(talk));
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(topics);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError(2002, "服务器返回数据异常");
                    }
                }
            }
        });
    }

    /**
     * 发送评论
     *
     * @param comment
     * @param callback
     */
    public static void sendComment(YZComment comment, final YZAppCallback<YZComment> callback) {
        // The reply is aimed at a talk inside a topic: commentId carries the talk id and
        // targetUsername the id of the user being answered. Content is always sent, and a pictures
        // array is added only when images exist.
        long userId = YZAppSession.getInstance().getUserId();
        String token = YZAppSession.getInstance().getToken();
        String url = String.format(YZAppSetting.getInstance().getSendCommentUrl(), userId);
        JSONObject object = new JSONObject();
        try {
            object.put("topicId", comment.getTopicId());
            object.put("commentId", comment.getTalkId());
            object.put("targetUsername", comment.getTargetUserId());
            object.put("content", comment.getContent());
            if (comment.getImgList() != null && comment.getImgList().size() > 0) {
                JSONArray pictures = new JSONArray();
                for (String imgUrl : comment.getImgList()) {
                    pictures.put(imgUrl);
                }
                object.put("pictures", pictures);
            }
        } catch (Exception e) {
        }
        YZHttpClient.postString().content(object.toString()).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).addHeader(HEADER_TOKEN_KEY, token).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            JSONObject data = object.optJSONObject("data");
                            // The created reply comes back under data.reply and is parsed into a
                            // new YZComment for the callback.
                            YZComment comment = new YZComment(data.optJSONObject("reply"));
                            if (callback != null) {
                                callback.onSuccess(comment);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError(2002, "服务器返回数据异常");
                    }
                }
            }
        });
    }

    /**
     * 点赞
     *
     * @param topicId
     * @param callback
     */
    public static void setFavorTalk(long topicId, final YZAppCallback<Boolean> callback) {
        long userId = YZAppSession.getInstance().getUserId();
        String token = YZAppSession.getInstance().getToken();
        // Bodyless POST whose URL carries the current user id, then the topic id.
        String template = String.format(YZAppSetting.getInstance().getDoFavorTalkUrl(), userId, topicId);
        YZHttpClient.post().addHeader(HEADER_TOKEN_KEY, token).url(template).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            // The callback receives the liked state from data.liked, read with a
                            // default of false, rather than a state assumed on the client.
                            boolean liked = object.optJSONObject("data").optBoolean("liked", false);
                            if (callback != null) {
                                callback.onSuccess(liked);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onError(2002, "服务器返回数据异常");
                    }
                }
            }
        });
    }

    /**
     * 获取话题的详情
     *
     * @param topicId
     * @param callback
     */
    public static void getTopicDetails(long topicId, final YZAppCallback<YZTopic> callback) {
        String token = YZAppSession.getInstance().getToken();
        long userId = YZAppSession.getInstance().getUserId();
        // The template takes the current user id, then the topic id. data.topic is parsed into one
        // YZTopic, and nothing is stored locally.
        String template = String.format(YZAppSetting.getInstance().getTopicDetails(), userId, topicId);
        YZHttpClient.get().addHeader(HEADER_TOKEN_KEY, token).url(template).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            JSONObject topic = object.optJSONObject("data").optJSONObject("topic");
                            YZTopic yzTopic = new YZTopic(topic);
                            if (callback != null) {
                                callback.onSuccess(yzTopic);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 获取话题的评论
     *
     * @param topicId
     * @param callback
     */
    public static void getTopicComments(long topicId, final YZAppCallback<List<YZTalkComments>> callback) {
        String token = YZAppSession.getInstance().getToken();
        long userId = YZAppSession.getInstance().getUserId();

        String template = String.format(YZAppSetting.getInstance().getTopicComments(), userId, topicId);
        YZHttpClient.get().addHeader(HEADER_TOKEN_KEY, token).url(template).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            JSONArray comments = object.optJSONObject("data").optJSONArray("comments");
                            List<YZTalkComments> data = null;
                            // Unlike processTopicList, this passes null instead of an empty list
                            // when there are no comments, so callers must check for null on
                            // success.
                            if (comments != null && comments.length() > 0) {
                                data = new ArrayList<>();
                                for (int i = 0; i < comments.length(); i++) {
                                    YZTalkComments comment = new YZTalkComments(comments.optJSONObject(i));
                                    data.add(comment);
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * 获取话题的心情
     *
     * @param talkId
     * @param callback
     */
    public static void getTopicTalks(long talkId, final YZAppCallback<List<YZTalk>> callback) {
        String token = YZAppSession.getInstance().getToken();
        long userId = YZAppSession.getInstance().getUserId();

        // Reads the same comments key as getTopicComments but builds YZTalk objects. The template
        // gets the current user id, then talkId.
        String template = String.format(YZAppSetting.getInstance().getTopicTalks(), userId, talkId);
        YZHttpClient.get().addHeader(HEADER_TOKEN_KEY, token).url(template).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            JSONArray comments = object.optJSONObject("data").optJSONArray("comments");
                            List<YZTalk> data = null;
                            // A missing or empty array again gives null rather than an empty list
                            // on success.
                            if (comments != null && comments.length() > 0) {
                                data = new ArrayList<>();
                                for (int i = 0; i < comments.length(); i++) {
                                    YZTalk comment = new YZTalk(comments.optJSONObject(i));
                                    data.add(comment);
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 按时间范围获取某个目标用户的话题
     *
     * @param targetUserId
     * @param startTs
     * @param endTs
     * @param size
     * @param callback
     */
    public static void getUserRecentlyTopics(long targetUserId, long startTs, long endTs, int size, final YZAppCallback<List<YZPersonalTopic>> callback) {
        String token = YZAppSession.getInstance().getToken();
        long currentUserId = YZAppSession.getInstance().getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("startTs", String.valueOf(startTs));
        params.put("endTs", String.valueOf(endTs));
        params.put("size", String.valueOf(size));
        // The template takes the current user id, then the target user id; the time window and
        // size go as query parameters.
        String template = String.format(YZAppSetting.getInstance().getRecentlyTopicsUrl(), currentUserId, targetUserId);
        String url = UrlHelper.plusExtendUrlParam(template, params);
        YZHttpClient.get().addHeader(HEADER_TOKEN_KEY, token).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            JSONArray topics = object.optJSONObject("data").optJSONArray("topics");
                            List<YZPersonalTopic> data = null;
                            // data stays null on success when the target has no topics in the
                            // window.
                            if (topics != null && topics.length() > 0) {
                                data = new ArrayList<>();
                                for (int i = 0; i < topics.length(); i++) {
                                    YZPersonalTopic topic = new YZPersonalTopic(topics.optJSONObject(i));
                                    data.add(topic);
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        }, true);
    }

    /**
     * 举报话题或评论
     *
     * @param topicId
     * @param commentId
     * @param content
     * @param callback
     */
    public static void informAbout(long topicId, long commentId, String content, final YZAppCallback callback) {
        // The report body holds the current user as reporter, the text and the topic and comment
        // ids, tagged with type 1. suggest posts to the same URL with type 0, so that field
        // separates a report from a suggestion on this endpoint.
        long userId = YZAppSession.getInstance().getUserId();
        String url = String.format(YZAppSetting.getInstance().getInformAboutUrl(), userId);
        String token = YZAppSession.getInstance().getToken();
        JSONObject object = new JSONObject();
        try {
            object.put("reporter", userId);
            object.put("content", content);
            object.put("topicId", topicId);
            object.put("commentId", commentId);
            object.put("type", 1);
        } catch (JSONException ex) {
        }
        YZHttpClient.postString().mediaType(PostStringBuilder.JSON_MEDIA_TYPE).content(object.toString()).url(url).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * 建议
     * @param content
     * @param attachments
     * @param contact
     * @param callback
     */
    public static void suggest(String content, List<String> attachments, String contact, final YZAppCallback callback) {
        long userId = YZAppSession.getInstance().getUserId();
        String url = String.format(YZAppSetting.getInstance().getInformAboutUrl(), userId);
        String token = YZAppSession.getInstance().getToken();
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        // Attachments are copied into the JSON array in order. The array is always sent, and it is
        // empty when attachments is null or empty.
        if (attachments != null && attachments.size() > 0) {
            for (int i = 0; i < attachments.size(); i++) {
                array.put(attachments.get(i));
            }
        }
        try {
            // The suggestion body uses type 0 and carries contact and attachments, but no topic or
            // comment ids.
            object.put("reporter", userId);
            object.put("content", content);
            object.put("contact", contact);
            object.put("attachments", array);
            object.put("type", 0);
        } catch (JSONException ex) {
        }
        YZHttpClient.postString().mediaType(PostStringBuilder.JSON_MEDIA_TYPE).content(object.toString()).url(url).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 拉黑或屏蔽用户
     * @param blockerId
     * @param type
     * @param callback
     */
    public static void blockUser(long blockerId, int type, final YZAppCallback callback) {
        long userId = YZAppSession.getInstance().getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        // The block template takes the current user id, then the blocked user's id, with type as a
        // query parameter. cancelBlockUser sends the same URL with DELETE.
        String template = String.format(YZAppSetting.getInstance().getBlockUserUrl(), userId, blockerId);
        String url = UrlHelper.plusExtendUrlParam(template, params);
        String token = YZAppSession.getInstance().getToken();
        YZHttpClient.post().url(url).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            // On 200 the block is recorded locally with the same type and id,
                            // whether or not a callback was given. Local checks then match the
                            // server without fetching the list again.
                            YZDBHandler.insertOrUpdateBlockUser(new YZBlockUser(type, blockerId));
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 取消拉黑、屏蔽用户
     * @param blockerId
     * @param type
     * @param callback
     */
    public static void cancelBlockUser(long blockerId, int type, final YZAppCallback callback) {
        long userId = YZAppSession.getInstance().getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        String template = String.format(YZAppSetting.getInstance().getBlockUserUrl(), userId, blockerId);
        String url = UrlHelper.plusExtendUrlParam(template, params);
        String token = YZAppSession.getInstance().getToken();
        YZHttpClient.delete().url(url).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            // Passes both the id and the type to the local removal, mirroring the
                            // pair that blockUser stores.
                            YZDBHandler.cancelBlockUser(blockerId, type);
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 获取拉黑、屏蔽列表用户
     *
     * @param callback
     */
    public static void getBlockList(final YZAppCallback<YZBlockList> callback) {
        long userId = YZAppSession.getInstance().getUserId();
        // Only the current user id fills the template; no query parameters are added.
        String url = String.format(YZAppSetting.getInstance().getBlocklistUrl(), userId);
        String token = YZAppSession.getInstance().getToken();
        YZHttpClient.get().url(url).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            JSONObject data = object.optJSONObject("data");
                            YZBlockList list = new YZBlockList(data);
                            // The three lists are stored under type values 1, 2 and 0, each passed
                            // whole to batchUpdateBlockUsers, before the callback receives the
                            // parsed YZBlockList. A missing data object or a constructor failure
                            // ends as 2002.
                            YZDBHandler.batchUpdateBlockUsers(1,list.getUnAccessList());
                            YZDBHandler.batchUpdateBlockUsers(2,list.getUnDisplayList());
                            YZDBHandler.batchUpdateBlockUsers(0,list.getBlackList());
                            if (callback != null) {
                                callback.onSuccess(list);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 检查是否有新版本
     * @param callback
     */
    public static void checkAppVersion(final YZAppCallback<AppVersion> callback) {
        Map<String, String> params = new HashMap<>();
        // The installed version code is read through the application context's PackageManager, so
        // this needs no session and sends no token.
        PackageManager packageManager = YZApplication.getInstance().getApplicationContext().getPackageManager();
        long versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(YZApplication.getInstance().getApplicationContext().getPackageName(), 0);
            // getLongVersionCode exists from API 28, so older systems read the int versionCode
            // field instead. If the package lookup throws NameNotFoundException, the version stays
            // 0 and "0" is sent.
            versionCode = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        params.put("clientVersion", String.valueOf(versionCode));
        // "android" is the single argument given to String.format, and clientVersion is then added
        // as a query parameter.
        String template = String.format(YZAppSetting.getInstance().getCheckClientVersionUrl(), "android");
        String url = UrlHelper.plusExtendUrlParam(template, params);
        YZHttpClient.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            JSONObject data = object.optJSONObject("data");
                            // The callback receives an AppVersion built from the data object. No
                            // comparison with the installed version happens here.
                            AppVersion version = new AppVersion(data);
                            if (callback != null) {
                                callback.onSuccess(version);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 邀请陌生用户访问话题
     *
     * @param invitedUserId 被邀请的陌生用户ID
     * @param topicId       所邀请访问的话题ID
     */
    public static void inviteUser(long invitedUserId, long topicId, YZAppCallback callback) {
        long userId = YZAppSession.getInstance().getUserId();
        // The template receives three values in order: current user id, topic id, invited user id.
        // The method's own parameters list the invited user first. The callback is not declared
        // final, but it can be used inside the anonymous class because it is never reassigned.
        String url = String.format(YZAppSetting.getInstance().getInviteUserUrl(), userId, topicId, invitedUserId);
        String token = YZAppSession.getInstance().getToken();
        YZHttpClient.post().url(url).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 获取邀请访问列表
     */
    public static void getInviteTopicList(final YZAppCallback<List<YZTopic>> callback) {
        long userId = YZAppSession.getInstance().getUserId();
        // Only the current user id fills the template, and the request is an authenticated GET.
        String url = String.format(YZAppSetting.getInstance().getInviteTopicListUrl(), userId);
        String token = YZAppSession.getInstance().getToken();
        YZHttpClient.get().url(url).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            object.optJSONObject("data").optJSONArray("invitations");
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 设置话题修改话题信息
     * @param topicId
     * @param title
     * @param content
     * @param tag
     * @param callback
     */
    public static void updateTopicInfo(long topicId,String title,String content,String tag, final YZAppCallback callback) {
        long userId = YZAppSession.getInstance().getUserId();
        String url = String.format(YZAppSetting.getInstance().getUpdateTopicInfoUrl(), userId);
        String token = YZAppSession.getInstance().getToken();
        JSONObject object = new JSONObject();
        try {
            // topicId, title, content and tag go in one JSON body. A null title, content or tag is
            // dropped by put rather than sent as null. On 200 the callback gets null and nothing
            // is stored locally.
            object.put("topicId", topicId);
            object.put("title", title);
            object.put("content", content);
            object.put("tag", tag);
        } catch (JSONException ex) {
        }
        YZHttpClient.postString().mediaType(PostStringBuilder.JSON_MEDIA_TYPE).content(object.toString()).url(url).addHeader(HEADER_TOKEN_KEY, token).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    switch (code) {
                        case 200:
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onError(2001, "未知错误");
                            }
                            break;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(2002, e.getMessage());
                    }
                }
            }
        });
    }
}

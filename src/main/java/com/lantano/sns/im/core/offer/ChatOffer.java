/*
 * Fetches and searches the media files exchanged with another user over HTTP, and measures the
 * offset between the server clock and the local clock. Each media call first obtains a session
 * token. It then builds a URL from the enterprise key, the app key, the current user and the peer,
 * and sends a GET request. The JSON reply is parsed into a media list for the caller's callback,
 * and token failures are passed through unchanged.
 */
package com.lantano.sns.im.core.offer;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.MediaType;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.entity.chatgroup.YYChatGroupMedias;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.http.YZHttpClient;
import com.lantano.sns.im.http.utils.builder.BaseBuilder;
import com.lantano.sns.im.http.utils.callback.StringCallback;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.util.JUMPHelper;

/**
 * 聊天记录
 * <br>
 */
public class ChatOffer extends PacketOffer {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares one object.
     */
    private static ChatOffer instance = new ChatOffer();

    public static ChatOffer getInstance() {
        return instance;
    }

    private ChatOffer() {
    }

    /**
     * Pages through the media exchanged with the peer mUserId. start and size are sent as text
     * query parameters, and mediaType is sent by its enum constant name. The callback may be null,
     * in which case results and errors are dropped.
     */
    public void getChatMedias(final String mUserId, final MediaType mediaType, final int start, final int size, final YYIMCallBack<YYChatGroupMedias> yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false,
                new YYIMCallBack<String>() {
                    @Override
                    public void onSuccess(String token) {
                        String APPKEY = YZIMSettings.getInstance().getAppKey();
                        String ETPKEY = YZIMSettings.getInstance().getEtpKey();
                        String mCurrentUserId = YYIMSessionManager.getInstance().getUserId();
                        // The template's first four format slots receive, in order, the enterprise
                        // key, the app key, the current user and the peer.
                        String url = String.format(YZIMSettings.getInstance().getChatMediasUrl(), ETPKEY, APPKEY, mCurrentUserId, mUserId);
                        BaseBuilder baseBuilder = YZHttpClient.get().url(url);
                        baseBuilder.addHeader("Authorization", token)
                                .addParams("fileType", mediaType.name())
                                .addParams("start", String.valueOf(start))
                                .addParams("size", String.valueOf(size));
                        baseBuilder.build().execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                if (yyimCallBack != null) {
                                    // HTTP failures are reported as code 5015, falling back to a
                                    // fixed message when the exception carries none.
                                    yyimCallBack.onError(5015, TextUtils.isEmpty(e.getMessage()) ? "获取媒体文件失败" : e.getMessage());
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                if (yyimCallBack != null) {
                                    // Parsing happens only when a callback is set, so a null
                                    // callback skips the work.
                                    YYChatGroupMedias medias = JSON.parseObject(response, YYChatGroupMedias.class);
                                    yyimCallBack.onSuccess(medias);
                                }
                            }
                        }, true);
                    }

                    @Override
                    public void onProgress(int progress, String extra) {

                    }

                    @Override
                    public void onError(int code, String error) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(code, error);
                        }
                    }
                });
    }

    /**
     * Same flow as getChatMedias but against the search URL, adding key as the fileName parameter,
     * with failures reported as code 5016.
     */
    public void searchChatMedia(final String mUserId, final MediaType mediaType, final String key, final int start, final int size, final YYIMCallBack<YYChatGroupMedias> yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false,
                new YYIMCallBack<String>() {
                    @Override
                    public void onSuccess(String token) {
                        String APPKEY = YZIMSettings.getInstance().getAppKey();
                        String ETPKEY = YZIMSettings.getInstance().getEtpKey();
                        String mCurrentUserId = YYIMSessionManager.getInstance().getUserId();
                        String url = String.format(YZIMSettings.getInstance().getChatMediasSearchUrl(), ETPKEY, APPKEY, mCurrentUserId, mUserId);
                        BaseBuilder baseBuilder = YZHttpClient.get().url(url);
                        baseBuilder.addHeader("Authorization", token)
                                .addParams("fileType", mediaType.name())
                                .addParams("start", String.valueOf(start))
                                .addParams("size", String.valueOf(size))
                                .addParams("fileName", key);
                        baseBuilder.build().execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(5016, TextUtils.isEmpty(e.getMessage()) ? "搜索媒体文件失败" : e.getMessage());
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                // Unlike getChatMedias, the reply is parsed even when no callback
                                // is set.
                                YYChatGroupMedias medias = JSON.parseObject(response, YYChatGroupMedias.class);
                                if (yyimCallBack != null) {
                                    yyimCallBack.onSuccess(medias);
                                }
                            }
                        }, true);
                    }

                    @Override
                    public void onProgress(int progress, String extra) {

                    }

                    @Override
                    public void onError(int code, String error) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(code, error);
                        }
                    }
                });
    }

    /**
     * Samples the server time up to three times; the first sample with a round trip
     * under 50 ms is taken, otherwise the three offsets are averaged.
     */
    public void getServerDiffLoacalTime() {
        // Runs on the shared pool because getServerDiffTime blocks on a synchronous request.
        getPool().execute(new Runnable() {
            @Override
            public void run() {
                int retry = 0;
                int maxretry = 3;
                long diffTimes[] = new long[maxretry];
                while (retry < maxretry) {
                    long starTime = System.currentTimeMillis();
                    long diffTime = getServerDiffTime();
                    // A negative result, including the -1 failure marker, ends the task without
                    // storing any offset, even if earlier samples were taken.
                    if (diffTime < 0) {
                        return;
                    }
                    long endTime = System.currentTimeMillis();
                    // The offset is server time minus the local midpoint of the request. For
                    // example, start 1000, end 1040 and server 5020 give 5020 - 1020 = 4000 ms.
                    diffTimes[retry] = diffTime - (starTime + endTime) / 2;
                    // A round trip under 50 ms is trusted at once. In the example, 40 ms
                    // qualifies, so 4000 is stored and no further samples are taken.
                    if (endTime - starTime < 50) {
                        YZIMSettings.getInstance().setServerDiffLoacalTime(diffTimes[retry]);
                        return;
                    }
                    retry++;
                }
                // Reached only after three slow samples. Integer division truncates, so offsets
                // 4000, 4001 and 4001 sum to 12002 and average to 4000.
                long diffTime = (diffTimes[0] + diffTimes[1] + diffTimes[2]) / maxretry;
                YZIMSettings.getInstance().setServerDiffLoacalTime(diffTime);
            }
        });
    }

    /**
     * Returns the server's reply body parsed as a long, or -1 when the request or reading its body
     * throws. It runs synchronously on the calling thread.
     */
    private long getServerDiffTime() {
        String serverTimeUrl = YZIMSettings.getInstance().getServerTimeUrl();
        BaseBuilder baseBuilder = YZHttpClient.get().url(serverTimeUrl);
        try {
            return JUMPHelper.safeParseLong(baseBuilder.build().execute().body().string());
        } catch (Exception e) {
        }
        return -1;
    }
}

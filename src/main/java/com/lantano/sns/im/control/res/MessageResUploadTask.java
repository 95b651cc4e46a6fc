/*
 * Uploads a file to the IM file server and reports the server's attachId. upload stores the
 * callback and fetches a session token. doUpload then rejects files that are too large or missing,
 * and doImFileUpload builds a POST with query parameters. When a uuid is given, doImFileUpload
 * consults the stored file-http record to decide on resuming. It executes the request in the same
 * call and parses the JSON reply. The callback, attachId and uploadedFileSize are instance fields
 * that each call overwrites, so results go to the listener of the most recent upload call on that
 * instance.
 */
package com.lantano.sns.im.control.res;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYFileHttpEntity;
import com.lantano.sns.im.exception.YYIMException;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.http.YZHttpClient;
import com.lantano.sns.im.http.utils.builder.BaseBuilder;
import com.lantano.sns.im.http.utils.callback.StringCallback;
import com.lantano.sns.im.listener.ResHttpCallBack;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.UrlHelper;
import com.lantano.sns.im.util.common.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageResUploadTask {
	private static final String TAG = MessageResUploadTask.class.getSimpleName();
	private ResHttpCallBack.ResUploadCallBack uploadCallBack;
	private String attachId;
	/**
	 * Written by the callbacks in getFileUploadedSize and returned by it.
	 */
	private long uploadedFileSize = 0;
	/**
	 * 100 × 1024 × 1024 = 104,857,600 bytes; only files strictly larger are rejected.
	 */
	private static final long MAX_FILE_SIZE =100 * 1024 * 1024;
	public void setUploadCallBack(ResHttpCallBack.ResUploadCallBack listener) {
		this.uploadCallBack = listener;
	}

	private void doImFileUpload(File upLoadFile, final String uuid, MediaType mediaType, boolean isThrumb, String token) {
		String etpKey = YZIMSettings.getInstance().getEtpKey();
		String appKey = YZIMSettings.getInstance().getAppKey();
		// The upload server setting is a format string filled with etpKey, then appKey.
		String uploadUrl = String.format(YZIMSettings.getInstance().getUploadFileServer(), etpKey,appKey);
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		try {
			// If encoding fails, the catch leaves the name parameter out. UTF-8 support is
			// required on every Java platform.
			params.put("name", URLEncoder.encode(upLoadFile.getName(),"utf-8"));
		}catch(UnsupportedEncodingException e){
		}
		params.put("creator", YYIMSessionManager.getInstance().getUserId());
		params.put("mediaType", String.valueOf(mediaType.ordinal()));
		// Sends "0" for a thumbnail and "1" for an original.
		params.put("original", ((isThrumb) ? "0" : "1"));

		// The file name serves as both the form field name and the file name. The other parameters
		// go in the URL query, not the form body.
		final BaseBuilder uploadBuilder = YZHttpClient.post()
				.addFile(upLoadFile.getName(), upLoadFile.getName(), upLoadFile)
				.url(UrlHelper.plusExtendUrlParam(uploadUrl, params));
		// Resume applies only with a uuid and a stored record. With the same MD5 and state of 3 or
		// more, the upload is skipped and success is reported with an empty attach id. With the
		// same MD5 and a lower state, the state becomes 2 and the server's uploaded size is sent.
		// With a different MD5, 0 is sent. With no record, no header is added.
		if (!TextUtils.isEmpty(uuid)) {
			YYFileHttpEntity yyFileHttp = YZIMDBManager.file().queryFileHttp(uuid);
			if (null != yyFileHttp) {
				if (FileUtils.getFileMD5(upLoadFile).equals(yyFileHttp.getMd5())) {
					if (yyFileHttp.getState() >= 3) {
						if (null != uploadCallBack) {
							uploadCallBack.onSuccess("");
						}
						return;
					} else {
						ContentValues values = new ContentValues();
						values.put("STATE", 2);
						values.put("ID", uuid);
						YZIMDBManager.file().updateFileHttp(values);
						// Makes a second blocking request for the server's byte count before
						// uploading. The header carries a bare number such as 5242880, not a
						// "bytes=" range.
						uploadBuilder.addHeader("Content-Range", String.valueOf(getFileUploadedSize(uuid,token)));
					}
				} else {
					uploadBuilder.addHeader("Content-Range", String.valueOf(0));
				}

			}

		}


		final StringCallback stringCallback = new StringCallback() {
			@Override
			public void onError(Request req, Throwable t) {
				YYIMLogger.d(TAG,t);
				// Upload state values in the stored record: 1 after a failure, 2 while resuming, 3
				// after a server reply.
				if (!TextUtils.isEmpty(uuid)) {
					ContentValues upDateValues = new ContentValues();
					upDateValues.put("STATE", 1);
					upDateValues.put("ID", uuid);
					YZIMDBManager.file().updateFileHttp(upDateValues);
				}
				if (null != uploadCallBack) {
					uploadCallBack.onFailure(req, t);
				}
			}

			@Override
			public void onSuccess(String response) {
				YYIMLogger.d(response);
				try {
					JSONObject json = new JSONObject(response);
					// optString returns "" when the key is absent, which sends a reply with no
					// attachId to the failure branch with the raw response as its message.
					attachId = json.optString("attachId");
					if (!TextUtils.isEmpty(uuid)) {
						ContentValues upDateValues = new ContentValues();
						// State 3 is stored before attachId is checked. A later upload with the
						// same uuid and MD5 is then skipped.
						upDateValues.put("STATE", 3);
						upDateValues.put("ID", uuid);
						YZIMDBManager.file().updateFileHttp(upDateValues);
					}
					if (null != uploadCallBack && !TextUtils.isEmpty(attachId)) {
						uploadCallBack.onSuccess(attachId);
					} else if (null != uploadCallBack) {
						uploadCallBack.onFailure(null, new Exception(response));
					}

				} catch (Exception e) {
					YYIMLogger.d(e);
					if (!TextUtils.isEmpty(uuid)) {
						ContentValues upDateValues = new ContentValues();
						upDateValues.put("STATE", 1);
						upDateValues.put("ID", uuid);
						YZIMDBManager.file().updateFileHttp(upDateValues);
					}
					if (null != uploadCallBack) {
						uploadCallBack.onFailure(null, e);
					}
				}
			}
		};
		try {
			// Read and write timeouts are 30 minutes (1,800,000 ms); the connect timeout is 10
			// seconds.
			String result = stringCallback.parseNetworkResponse(uploadBuilder.build().readTimeOut(30*60*1000).writeTimeOut(30*60*1000).connTimeOut(10*1000).execute());
			stringCallback.onSuccess(result);
		} catch (Exception e) {
			stringCallback.onError(null, e);
		}
	}

	private void doUpload(final File upLoadFile, String uuid, MediaType mediaType, boolean isThrumb, String token) {
		// A missing file has length 0, so it passes the size check and is caught by the existence
		// check.
		if( upLoadFile.length() > MAX_FILE_SIZE){
			YYIMLogger.d(upLoadFile.getName()+" : 文件超过了"+MAX_FILE_SIZE+" bytes大小限制");
			if (null != uploadCallBack) {
				uploadCallBack.onFailure(null, new YYIMException(upLoadFile.getName()+" : 文件超过了"+MAX_FILE_SIZE+" bytes大小限制"));
			}
		} else if (!upLoadFile.exists()){
			YYIMLogger.d(TAG, upLoadFile.getName() + ":文件不存在,上传失败");
			if (null != uploadCallBack) {
				uploadCallBack.onFailure(null, new YYIMException(upLoadFile.getName() + ":文件不存在,上传失败"));
			}
		} else {

			doImFileUpload(upLoadFile, uuid, mediaType, isThrumb, token);

		}

	}

	public void upload(final File upLoadFile, final String uuid, final MediaType mediaType, final boolean isThrumb, final ResHttpCallBack.ResUploadCallBack uploadCallBack) {
		setUploadCallBack(uploadCallBack);
		YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
			@Override
			public void onSuccess(String token) {
				doUpload(upLoadFile, uuid, mediaType, isThrumb, token);
			}

			@Override
			public void onProgress(int progress, String data) {

			}

			@Override
			public void onError(int errorCode, String data) {
				if (null != uploadCallBack) {
					// Token errors reach the upload callback as a YYIMException carrying the error
					// data; the error code is dropped.
					uploadCallBack.onFailure(null, new  YYIMException(data));
				}
			}
		});
	}

	/**
	 * 获取已上传文件大小
	 */
	private long getFileUploadedSize(String uuid, String token){
		String etpKey = YZIMSettings.getInstance().getEtpKey();
		String appKey = YZIMSettings.getInstance().getAppKey();
		// The URL is built by appending path segments, not by the format string used for uploads.
		String uploadedUrl = YZIMSettings.getInstance().getUploadFileServer() + "/" + etpKey + "/" + appKey + "/uploaded";
		final BaseBuilder builder = YZHttpClient.get().url(uploadedUrl);
		builder.addParams("randomId", uuid)
				.addParams("token",token);

		final StringCallback stringCallback = new StringCallback() {
			@Override
			public void onError(Request req, Throwable t) {
				YYIMLogger.d(TAG,t);
				// Reset to 0 so that a failed query never returns a size left over from an earlier
				// call.
				uploadedFileSize = 0;
			}

			@Override
			public void onSuccess(String str) {
				// A non-numeric body throws here. That is caught below and passed to onError, so
				// the returned value is 0.
				uploadedFileSize =  Long.valueOf(str);
			}
		};
		try {
			String result = stringCallback.parseNetworkResponse(builder.build().execute());
			stringCallback.onSuccess(result);
		} catch (Exception e) {
			stringCallback.onError(null, e);
		}
		return  uploadedFileSize;
	}

	public enum MediaType{
		/**
		 * The ordinal is sent as mediaType: none 0, image 1, file 2, micVideo 3, doc 4, video 5.
		 */
		none,image,file,micVideo,doc,video
	}
}

package com.lantano.sns.im.entity.file;

/**
 * The reply of a file upload that also returns a file id (fastjson bean). error_code 0 is
 * success.
 */
public class UploadResultEntity {

	private int error_code;
	private DataBean data;

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public static class DataBean {
		private String path;
		private String fid;

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}
	}
}

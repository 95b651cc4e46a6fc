/*
 * Holds one page of shared files: total counts every match, while list holds only the entries of
 * this page. fastjson fills both levels through the setters.
 */
package com.lantano.sns.im.entity.chatgroup;

import java.util.List;

/**
 * A page of the files shared in a group or single chat (REST, fastjson bean).
 */
public class YYChatGroupMedias {

	/**
	 * Count of every matching file across all pages, which can exceed the size of list.
	 */
	private long total;
	private List<Media> list;

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public List<Media> getList() {
		return list;
	}

	public void setList(List<Media> list) {
		this.list = list;
	}

	/**
	 * One shared file with its attachment id, name, size, type, creator and creation time.
	 */
	public static class Media {
		private String attachId;
		private String fileName;
		private long fileSize;
		private String fileType;
		private String creator;
		private long createTime;

		public String getAttachId() {
			return attachId;
		}

		public void setAttachId(String attachId) {
			this.attachId = attachId;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public long getFileSize() {
			return fileSize;
		}

		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}

		public String getFileType() {
			return fileType;
		}

		public void setFileType(String fileType) {
			this.fileType = fileType;
		}

		public String getCreator() {
			return creator;
		}

		public void setCreator(String creator) {
			this.creator = creator;
		}

		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}
	}
}

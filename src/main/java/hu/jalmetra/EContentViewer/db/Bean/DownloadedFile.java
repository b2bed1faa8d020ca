/*
 * Pairs a content id with an image path string; both fields start as 0 and null until their
 * setters are called.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class DownloadedFile extends BeanBase {
	private int contentId;
	private String imgPath;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}

package de.quavinex.bluetooth1st.pdf;

/**
 * A photo for the report: the path of its image file and its description.
 */
public class ApplicationPhoto {

	private String photoPath;
	private String photoDescription;

	public ApplicationPhoto() {
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoDescription() {
		return photoDescription;
	}

	public void setPhotoDescription(String photoDescription) {
		this.photoDescription = photoDescription;
	}
}

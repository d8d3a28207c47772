/*
 * Holds one file's bytes, content type, directory, name and extension as a Serializable record.
 * Its getters normalize the extension, default the content type and join the directory and the
 * name into one path.
 */
package org.dorvivia.lib.net;

import java.io.Serializable;
import java.util.Arrays;

public class FileItem implements Serializable {

	private static final long serialVersionUID = 4320310629288289589L;
	
	public final static String TYPE_IMAGE_JPG = "image/jpg";
	public final static String TYPE_IMAGE_PNG = "image/png";
	public final static String TYPE_AUDIO_MID = "audio/mid";
	public final static String TYPE_AUDIO_AIFF = "audio/aiff";
	public final static String TYPE_AUDIO_MP3 = "audio/mp3";
	public final static String TYPE_AUDIO_WAV = "audio/wav";
	public final static String TYPE_AUDIO_MIC = "audio/mic";
	public final static String TYPE_CONTENT_UNKNOWN = "content/unknown";
	
	public byte[] fileData;
	public String contentType;
	public String filePath;
	public String filename;
	public String extension;
	
	public int audio_duration;//recorder duration 录音时长
	
    public FileItem(){}
    
	public FileItem(final String contentType, final String filename, final String filePath, final String ext) {
		this.contentType = contentType;
		this.filename = filename;
		this.filePath = filePath;
		this.extension = ext;
	}
	public String getExtension() {
		// Null gives an empty string, and a missing leading dot is added, so "png" and ".png" both
		// come back as ".png".
		return  extension ==null ? "" :(! extension.startsWith(".")?("." + extension):extension);
	}
	public String getContentType() {
		// Null or empty falls back to TYPE_CONTENT_UNKNOWN.
		return (contentType == null || contentType.length()==0)?TYPE_CONTENT_UNKNOWN:contentType;
	}
	public String getFile() {
		// A slash is added only when filePath lacks a trailing one, so "/sdcard" or "/sdcard/"
		// with "a.jpg" both give "/sdcard/a.jpg".
		return  filePath.endsWith("/")?(filePath+filename):(filePath+"/"+filename);
	}

	@Override
	public String toString() {
		return "FormFile [contentType=" + contentType + ", filePath=" + filePath + ", fileData=" + Arrays.toString(fileData) + "]";
	}
}

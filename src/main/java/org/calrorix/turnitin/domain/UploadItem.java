/*
 * Describes one uploaded file: a numeric id, a display name, the path where its bytes are stored
 * on disk, a date string, and the multipart file received from a form.
 */
package org.calrorix.turnitin.domain;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.springframework.web.multipart.MultipartFile;

public class UploadItem {
	private int id;
	private String name;
	private String filePath;
	private String date;
	private MultipartFile fileData;

	// the bytes of the stored file at filePath
	public byte[] getFile() throws IOException {
		// Reads the whole file into memory on every call and ignores fileData; filePath must be
		// set, since Paths.get rejects null.
		return Files.readAllBytes(Paths.get(filePath));
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public MultipartFile getFileData() {
		return fileData;
	}
	public void setFileData(MultipartFile fileData) {
		this.fileData = fileData;
	}
}

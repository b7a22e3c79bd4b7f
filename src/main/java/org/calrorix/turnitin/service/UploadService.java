/*
 * Declares storage of uploaded-file records: saving a name, path and user type, and reading back
 * the newest record for a user type, every record, or one by id.
 */
package org.calrorix.turnitin.service;

import java.util.List;

import org.calrorix.turnitin.domain.UploadItem;

public interface UploadService {
	public void saveUploadItem(String filename,String filepath,String usertype);
	public List<UploadItem> getLatestUploadItem(String usertype);
	public List<UploadItem> getUploadItem();
	public UploadItem find(int id);
}

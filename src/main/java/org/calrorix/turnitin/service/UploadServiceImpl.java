/*
 * Stores upload records in the turnitin_uploaditems table through Spring JDBC. init must run
 * first, since it builds the JdbcTemplate used for reads and the SimpleJdbcInsert used for saves
 * from the injected DataSource. Reads turn each row into an UploadItem through an inner RowMapper,
 * and the latest-item lookup first finds the highest id for a user type and then loads that row.
 */
package org.calrorix.turnitin.service;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.calrorix.turnitin.domain.UploadItem;

public class UploadServiceImpl implements  UploadService{
	private JdbcTemplate jdbcTemplate;
	private SimpleJdbcInsert insertFile;
	
	
	/**
	 * Spring calls this autowired method with the DataSource, and both fields stay null until it
	 * does.
	 */
	@Autowired
	public void init(DataSource dataSource){
		 jdbcTemplate = new JdbcTemplate(dataSource);
		 insertFile = new SimpleJdbcInsert(dataSource).
				 withTableName("turnitin_uploaditems");    	   
		 
		
	}

	/**
	 * Only filename, filepath and usertype are supplied; the id and date_uploaded columns that the
	 * mapper reads back are not set here and come from the table.
	 */
	public void saveUploadItem(String filename,String filepath,String usertype){
		Map<String,Object> parameters = new HashMap<String,Object>();
		parameters.put("filename", filename);
		parameters.put("filepath", filepath);
		parameters.put("usertype",usertype);
		insertFile.execute(parameters);
	}
	
	public List<UploadItem> getLatestUploadItem(String usertype) {
		  // If no row has this user type, max(id) is null and queryForInt turns it into 0, so the
		  // query below matches nothing and an empty list comes back.
		  int id = getLatestUploadId(usertype);
		  
		  String sql = "select * from turnitin_uploaditems where id = ?";
		  
		return jdbcTemplate.query(sql, new Object[]{id}, new UploadMapper());
	}

	@Override
	public List<UploadItem> getUploadItem() {
		String sql = "select * from turnitin_uploaditems";
		return jdbcTemplate.query(sql, new UploadMapper());
	}

	@Override
	public UploadItem find(int id) {
		String sql = "select * from turnitin_uploaditems where id = ?";
		try{
		// A missing id, or any other failure, is printed and turned into a new empty UploadItem,
		// so callers never get an exception from this method.
		return jdbcTemplate.queryForObject(sql, new Object[]{id}, new UploadMapper());
		}catch(Exception ex){
			ex.printStackTrace();
		 return new UploadItem();
		}
	}
	private class UploadMapper implements RowMapper<UploadItem>{

		@Override
		public UploadItem mapRow(ResultSet rs, int rowNum) throws SQLException {
			UploadItem uploadItem = new UploadItem();
			// The id column is read as text and parsed to an int.
			uploadItem.setId(Integer.parseInt(rs.getString("id")));
			uploadItem.setName(rs.getString("filename"));
			uploadItem.setFilePath(rs.getString("filepath"));
			// The upload date is kept in its string form.
			uploadItem.setDate(rs.getString("date_uploaded"));
			return uploadItem;
		}
		
	}
	
	private int getLatestUploadId(String usertype){
		// For example, rows with ids 3 and 7 for the same usertype give 7.
		String sql  = "select max(id) id from turnitin_uploaditems where usertype=?";
		return jdbcTemplate.queryForInt(sql, new Object[]{usertype});
		
	}
	
	

}

package org.calrorix.turnitin.api;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.calrorix.turnitin.util.Constants;

/**
 * One request to the checking service: TurnitinOps sets the public fields, getParams turns every
 * field that is set into the signed parameter string.
 */
public class TurnitinAPI {

    public String remoteHost;
    public String aid;
    public String shared_secret_key;
    public String diagnostic;
    public String encrypt;
    public String fcmd;
    public String uem;
    public String upw;
    public String ufn;
    public String uln;
    public String utp;
    public String fid;
    public String ctl;
    public String tem;
    public String ptl;
    public String cpw;
    public String ptype;
    public String assign;
    public String pfn;
    public String pln;
    public String dtstart;
    public String dtdue;
    public String oid;
    public String uid;
    public String dis;
    public String newassign;
    public String internet_check;
    public String s_view_report;
    public String report_gen_speed;
    public String exclude_biblio;
    public String exclude_quoted;
    public String exclude_type;
    public String late_accept_flag;
    public String submit_papers_to;
    public String s_paper_check;
    public String journal_check;
    public String ainst;

    /**
     * Returns name=value pairs joined by '&', values URL-encoded, for every field that is set
     * (remoteHost and the shared key are never sent), plus gmtime (UTC, yyyyMMddHH and the first
     * digit of the minutes) and md5: the hex MD5 of the raw values in ascending order of their
     * names, followed by the shared key.
     */
    public String getParams() throws Exception {
        Map<String, String> params = new TreeMap<String, String>();
        for (Field field : TurnitinAPI.class.getFields()) {
            String value = (String) field.get(this);
            if (value != null && !field.getName().equals("remoteHost") && !field.getName().equals("shared_secret_key")) {
                params.put(field.getName(), value);
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        params.put("gmtime", format.format(new Date()).substring(0, 11));

        StringBuilder raw = new StringBuilder();
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            raw.append(param.getValue());
            query.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), Constants.PREFERRED_ENCODING)).append('&');
        }
        raw.append(shared_secret_key == null ? "" : shared_secret_key);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(raw.toString().getBytes(Constants.PREFERRED_ENCODING))) {
            md5.append(String.format("%02x", b));
        }
        return query.append("md5=").append(md5).toString();
    }
}

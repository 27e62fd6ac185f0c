/*
 * Maps domain substrings to fixed IPv4 address strings. beginLoadRules fills the map on an
 * AsyncTask background thread through loadRules and loadLocalRedirects. getRedirectForDomain then
 * returns the address for the first key found inside a domain, or "" when there is no redirect.
 * The map is static, so all instances share it, and each load overwrites the same keys.
 */
package com.norribex.parentalcontrol.secureteen.dnsvpn;

import android.os.AsyncTask;

import com.norribex.parentalcontrol.secureteen.MyApplication;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionManager{
    /**
     * Because this is a HashMap, its iteration order is not defined; if several keys match one
     * domain, which one wins is not fixed.
     */
    private static final Map<String, String> mLocalRedirects=new HashMap<String, String>();
    private JSONObject mRules=null;

    private static String REDIRECT_IP="203.0.113.10";
    private static String RULES_API="http://203.0.113.20:8080/secure/settings/get.do?subUserId=100000";

    public PermissionManager(){

    }

    /*get list of strings stored in the named JSON array*/
    private ArrayList<String> getList(JSONObject obj, String listName){
        ArrayList<String> result=new ArrayList<String>();

        try{
            JSONArray pages=obj.getJSONArray(listName);
            for (int i = 0; i < pages.length(); i++) {
                result.add(pages.getString(i));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return result;
    }
    private void loadLocalRedirects(){
        try{
            // A literal IP address is parsed without a DNS lookup, and getHostAddress gives back
            // the same dotted form.
            InetAddress googleAddress = InetAddress.getByName("216.239.38.120");

            mLocalRedirects.put("google.","" + googleAddress.getHostAddress());

            mLocalRedirects.put("bing.","204.79.197.220");

            String youtubeStringAddress = "216.239.38.120";

            mLocalRedirects.put("youtube.",youtubeStringAddress);
            mLocalRedirects.put("youtubei.",youtubeStringAddress);
            mLocalRedirects.put("youtube-nocookie..",youtubeStringAddress);
        }catch(Exception ex){
        	// An exception stops any later puts, but the loop below still reports each entry
        	// already added.
        	MainActivity.updateStatus(""+ex);
        }
        for(String nextMatchString : mLocalRedirects.keySet()){
        	MainActivity.updateStatus(nextMatchString+": "+mLocalRedirects.get(nextMatchString)+"");
        }
    }
    private boolean loadRules(){
    	loadLocalRedirects();
        return true;
    }

    public void beginLoadRules(){
        RulesLoadTask myLoadTask=new RulesLoadTask();
        // The "" argument is passed to doInBackground, which does not read it.
        myLoadTask.execute("");
    }
    public String getRedirectForDomain(String domain){
        try{
            for(String nextMatchString : mLocalRedirects.keySet()){
                // Matching is by substring: "mail.google.com" contains "google.", so it returns
                // that key's address.
                if(domain.contains(nextMatchString)){
                    MainActivity.updateStatus(domain+" [ local redirect ]");
                    DebugLog.log("", "inside local redirect "+mLocalRedirects.get(nextMatchString));
                    return mLocalRedirects.get(nextMatchString);
                }
            }

            return "";
        }catch(Exception e){
        	// A null domain throws here, so it is reported and treated as no redirect.
        	ErrorReporter.getInstance(MyApplication.getAppContext()).report("[PermissionManager] inside getRedirectForDomain() Exception is :" + e.toString());
            return "";
        }
    }
    private class RulesLoadTask extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {
            loadRules();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}

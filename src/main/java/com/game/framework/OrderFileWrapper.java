/*
 * Keeps a record, in a private app file, of payment orders whose server notification has not yet
 * succeeded. The file holds one JSON object with a top-level "date" and an "orderInfo" array. The
 * file is parsed once into mFileObj, and every order handed out is a live element of that tree.
 * Callers change an order in place, and each setter then rewrites the whole file. An order keeps
 * its request parameters as the toString text of a URL-encoded Hashtable. Decoded copies are
 * cached in sendInfoTable under the order's "date". setContext must be called before any file
 * access.
 */
package com.game.framework;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFileWrapper {
	/**
	 * Stored as strings in "errorcode". isOrderNeedNotify accepts only CODE_ONERROR and
	 * CODE_JSONERROR, so an order marked with CODE_STATUSERROR is kept but not resent again.
	 */
	public static final int CODE_ONERROR		= 1;
	public static final int CODE_JSONERROR = 2;
	public static final int CODE_STATUSERROR	= 3;

	private static final String LOG_TAG = "OrderFileWrapper";
	private static final String FILE_NAME = "GAME_GooglePlay_OrderInfo.txt";

	private Context mContext = null;
	private static OrderFileWrapper mInstance = null;
	
	private JSONObject mFileObj = null;
	/**
	 * Decoded request parameters, keyed by each order's "date" value. The cache is in memory only,
	 * so after a restart getOrderSendInfo rebuilds entries from the stored "params" text.
	 */
	private Hashtable<String, Hashtable<String, String>> sendInfoTable = new Hashtable<String, Hashtable<String, String>>();
	
	public static OrderFileWrapper getInstance(){
		if(mInstance == null){
			mInstance = new OrderFileWrapper();
		}
		
		return mInstance;
	}
	
	public void setContext(Context ctx) {
		this.mContext = ctx;
	}
	
	/*-----------------------order save operation API begin-----------------------*/
	
	public JSONArray getOrderJSONArray(){
		// Returns the live "orderInfo" array, not a copy, so appending to it changes mFileObj
		// directly. Returns null when the file could not be parsed or holds no orders.
		JSONObject fileObj = getFileJSONObject();
		
		if(fileObj == null){
			LogD("addOrdertofile fileObj is null");
			return null;
		}
		
		try {
			if(fileObj.has("orderInfo")){
				return fileObj.getJSONArray("orderInfo");
			}
		} catch (JSONException e) {
			LogE("getOrderJSONArray error", e);
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Creates an order with times "1" and the given error, appends it and saves at once. Returns
	 * the live object for later setOrderError or setOrderNotifyTimes calls. Returns null on any
	 * failure, for example when getFileJSONObject returns null and the put below throws.
	 */
	public JSONObject addOrderToFile(int errorCode, String errorMsg, Hashtable<String, String> sendInfo){
		try
		{
			JSONObject orderObj = new JSONObject();
			orderObj.put("date", getDate());
			orderObj.put("times", "1");
			orderObj.put("errorcode", String.valueOf(errorCode));
			orderObj.put("errormsg", errorMsg);
			// Values are URL-encoded first, so commas, equals signs and braces inside them cannot
			// clash with the separators of the "{key=value, key2=value2}" form that
			// getOrderSendInfo splits apart.
			orderObj.put("params", enCodeHashtable(sendInfo).toString());
			
			JSONArray orderArray = getOrderJSONArray();
			if(orderArray != null){
				orderArray.put(orderObj);
			}else{
				orderArray = new JSONArray();
				orderArray.put(orderObj);
				// The new array is attached only when no "orderInfo" existed. Otherwise the put
				// into the existing live array has already changed mFileObj.
				getFileJSONObject().put("orderInfo", orderArray);
			}
			
			saveFileJSONObject();
			// Caches the original, unencoded map, so the first retry in this process needs no
			// parsing.
			sendInfoTable.put(orderObj.getString("date"), sendInfo);
			
			return orderObj;
		}
		catch (Exception e) {
			LogE("addOrderToFile error", e);
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Matches by object identity, not content. orderObj must be the very object taken from
	 * getOrderJSONArray; an equal copy is left in place.
	 */
	public void deleteOrderFromFile(JSONObject orderObj){
		
		JSONObject fileObj = getFileJSONObject();
		
		if(fileObj == null){
			LogD("deleteOrderFromFile fileObj is null");
			return;
		}
		
		try
		{
			JSONArray orderArray = getOrderJSONArray();
			JSONArray orderArrayNew = new JSONArray();
			
			for(int index=0; orderArray != null && index<orderArray.length(); index++)
			{
				JSONObject orderTemp = orderArray.getJSONObject(index);
				
				if(orderTemp != orderObj){
					orderArrayNew.put(orderTemp);
				}else{
					LogD("it is deleted."+orderTemp.getString("date"));
				}
			}
			
			// Swaps in a fresh array instead of editing the old one, so a caller still looping
			// over the old array is unaffected. When no orders remain, the key is dropped and
			// getOrderJSONArray returns null.
			fileObj.remove("orderInfo");
			if(orderArrayNew.length() > 0){
				fileObj.put("orderInfo", orderArrayNew);
			}
			
			saveFileJSONObject();
		} 
		catch (JSONException e) 
		{
			LogE("deleteOrderFromFile error", e);
			e.printStackTrace();
		}	
	}
	
	/**
	 * Saving the whole tree records this change only because orderObj is an element of mFileObj.
	 */
	public void setOrderError(JSONObject orderObj, int errorCode, String errorMsg){
		try {
			orderObj.put("errorcode", String.valueOf(errorCode));
			orderObj.put("errormsg", errorMsg);
			saveFileJSONObject();
		} catch (JSONException e) {
			LogE("setOrderError error", e);
			e.printStackTrace();
		}
	}
	
	public int getOrderNotifyTimes(JSONObject orderObj){
		
		try {
			// Returns 0 when "times" is absent.
			return Integer.parseInt(orderObj.getString("times"));
		} catch (JSONException e) {
			LogE("getOrderNotifyTimes error", e);
			e.printStackTrace();
		}
		
		return 0;
	}
	
	public void setOrderNotifyTimes(JSONObject orderObj, int times){
		try {
			orderObj.put("times", String.valueOf(times));
			saveFileJSONObject();
		} catch (JSONException e) {
			LogE("getOrderNotifyTimes error", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only for codes 1 and 2. A status error (3) or a missing code gives false.
	 */
	public boolean isOrderNeedNotify(JSONObject orderObj){
		try {
			int code = Integer.parseInt(orderObj.getString("errorcode"));
			if(CODE_ONERROR == code || CODE_JSONERROR == code){
				return true;
			}
		} catch (JSONException e) {
			LogE("isOrderNeedNotify error", e);
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Returns a clone, so callers can edit the map without changing the cached entry. On a cache
	 * miss, the stored "params" text is split on "," and "=", URL-decoded, and cached under the
	 * order's date.
	 */
	public Hashtable<String,String> getOrderSendInfo(JSONObject orderObj){
		Hashtable<String, String> sendInfo = null;
		try {
			String date = orderObj.getString("date");
			sendInfo = sendInfoTable.get(date);
			
			if(sendInfo == null){
				String str = orderObj.getString("params");
				str = str.substring(1, str.length()-1);		//delete { and }
				String[] strArray = str.split(",");
				Hashtable<String, String> sendinfoEncode = new Hashtable<String, String>();
				
				for(int index=0; index<strArray.length; index++){
					String strItem = strArray[index];
					strItem = strItem.trim();		//delete space
					String[] itemArray = strItem.split("=");
					
					// For a value stored as "", the text after "=" is empty, so split returns one
					// element and the value is kept as "".
					if(itemArray.length == 2){
						sendinfoEncode.put(itemArray[0],itemArray[1]);
					}else if(itemArray.length == 1){
						sendinfoEncode.put(itemArray[0], "");
					}
				}
				
				sendInfo = deCodeHashtable(sendinfoEncode);
				sendInfoTable.put(orderObj.getString("date"), sendInfo);
			}
			
		} catch (JSONException e) {
			LogE("getOrderSendInfo error", e);
			e.printStackTrace();
		}
		
		if(sendInfo != null){
			sendInfo=(Hashtable<String, String>) sendInfo.clone();
		}
		return sendInfo;
	}
	
	/*---------------------order save operation API end------------------------*/
	
	
	/*---------------------file operation relate API begin------------------------*/
	protected JSONObject getFileJSONObject(){
		
		// The parsed tree is kept for the life of the process, and the file on disk is not read
		// again.
		if(this.mFileObj != null){
			return this.mFileObj;
		}
			
		String str = readFile(FILE_NAME);
		
		// readFile returns "" for a missing file, which starts a new tree holding only a "date";
		// it is not written until the first save. If the text fails to parse, mFileObj stays null,
		// null is returned, and the next call tries again.
		if(str!=null && str.length()>0){
			try{
				this.mFileObj = new JSONObject(str);
			}
			catch(JSONException e)
			{
				LogE("string to json error", e);
				e.printStackTrace();
			}
		}else{
			try {
				this.mFileObj = new JSONObject();
				this.mFileObj.put("date", getDate());
			} catch (JSONException e) {
				LogE("create json error", e);
				e.printStackTrace();
			}
		}
		
		return this.mFileObj;
	}
	
	protected boolean saveFileJSONObject(){
		
		try {
			// Refreshes the top-level "date" on every save. Any exception, including a null tree,
			// gives false.
			getFileJSONObject().put("date", getDate());
			return writeFile(FILE_NAME, this.mFileObj.toString());
		} catch (Exception e) {
			return false;
		}
	}
	
	protected boolean writeFile(String fileName, String writestr)  {
		LogD("writeFile:"+fileName+","+writestr);
		try{ 
			// MODE_PRIVATE replaces the earlier contents, so the full JSON text is written every
			// time.
			FileOutputStream fout =mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            byte [] bytes = writestr.getBytes();             
            fout.write(bytes);                
            fout.close(); 
            
            return true;
        }
		catch(FileNotFoundException e){
			LogE("writeFile error:FileNotFoundException", e);
			e.printStackTrace();
        }
        catch(Exception e){ 
        	LogE("writeFile error:Exception", e);
            e.printStackTrace();
        }
		
        return false;
    }  
  
	protected String readFile(String fileName){
		LogD("readFile:"+fileName);
		String res="";  
      	 
     	try{         
     		File f = mContext.getFileStreamPath(fileName);
     		// The file is opened only when it exists, so a first run yields "" rather than an
     		// exception.
     		if (f.exists()) {
     			FileInputStream fin = mContext.openFileInput(fileName); 
     			// available() is taken as the whole file length. The content is read in one call
     			// and decoded as UTF-8.
     			int length = fin.available();   	 
     			byte [] buffer = new byte[length];    
     			fin.read(buffer);
     			res = EncodingUtils.getString(buffer, "UTF-8");
     			fin.close();
     		} 
     	}
     	catch(FileNotFoundException e){
     		LogE("writeFile error:FileNotFoundException", e);
     	}
     	catch(Exception e){
     		LogE("readFile error:Exception", e);
     	}
     	
     	LogD("readFile string :"+res);
     	return res;     
    }	
	
	protected Hashtable<String, String> enCodeHashtable(Hashtable<String,String> sendInfo){
		Hashtable<String, String> sendInfoEn = new Hashtable<String, String>();
		Set<String> keySet = sendInfo.keySet();
		Iterator<String> itr = keySet.iterator();
		
		while(itr.hasNext()){	//遍历获取key
			
			String key = itr.next();
			String s = sendInfo.get(key);
			String urlEnCode;
			
			try {
				// URLEncoder turns spaces into "+" and reserved characters into %XX escapes;
				// deCodeHashtable reverses both.
				urlEnCode = URLEncoder.encode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogE("URLEncoder.encode error", e);
				urlEnCode = "URLEncoder.encode error";
			}
			
			sendInfoEn.put(key, urlEnCode);
		}
		
		return sendInfoEn;
	}
	
	protected Hashtable<String, String> deCodeHashtable(Hashtable<String,String> sendInfo){
		Hashtable<String, String> sendInfoDe = new Hashtable<String, String>();
		Set<String> keySet = sendInfo.keySet();
		Iterator<String> itr = keySet.iterator();
		
		while(itr.hasNext()){	//遍历获取key	
			String key = itr.next();
			String s = sendInfo.get(key);
			String urlDeCode;
			
			try{
				urlDeCode = URLDecoder.decode(s, "UTF-8");
			} 
			catch (UnsupportedEncodingException e) {
				LogE("URLDecoder.decode error", e);
				urlDeCode = "URLDecoder.decode error";
			}
			
			sendInfoDe.put(key, urlDeCode);
		}
		
		return sendInfoDe;
	}
	
	protected String getDate(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd_hh:mm:ss");    
		// This string is also the sendInfoTable key, so it tells orders apart only down to the
		// second.
		String res = sDateFormat.format(new Date());
		LogD("getDate:"+res);
		return res;
	}
	/*---------------------file operation relate API end------------------------*/
	
	protected void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		}
		else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}
}

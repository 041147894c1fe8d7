/*
 * Static helpers for an Android app, with no instance state apart from one shared Random. Login
 * state lives in the default SharedPreferences: the getters read "user_login" and "user_id", and
 * logoutUser clears those keys along with the stored profile values. readCalendarEvent queries the
 * calendar provider and uses getDateValue, getMonth, getMonthDate and getDate to build its month
 * window and to format event dates, returning a JSON object with separate birthday and holiday
 * lists. Request signing runs authorizeRequestHeader, then hashMac (HMAC-SHA256), then
 * toHexString. The other methods handle bitmaps, the loading dialog, the soft keyboard and
 * last-known location.
 */
package in.zalrabex.app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;

import java.security.SignatureException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use it without an instance; the only field is the Random used
 * by getRandInt.
 */
public class UtilClass {
	
	
	/* Check user Login or not */
	public static boolean checkUserLogin(Activity act)
	{
		// The int flag "user_login" (that logoutUser resets to 0) of exactly 1 counts as logged in;
		// any other value, including the default 0, does not.
		SharedPreferences Preff = PreferenceManager.getDefaultSharedPreferences(act);
		int uid = Preff.getInt("user_login", 0);
		if(uid == 1)
			return true;
		else
			return false;
	}
	/**
	 * Returns the empty string when no id is stored, as after logoutUser.
	 */
	public static String getUserId(Activity act)
	{
		SharedPreferences Preff = PreferenceManager.getDefaultSharedPreferences(act);
		// "user_id" is a String; checkUserLogin reads the int flag "user_login" instead.
		String uid = Preff.getString("user_id", "");
		return uid;
	}
	/**
	 * Builds a one-element list whose map names a header "x_authorize" and sets its value to the
	 * stored id plus ":abc". For an id of 42 the value is "42:abc"; with no stored id the value is
	 * only the suffix.
	 */
	public static ArrayList<HashMap<String, String>> getUserIDArr(Activity act)
	{
		ArrayList<HashMap<String, String>> userIdArray = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> uidHash = new HashMap<String,String>();
		SharedPreferences Preff = PreferenceManager.getDefaultSharedPreferences(act);
		String uid = Preff.getString("user_id", "");
		uidHash.put("key", "x_authorize");
		uidHash.put("value", uid+":abc");
		userIdArray.add(uidHash);
		return userIdArray;
	}
	
	/**
	 * Clears every login and profile key through one editor, so all the resets are written
	 * together.
	 */
	public static void logoutUser(Activity act)
	{
		SharedPreferences pref 	= PreferenceManager.getDefaultSharedPreferences(act);
		int auth_type_check = pref.getInt("login_type", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("user_login", 0);
		// "user_id" stays a String; the login state is the int "user_login" above.
		editor.putString("user_id", "");
		editor.putString("secret_key", "");
		editor.putFloat("total_prezz", 0);
		editor.putString("user_fname", "");
		editor.putString("user_lname", "");
		editor.putString("user_name", "");
		editor.putString("user_email", "");
		editor.putInt("login_type", 0);
		// commit writes synchronously before it returns, so a checkUserLogin call made right after
		// sees 0.
		editor.commit();
	}
	/**
	 * The dialog cannot be dismissed with back, so the caller must keep the returned instance and
	 * pass it to closeLoading.
	 */
	public static ProgressDialog openLoading(Activity act)
	{
		ProgressDialog mProgressDialog = new ProgressDialog(act);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Loading ....");
		mProgressDialog.show();
		
		return mProgressDialog;
	}
	public static void closeLoading(ProgressDialog mProgressDlg)
	{
		// The dialog passed in must be the one returned by openLoading and must not be null.
		mProgressDlg.cancel();
	}
	
	public static void hideSoftKeyboard(Activity act)
	{
		// With no focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		if(act.getCurrentFocus()!=null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
	    }
	}
	public static void showSoftKeyboard(View edtView, Activity act)
	{
		InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view takes focus first because showSoftInput opens the keyboard for the focused
		// view.
		edtView.requestFocus();
		imm.showSoftInput(edtView, 0);
	}
	/**
	 * Fields are read in the device's default time zone. "month" is 0-based (March gives 2) and
	 * "hour" uses Calendar.HOUR, a 12-hour value from 0 to 11, so 14:30 gives 2. Any other type
	 * string returns 0.
	 */
	public static int getDateValue(long ms, String type){
		  Calendar calendar = Calendar.getInstance();
		  calendar.setTimeInMillis(ms);
		  if(type.equals("year"))
		   return calendar.get(Calendar.YEAR);
		  else if (type.equals("month"))
		   return calendar.get(Calendar.MONTH);
		  else if (type.equals("day"))
		   return calendar.get(Calendar.DATE);
		  else if (type.equals("hour"))
		   return calendar.get(Calendar.HOUR);
		  else if (type.equals("min"))
		   return calendar.get(Calendar.MINUTE);
		  else if (type.equals("sec"))
		   return calendar.get(Calendar.SECOND);
		  else
		   return 0;
		 }
	/**
	 * Formats in the default time zone as day/month/year with zero padding, so day 5 of March
	 * becomes "05/03/" followed by the four-digit year.
	 */
	public static String getDate(long ms){
		  SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		  Calendar calendar = Calendar.getInstance();
		  calendar.setTimeInMillis(ms);

		  return dateFormat.format(calendar.getTime());
		 }
	
	public static LatLng getCurrentLocation(final Context act)
	{
		LocationManager locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		// The GPS fix is preferred. If neither provider has a last fix, the default location is
		// returned.
		Location last_loc_gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// getLastKnownLocation returns a cached fix without requesting a new one, so the result
		// may be old. It needs location permission, and without it the platform throws a
		// SecurityException.
		Location last_loc_net = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
		Log.d("ldjugotl", last_loc_gps+"  "+last_loc_net);
		if(last_loc_gps != null){
			return new LatLng(last_loc_gps.getLatitude(), last_loc_gps.getLongitude());
		}
		else if(last_loc_net !=null ){
			return new LatLng(last_loc_net.getLatitude(), last_loc_net.getLongitude());
		}
		else
			return Constants.DEFAULTLATLNG;
	}
	
	
	/**
	 * A flag of 0 skips the month window, so every event is read and only those starting in the
	 * current year are kept.
	 */
	public static JSONObject readCalendarEvent(Context act){

		return   readCalendarEvent(act, 0, 0);
	}
	
	public static String getMonth(int mno)
	{
		// Calendar months are 0-based and this maps them to two-digit strings, e.g. 0 -> "01",
		// 8 -> "09" and 11 -> "12".
		mno = mno + 1;
		if(mno<10)
			return "0"+mno;
		return mno+"";
	}
	/**
	 * Pads a day number without any shift, so 7 becomes "07" and 31 stays "31".
	 */
	public static String getMonthDate(int mno)
	{
		if(mno <10)
			return "0"+mno;
		return mno+"";
	}
	
	
	/*
	 *  Arrtibutes Need :   monthYear_flag =  1  // 1 ->  mean monthYear query apply
	 *  monthNumber // 
	 * */
	
	
public static JSONObject readCalendarEvent(Context act, int monthYear_flag, int monthNumber)
{

    // Returns an object with "birthdays" and "holidays" arrays, each entry holding the event title
    // and a dd/MM/yyyy date. Events come from either a single month's window or the whole
    // provider, depending on the flag.
    Cursor cursor = null;
    
    int currentYear_val =   Calendar.getInstance().get(Calendar.YEAR);
    // The month window is built only when the flag is non-zero; with a flag of 0 every event is
    // read and the loop keeps the current year's. With the window, both use the window's year.
    if(monthYear_flag != 0)
    {	
    		
    			final Calendar c = Calendar.getInstance();
    			// Zero or a negative monthNumber leaves the window on the current month.
    			if(monthNumber >0)
    			c.add(Calendar.MONTH, monthNumber);    // move forward by monthNumber months
    			currentYear_val = c.get(Calendar.YEAR);
    			c.set(Calendar.DATE, 1);      			// this is first date of month 
    			c.set(Calendar.DATE, c.getActualMaximum(Calendar.DAY_OF_MONTH));  // calculate last date of month 
                Date d = c.getTime();
               
    			// For April this gives day 30, and getMonth turns its month index 3 into "04".
    			int lastDate_val = getDateValue(d.getTime(), "day");  // get day value 
    			String month_val = getMonth(getDateValue(d.getTime(), "month")); //get month Value
                String lastdate =  getMonthDate(lastDate_val);
    	
    			// set month and first  and last date with 00::00 time
    		    
    			String startDate = "01."+month_val+"."+currentYear_val+", 00:00";    
    			// Both bounds are midnight in the default time zone. endTime is therefore the
    			// start of the last day, so a timed event ending later that day fails the first
    			// range clause below.
    			String endDate = lastdate+"."+month_val+"."+currentYear_val+", 00:00";    
    			
    			// The pattern matches the strings built above, such as "01.04." followed by the
    			// year and ", 00:00". Non-lenient parsing rejects out-of-range fields rather than
    			// rolling them over.
    			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
    		    sdf.setLenient(false);
    		    Date date = null; 
    		    try {
    		    	date = sdf.parse(startDate);
    		    } catch (ParseException e) {
    		        e.printStackTrace();
    		    }

    		    long startTime = date.getTime();
            
    		    date = null; 
    		    try {
    		        date = sdf.parse(endDate);
    		    } catch (ParseException e) {
    		        e.printStackTrace();
    		    }
    		    long endTime = date.getTime();
    		    
    			// Reads all columns of every calendar to find the ids to filter on.
    			Uri eventUri = Uri.parse("content://com.android.calendar/calendars");
    	        ContentResolver cr = act.getContentResolver();
    	        Cursor calCursor= cr.query(eventUri, null, null, null, null);

    	        System.out.println("Count = " + calCursor.getCount());

    	        List<String> calIdList = new ArrayList<String>();

    	        if (calCursor.getCount() > 0) {
    	            System.out.println("the control is just inside of the cursor.count loop");
    	            String[] columnsNames = calCursor.getColumnNames();
    	            for (int i = 0; i < columnsNames.length; i++) {
    	            }

    	            while(calCursor.moveToNext()){
    	                // id, display name and visibility, by column name
    	                String calId = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Calendars._ID));

    	                String calDisplayName = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));

    	                // A VISIBLE value of "0" marks a hidden calendar. calSelected is only
    	                // printed and does not affect which ids are kept.
    	                Boolean calSelected = !calCursor.getString(calCursor.getColumnIndex(CalendarContract.Calendars.VISIBLE)).equals("0");

    	                System.out.println("Debug3  Id: " +calId + " Display Name: " + calDisplayName + " selected " + calSelected);

    	                // Only calendars whose display name contains "birth", in any letter case,
    	                // join the id filter.
    	                if(calDisplayName.toLowerCase().contains("birth"))
    	                {
    	                    calIdList.add(calId);
    	                }
    	            }
    	        }
    	        calCursor.close();

    	        StringBuffer calList = new StringBuffer();
    	        // Ids 3 and 7 give "calendar_id = 3 OR calendar_id = 7 OR ", and the trim below
    	        // removes the final " OR ".
    	        for (int i = 0, j = calIdList.size(); i < j; i++) {
    	            calList.append("calendar_id = " + calIdList.get(i) + " OR ");
    	        }

    	        String calIds = calList.toString();
    	        // Removes the trailing " OR " (4 characters). With no matching calendars, the
    	        // string is empty, substring throws and is ignored, and the selection has no
    	        // calendar part.
    	        try{
    	            calIds = calIds.substring(0, calIds.length() - 4);
    	        }catch(StringIndexOutOfBoundsException e){}

    	        // With ids 3 and 7 the selection reads "(calendar_id = 3 OR calendar_id = 7) AND
    	        // ((...))". It matches timed events that lie wholly inside the window, or all-day
    	        // events starting at or after the window start, with no upper bound on those.
    	        String selection = (calIds.isEmpty() ? "" : "(" + calIds +") AND ")+ "((" + CalendarContract.Events.DTSTART + " >= ?" + " AND " + CalendarContract.Events.DTEND + " <= ?" + ") OR (" 
    	                + CalendarContract.Events.DTSTART + " >= ?" + " AND " + CalendarContract.Events.ALL_DAY + " = ?" + "))";

    	        // The four values bind in order to the four "?" placeholders in the selection.
    	        String selectionArgs[] = new String[] {""+startTime,""+endTime,""+startTime,"1"};

    	        System.out.println("SELECTION STRING:" + selection);

    	        // The loop reads title at index 1 and dtstart at index 3, so the projection order
    	        // must stay as it is.
    	        cursor = cr.query(Uri.parse("content://com.android.calendar/events"), 
    	                new String[] { "calendar_id", "title", "description","dtstart", "dtend", "eventLocation" }, selection, selectionArgs, "dtstart ASC, title ASC");
    	        
    }
    else
    {
    	  // No selection here, so events from every calendar and every year are returned; the year
    	  // check in the loop filters them.
    	  cursor = act.getContentResolver()
    	            .query(Uri.parse("content://com.android.calendar/events"),
    	                new String[]{ "calendar_id", "title", "description",
         	                "dtstart", "dtend", "eventLocation" }, null,
    	                    null,"dtstart ASC, title ASC");
    }
    // moveToFirst positions the cursor, and the loop runs getCount times, calling moveToNext after
    // each row.
    cursor.moveToFirst();
    // event titles
    String CNames[] = new String[cursor.getCount()];

    int nCol = CNames.length;
    
    

    JSONObject result = new JSONObject();
    JSONArray birthday_arr = new JSONArray();
    JSONArray holiday_arr = new JSONArray();
    JSONObject jobj_res = null;
    String temp_date = "";
    String temp_date_holiday = "";
    String previousEvent_holiday = "";
    String event_previous ="";
    int evecount = 0;
    int evecount_hol = 0;
    for ( int i = 0; i < nCol; i++)
    {
    	String dateString;
    	
    	// dtstart is epoch milliseconds stored as a string. The birthday test below is
    	// case-sensitive, so a title such as "Birthday party" without lowercase "birthday" goes to
    	// holidays.
    	dateString = getDate(Long.parseLong(cursor.getString(3))) ;
    	String start_date = cursor.getString(3);
    	
    	 // A title holding "birthday" anywhere is a birthday. Only events whose start lies in
    	 // the year of currentYear_val are kept.
    	 if(currentYear_val == getDateValue(Long.parseLong(start_date), "year") && cursor.getString(1).indexOf("birthday") >=0)
    	 {
    		 
    		//  Birthday Events
    		 
    		 
    		 if(evecount == 0)
    		 {
    	   		// The first kept birthday seeds the previous title and date used for
    	   		// de-duplication.
    	   		event_previous = cursor.getString(1).toLowerCase();
   		     
    			jobj_res = new JSONObject();
    			try {
    				jobj_res.put("event", cursor.getString(1));
    				jobj_res.put("date", dateString);
    				birthday_arr.put(jobj_res);
    				evecount++;
        		} catch (JSONException e) {
    				e.printStackTrace();
    			}
        		// A later row is skipped only when its date and lowercased title equal those of
        		// the last kept birthday. Rows are sorted by dtstart and then title, so two "Team
        		// birthday" events at the same time give one entry, while duplicates separated by
        		// a different title are both kept.
        		temp_date = dateString;
    		 }
    		 else if( temp_date.equals(dateString) && event_previous.equals(cursor.getString(1).toLowerCase()))
    		 {
    			 
    		 }
    		 else
    		 {
     	   		event_previous = cursor.getString(1).toLowerCase();
    				jobj_res = new JSONObject();
        			try {
    					jobj_res.put("event", cursor.getString(1));
    					jobj_res.put("date", dateString);
    					birthday_arr.put(jobj_res);
    	    			evecount++;
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}

        			temp_date = dateString;
    		 }
    		
    	}
    	else if(currentYear_val == getDateValue(Long.parseLong(cursor.getString(3)), "year") && cursor.getString(1).indexOf("birthday") < 0)
    	{
    		 // holiday Event
    		
    		if(evecount_hol == 0)
  		     {
  	    		// Holidays keep their own previous title, date and counter, so de-duplication here
  	    		// is independent of the birthday list.
  	    		previousEvent_holiday = cursor.getString(1).toLowerCase();
	 		   
  				jobj_res = new JSONObject();
  				try {
  					jobj_res.put("event", cursor.getString(1));
  					jobj_res.put("date", dateString);
  					holiday_arr.put(jobj_res);
  					evecount_hol++;
      			    } 
  			      catch (JSONException e) {
  				           e.printStackTrace();
  			             }
  			
      			    temp_date_holiday = dateString;
  		     }
  			 else if( temp_date_holiday.equals(dateString) && previousEvent_holiday.equals(cursor.getString(1).toLowerCase()))
  			 {
  				 
  			 }
  			 else
  			 {
  	   			previousEvent_holiday = cursor.getString(1).toLowerCase();
  	   				jobj_res = new JSONObject();
  	   				try {
  	   					jobj_res.put("event", cursor.getString(1));
  	   					jobj_res.put("date", dateString);
  	   					holiday_arr.put(jobj_res);
  	   					evecount_hol++;
  	       			} catch (JSONException e) {
  	   					e.printStackTrace();
  	   				}

  	   			temp_date_holiday = dateString;
  			 }
    	}
    	
        // Each title is also stored in CNames by row index.
        CNames[i] = cursor.getString(1);
        cursor.moveToNext();

       
    }
    cursor.close();
    try {
		// Both keys are set even when their arrays are empty.
		result.put("birthdays", birthday_arr);
		result.put("holidays", holiday_arr);
	} catch (JSONException e) {
		e.printStackTrace();
	}
    
    System.out.println("CALENDAR_RETURN:"+result);
    return result;
}

	/**
	 * The output matches the source size in ARGB_8888. pixels is used as both the x and y corner
	 * radius.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		  Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
		      .getHeight(), Bitmap.Config.ARGB_8888);
		  Canvas canvas = new Canvas(output);

		  final Paint paint = new Paint();
		  final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		  final RectF rectF = new RectF(rect);
		  final float roundPx = pixels;

		  paint.setAntiAlias(true);
		  canvas.drawARGB(0, 0, 0, 0);
		  // Under SRC_IN only this shape's alpha matters: source pixels survive where the rounded
		  // rect was drawn, so the corners outside it stay transparent.
		  paint.setColor(0xff424242);
		  canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		  paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		  canvas.drawBitmap(bitmap, rect, rect, paint);

		  return output;
		 }
	
	/**
	 * Scales the upload to the mask's size and composites it through getPaint. When isIcon is set,
	 * it then clears exactly white pixels with one getPixel call per pixel, which is width times
	 * height calls.
	 */
	public static void setImageMask(ImageView imgView,final Activity askform, int maskImg, Bitmap upload_img, boolean isIcon)
	{
		Bitmap mask = BitmapFactory.decodeResource(askform.getResources(), maskImg);
		Bitmap b = Bitmap.createScaledBitmap(upload_img, mask.getWidth(), mask.getHeight(), true);
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),Bitmap.Config.ARGB_8888);
		getPaint(result, mask, b);
		int mwidth = result.getWidth();
		int mheight = result.getHeight();
		if(isIcon)
		{
			for (int w = 0; w < mwidth; w++)
			{
				for (int h = 0; h < mheight; h++)
				{
					// Only an exact opaque white match is cleared, so near-white anti-aliased
					// edges keep their color.
					if( result.getPixel(w, h) == Color.WHITE)
					{
						result.setPixel(w, h, Color.TRANSPARENT);
					}
				}
			}
		}
		imgView.setImageBitmap(result);
	}
	/**
	 * Builds the same bitmap as setImageMask but returns it rather than setting it on a view.
	 */
	public static Bitmap getImageMaskBitmap(final Activity askform, int maskImg, Bitmap upload_img, boolean isIcon)
	{
		Bitmap mask = BitmapFactory.decodeResource(askform.getResources(), maskImg);
		Bitmap b = Bitmap.createScaledBitmap(upload_img, mask.getWidth(), mask.getHeight(), true);
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),Bitmap.Config.ARGB_8888);
		getPaint(result, mask, b);
		
		int mwidth = result.getWidth();
		int mheight = result.getHeight();
		if(isIcon)
		{
			for (int w = 0; w < mwidth; w++)
			{
				for (int h = 0; h < mheight; h++)
				{
					if( result.getPixel(w, h) == Color.WHITE)
					{
						result.setPixel(w, h, Color.TRANSPARENT);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Draws the mask unblended, then the image with LIGHTEN. For opaque pixels each channel keeps
	 * the larger value, so white mask areas stay white while black areas show the image: mask
	 * (0,0,0) against image (100,50,20) gives (100,50,20).
	 */
	private static void getPaint(Bitmap result, Bitmap mask, Bitmap b) 
	{
		Canvas paintCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		paintCanvas.drawBitmap(mask, 0, 0, null);
		paintCanvas.drawBitmap(b, 0, 0, paint);
		paint.setXfermode(null);
	}
	
	/**
	 * Signs accessKey followed by qryStr, or accessKey alone when qryStr is null. Access key "A"
	 * with query "?x=1" signs "A?x=1". If hashMac throws, the result is null.
	 */
	public static String authorizeRequestHeader(String accessKey, String qryStr, String secretKey) {
		String request_header 	= null;
		String myData 			= null;
		if(qryStr != null)
		{
			myData	= accessKey + qryStr;
		}
		else
		{
			myData	= accessKey;
		}
		
		try {
			request_header = hashMac(myData, secretKey);
		} catch (SignatureException e) 
		{
			e.printStackTrace();
		}
		return request_header;
	}

	/**
	 * An empty secret returns the empty string without hashing. Otherwise the 32-byte HMAC-SHA256
	 * becomes 64 lowercase hex characters. getBytes uses the platform default charset, and a null
	 * secret throws a NullPointerException.
	 */
	public static String hashMac(String text, String secret) 
			throws java.security.SignatureException {
		if(secret.isEmpty())
		{
			return "";
		}
		else
		{
			String result;
			try {

				// get a hash key from the api secret
				SecretKeySpec key = new SecretKeySpec(secret.getBytes(),
						"HmacSHA256");

				// create a hash mac instance, from above algorithm
				Mac mac = Mac.getInstance(key.getAlgorithm());
				// init must run before doFinal, or the Mac throws an IllegalStateException.
				mac.init(key);
				// compute the binary signature for the request
				byte[] bytes = mac.doFinal(text.getBytes());
				result = toHexString(bytes);
			} catch (java.security.NoSuchAlgorithmException e) {
				throw new java.security.SignatureException(
						"error building signature, no such algorithm in device "
								+ "HmacSHA256");
			} catch (java.security.InvalidKeyException e) {
				throw new java.security.SignatureException(
						"error building signature, invalid key " + "HmacSHA256");
			}
			return result;
		}
	}

	/**
	 * Formats each byte as two lowercase hex digits. A negative byte is shown unsigned, so -1
	 * becomes "ff" and 15 becomes "0f".
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);

		Formatter formatter = new Formatter(sb);
		for (byte b : bytes) {
			formatter.format("%02x", b);
		}

		return sb.toString();
	}
	
	
	/**
	 * A single instance serves every call; java.util.Random may be shared across threads.
	 */
	private static Random rand = new Random();
	
	 /**
	  * Both bounds are inclusive: min 3 and max 5 give nextInt(3), which yields 0 to 2, shifted to
	  * 3 to 5. Equal bounds return min. If max is below min, the bound is not positive and nextInt
	  * throws an IllegalArgumentException.
	  */
	 public static int getRandInt (int min, int max) {
		    return rand.nextInt( ( max-min ) + 1 ) + min;
		}

}

/*
 * Static helpers used across the app's screens: unit conversion, image capture and pick intents,
 * form posts, multipart image upload, file download and copy, keyboard hiding, sharing, fonts and
 * a network check. The largest part converts the device's Gregorian date into a Persian year,
 * month and day in getPersianDateParts. getPersianDateString formats that result, and
 * formatRelativeTime compares it with a post's date. formatRelativeTime hands both dates to
 * computeTimeDifference, which encodes the gap as a dash-separated tag such as "time-2-30-15" or
 * "month-1-5"; formatRelativeTime then splits the tag and maps each form to localized strings. The
 * class has no fields; the server address and language are read from static fields of Main.
 */
package com.elrelin.divar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class CommonHelper {

	/**
	 * Converts density-independent pixels to whole pixels with the screen's display metrics,
	 * rounding to the nearest int; for example 16 dp at a density of 2.0 gives 32.
	 */
	public static int dpToPx( Context context , float dp ) {
		return Math.round( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP , dp , context.getResources().getDisplayMetrics() ) );
	}

	/**
	 * Builds one chooser offering every activity that can take a photo into output_image_path and
	 * every activity that can pick an image from external storage; the caller starts it for a
	 * result.
	 */
	public static Intent createImagePickerIntent( Context context , String output_image_path ) {
		// capture images
		Intent cameraIntent = new Intent( android.provider.MediaStore.ACTION_IMAGE_CAPTURE );
		File file = new File( output_image_path );
		// Any file already at the output path is removed first, so the capture starts with no file
		// at that path.
		if ( file.exists() ) {
			file.delete();
		}
		// With EXTRA_OUTPUT set, the camera writes its photo to this file Uri instead of returning
		// it in the result.
		cameraIntent.putExtra( android.provider.MediaStore.EXTRA_OUTPUT , Uri.fromFile( file ) );

		// get images from the gallery
		Intent galleryIntent = new Intent( Intent.ACTION_PICK , android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
		galleryIntent.setType( "image/*" );

		// create the intent
		List < Intent > intents = new ArrayList < Intent >();
		{
			// Each resolved camera activity gets its own copy of the intent pinned to that
			// component, so the chooser lists every handler as a separate entry.
			List < ResolveInfo > resolved_intents = context.getPackageManager().queryIntentActivities( cameraIntent , 0 );
			for ( ResolveInfo resolvedInfo : resolved_intents ) {
				Intent camera_resolved_intent = new Intent( cameraIntent );
				camera_resolved_intent.setComponent( new ComponentName( resolvedInfo.activityInfo.packageName , resolvedInfo.activityInfo.name ) );
				intents.add( camera_resolved_intent );
			}
		}
		{
			// Gallery handlers are added after the camera handlers, so they follow them in the
			// chooser.
			List < ResolveInfo > resolved_intents = context.getPackageManager().queryIntentActivities( galleryIntent , 0 );
			for ( ResolveInfo resolvedInfo : resolved_intents ) {
				Intent gallery_resolved_intent = new Intent( galleryIntent );
				gallery_resolved_intent.setComponent( new ComponentName( resolvedInfo.activityInfo.packageName , resolvedInfo.activityInfo.name ) );
				intents.add( gallery_resolved_intent );
			}
		}

		// with nothing to pick from, the gallery intent that the caller finds unresolved
		if ( intents.isEmpty() ) {
			return galleryIntent;
		}
		// return the chooser
		Intent chooserIntent = Intent.createChooser( intents.remove(0) , null );
		if ( !intents.isEmpty() ) {
			chooserIntent.putExtra( Intent.EXTRA_INITIAL_INTENTS , intents.toArray( new Parcelable[]{} ) );
		}
		return chooserIntent;
	}

	/**
	 * Returns the top view of the hierarchy that holds view, cast to ViewGroup; a null view gives
	 * null.
	 */
	public static ViewGroup findRootViewGroup( View view ) {
		return ( view != null ? (ViewGroup) view.getRootView() : null );
	}

	/**
	 * Formats today's Persian date as year/month/day without zero padding, for example 1402/1/5.
	 */
	public static String getPersianDateString() {
		int[] date = getPersianDateParts();
		return ( date[ 0 ] + "/" + date[ 1 ] + "/" + date[ 2 ] );
	}

	/**
	 * Sends the file as a single multipart/form-data part named image in a POST to url and returns
	 * the response body. Returns "not_found" when the path is not a regular file and "error" when
	 * any step throws. The network I/O runs on the calling thread.
	 */
	public static String uploadImage( String absolute_path , URL url ) {
		// get the file
		String result = "";
		File sourceFile = new File( absolute_path );
		if ( !sourceFile.isFile() ) {
			return "not_found";
		}

		// start uploading
		try {
			// prepare the connection
			HttpURLConnection connection_file_upload = (HttpURLConnection) url.openConnection();
			FileInputStream file_input_stream = new FileInputStream( sourceFile );
			String crlf = "\r\n";
			connection_file_upload.setConnectTimeout( 100000 );
			connection_file_upload.setDoInput( true );
			connection_file_upload.setDoOutput( true );
			connection_file_upload.setUseCaches( false );
			connection_file_upload.setRequestMethod( "POST" );
			connection_file_upload.setRequestProperty( "connection" , "keep-alive" );
			connection_file_upload.setRequestProperty( "enctype" , "multipart/form-data" );
			// The boundary "*****" declared here must match the one written before the part and in
			// the closing line below; the server splits the body on it.
			connection_file_upload.setRequestProperty( "content-type" , "multipart/form-data; boundary=" + "*****" );
			DataOutputStream output_stream = new DataOutputStream( connection_file_upload.getOutputStream() );
			output_stream.writeBytes( "--" + "*****" + crlf );
			// The filename field carries the whole absolute path, not only the file name.
			output_stream.writeBytes( "content-disposition:form-data; name=\"image\";filename=\"" + absolute_path + "\"" + crlf );
			output_stream.writeBytes(crlf);

			// upload file
			int bytes_available = file_input_stream.available();
			int max_buffer_size = 3072;
			int buffer_size = Math.min( bytes_available , max_buffer_size );
			byte[] buffer = new byte [ 4096 ];
			int bytes_read = file_input_stream.read( buffer , 0 , buffer_size );
			while ( bytes_read > 0 ) {
				output_stream.write( buffer, 0, bytes_read );
				bytes_available = file_input_stream.available();
				buffer_size = Math.min( bytes_available, max_buffer_size );
				bytes_read = file_input_stream.read( buffer , 0 , buffer_size );
			}
			output_stream.writeBytes( crlf );
			// The trailing -- after the boundary marks the end of the multipart body.
			output_stream.writeBytes( "--" + "*****" + "--" + crlf );
			file_input_stream.close();
			output_stream.flush();
			output_stream.close();

			// parse the results
			BufferedReader buffered_reader = null;
			// 2xx responses are read from the input stream and every other code from the error
			// stream, so a server's error message still comes back as text.
			if ( 200 <= connection_file_upload.getResponseCode() && connection_file_upload.getResponseCode() <= 299 ) {
				buffered_reader = new BufferedReader( new InputStreamReader( connection_file_upload.getInputStream() ) );
			} else {
				buffered_reader = new BufferedReader( new InputStreamReader( connection_file_upload.getErrorStream() ) );
			}

			// get the output
			StringBuilder response = new StringBuilder();
			String line;
			// Lines are joined without their line breaks, so a multi-line reply is returned as a
			// single line.
			while ( ( line = buffered_reader.readLine() ) != null ) {
				response.append( line );
			}
			return response.toString();
		}
		catch ( Exception e ) {
			result = "error";
			Log.e( "message" , "error" , e );
		}
		return result;
	}

	/**
	 * Posts params as a UTF-8 form body to server.php under Main.server and returns the response
	 * body as text, on the calling thread. An empty string comes back both when the response has
	 * no entity and when anything throws, so the return value alone does not separate failure from
	 * an empty reply.
	 */
	public static String sendPostRequest( List < NameValuePair > params ) {
		String result = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost( Main.server + "/server.php" );
		try {
			httpPost.setEntity( new UrlEncodedFormEntity( params , "utf-8" ) );
			httpPost.setHeader( "content-type" , "application/x-www-form-urlencoded; charset=utf-8" );
			HttpParams http_params = httpPost.getParams();
			// The connection timeout and the socket read timeout are both 18000 ms.
			HttpConnectionParams.setConnectionTimeout( http_params , 18000 );
			HttpConnectionParams.setSoTimeout( http_params , 18000 );
			httpPost.setParams( http_params );
			HttpResponse response = httpClient.execute( httpPost );
			HttpEntity entity = response.getEntity();
			if ( entity != null ) {
				result = EntityUtils.toString( entity );
			}
		}
		catch ( Exception e ) {
			Log.e( "message" , "error" , e );
		}
		return result;
	}

	/**
	 * The difference is counted from now and the posted date.
	 * @param posted_date year, month and day of the post
	 * @param posted_time hours, minutes and seconds of the post, or null
	 * @param context used to read the texts
	 * @return the text, empty if it can't be computed
	 */
	public static String formatRelativeTime( int[] posted_date , int[] posted_time , Context context ) {
		// get the persian date
		int[] persian_date = getPersianDateParts();

		// get the time
		Calendar calendar = Calendar.getInstance();
		// Only hour, minute and second of now are taken from the Calendar; the date side comes
		// from the Persian conversion above.
		int[] current_time = new int[]{
				calendar.get( Calendar.HOUR_OF_DAY ),
				calendar.get( Calendar.MINUTE ),
				calendar.get( Calendar.SECOND )
		};
		String date_difference;
		// With posted_time null, a post dated today always gives time-0-0-0, and one dated
		// yesterday in the same month gives time-24-0-0.
		if ( posted_time == null ) {
			// without a posted time, the current time is taken as posted time
			date_difference = computeTimeDifference( posted_date , current_time , persian_date , current_time );
		}
		else {
			date_difference = computeTimeDifference( posted_date , posted_time , persian_date , current_time );
		}

		String text = "";
		// computeTimeDifference returns null when the posted date is after today's Persian date,
		// and the caller then gets an empty string.
		if ( date_difference == null ) {
			return text;
		}
		else {
			// The tag splits on dashes into a kind and one to three numbers, e.g. "time-2-30-15"
			// becomes time, 2, 30 and 15; the kind selects the branch below.
			String[] parts = date_difference.split( "-" );
			if ( parts[ 0 ].equals( "time" ) ) {
				// Only the largest nonzero unit is shown: hours if any, else minutes; for example
				// time-0-12-40 shows 12 followed by date2.
				if ( Integer.valueOf( parts[ 1 ] ) != 0 ) {
					text += parts[ 1 ] + " " + context.getString(R.string.date1);
				}
				else if ( Integer.valueOf( parts[ 2 ] ) != 0 ) {
					text += parts[ 2 ] + " " + context.getString(R.string.date2);
				}
				else {
					// Under one minute, 51 to 59 seconds are shown as 1 with the string used for
					// minutes, and 0 to 50 seconds as date3.
					if ( Integer.valueOf( parts[ 3 ] ) > 50 ) {
						text += 1 + " " + context.getString(R.string.date2);
					}
					else if ( Integer.valueOf( parts[ 3 ] ) <= 50 ) {
						text += context.getString(R.string.date3);
					}
				}
			}
			else if ( parts[ 0 ].equals( "date" ) ) {
				// Day counts map as follows: 1 to date4, 2 to date5, 3 to 6 to a weekday string, 7
				// to 8 to date6, 13 to 15 to date7, and the other counts, 9 to 12 and 16 to 29, to
				// the number followed by date8.
				if ( Integer.valueOf( parts[ 1 ] ) == 1 ) {
					text += context.getString(R.string.date4);
				}
				else if ( Integer.valueOf( parts[ 1 ] ) == 2 ) {
					text += context.getString(R.string.date5);
				}
				else if ( Integer.valueOf( parts[ 1 ] ) >= 3 && Integer.valueOf( parts[ 1 ] ) <= 6 ) {
					// get the days of week, starting from saturday
					int day_of_week = Calendar.getInstance().get( Calendar.DAY_OF_WEEK ) + 1;
					// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; adding 1 and wrapping
					// 8 to 1 renumbers the week so Saturday is 1 and Friday is 7.
					if ( day_of_week > 7 ) {
						day_of_week = 1;
					}
					// Subtracting the days ago gives the post's weekday in that numbering, wrapped
					// into 1 to 7; e.g. Tuesday is 4, and a post 3 days earlier gives 1, Saturday,
					// picking date13, while Monday (3) minus 5 gives -2, wrapped to 5, Wednesday.
					int day_of_week_difference = day_of_week - Integer.valueOf( parts[ 1 ] );
					if ( day_of_week_difference <= 0 ) {
						day_of_week_difference = 7 + day_of_week_difference;
					}
					// Weekday positions 1 to 7 select date13 to date19 in order.
					text += (
							day_of_week_difference == 1 ? context.getString(R.string.date13) :
							( day_of_week_difference == 2 ? context.getString(R.string.date14) :
							( day_of_week_difference == 3 ? context.getString(R.string.date15) :
							( day_of_week_difference == 4 ? context.getString(R.string.date16) :
							( day_of_week_difference == 5 ? context.getString(R.string.date17) :
							( day_of_week_difference == 6 ? context.getString(R.string.date18) :
							( day_of_week_difference == 7 ? context.getString(R.string.date19) :
							null
					)))))));
				}
				else if ( Integer.valueOf( parts[ 1 ] ) >= 7 && Integer.valueOf( parts[ 1 ] ) <= 8 ) {
					text += context.getString(R.string.date6);
				}
				else if ( Integer.valueOf( parts[ 1 ] ) >= 13 && Integer.valueOf( parts[ 1 ] ) <= 15 ) {
					text += context.getString(R.string.date7);
				}
				else {
					text += parts[ 1 ] + " "+  context.getString(R.string.date8);
				}
			}
			else if ( parts[ 0 ].equals( "month" ) ) {
				// A month tag prints the count, a space and date9, then a space and date10 when
				// the tag has the -5 suffix, then date11 with no space before it; e.g. month-1-5
				// gives 1, date9, date10 and date11.
				text += parts[ 1 ] + " " + context.getString(R.string.date9);
				if ( parts.length > 2 ) {
					if ( Integer.valueOf( parts[ 2 ] ) == 5 ) {
						text += " " + context.getString(R.string.date10);
					}
				}
				text += context.getString(R.string.date11);
			}
			else if ( parts[ 0 ].equals( "year" ) ) {
				// A year tag shows the whole-year count followed by date12.
				text += parts[ 1 ] + " " + context.getString(R.string.date12);
			}
		}

		return text;
	}

	/**
	 * Computes the difference of now and the posted date.
	 * @param posted_date year, month and day of the post
	 * @param posted_time hours, minutes and seconds of the post
	 * @param today year, month and day of today
	 * @param current_time hours, minutes and seconds of now
	 * @return the difference as "time-h-m-s", "date-d", "month-m" or "year-y", null if the posted date is in the future
	 */
	private static String computeTimeDifference( int[] posted_date , int[] posted_time , int[] today , int[] current_time ) {
		// null is the result for a future posted date; the three checks compare year, then month,
		// then day, so a post later this year or later this month is excluded too.
		String date_difference = null;

		// don't compute if posted_date is in the future
		if ( posted_date[ 0 ] > today[ 0 ] ) {
			return date_difference;
		}
		if ( posted_date[ 0 ] == today[ 0 ] && posted_date[ 1 ] > today[ 1 ] ) {
			return date_difference;
		}
		if ( posted_date[ 0 ] == today[ 0 ] && posted_date[ 1 ] == today[ 1 ] && posted_date[ 2 ] > today[ 2 ] ) {
			return date_difference;
		}

		// time difference is in HH:mm:ss format
		if ( posted_date[ 0 ] == today[ 0 ] && posted_date[ 1 ] == today[ 1 ] && posted_date[ 2 ] == today[ 2 ] ) {
			int postedTime = 0;
			int currentTime = 0;
			// Both times become seconds since midnight; e.g. 10:00:00 is 36000 and 12:30:15 is
			// 45015, a gap of 9015 seconds, which the lines below split into 2 h, 30 min and 15 s,
			// giving "time-2-30-15".
			postedTime = 3600 * posted_time[ 0 ] + 60 * posted_time[ 1 ] + posted_time[ 2 ];
			currentTime = 3600 * current_time[ 0 ] + 60 * current_time[ 1 ] + current_time[ 2 ];
			// A posted time equal to or after now on the same day is clamped to a zero difference
			// instead of going negative.
			if ( currentTime <= postedTime ) {
				date_difference = "time-0-0-0";
			}
			else {
				int time = currentTime - postedTime;
				int[] hours_mins_secs = new int[ 3 ];
				// The int division already truncates, so the parts are the whole hours, then the
				// whole minutes of what remains, then the leftover seconds.
				hours_mins_secs[ 0 ] = (int) Math.floor( time / 3600 );
				hours_mins_secs[ 1 ] = (int) Math.floor( ( time - 3600 * hours_mins_secs[ 0 ] ) / 60 );
				hours_mins_secs[ 2 ] = time - 3600 * hours_mins_secs[ 0 ] - 60 * hours_mins_secs[ 1 ];
				date_difference = "time-"+ hours_mins_secs[ 0 ] + "-" + hours_mins_secs[ 1 ] + "-" + hours_mins_secs[ 2 ];
			}
		}
		else if ( posted_date[ 0 ] == today[ 0 ] && posted_date[ 1 ] == today[ 1 ] && Arrays.equals( addOneDay( posted_date ) , today ) ) {
			// if today is tomorrow of posted_date, then add 1 day to compute time then return
			int postedTime = 0;
			// This branch needs posted_date and today in the same year and month, so a post on the
			// last day of the previous month falls through to the day count below.
			int currentTime = 0;
			postedTime = 3600 * posted_time[ 0 ] + 60 * posted_time[ 1 ] + posted_time[ 2 ];
			currentTime = 3600 * current_time[ 0 ] + 60 * current_time[ 1 ] + current_time[ 2 ];
			// Yesterday's gap is now plus one day minus the posted time; e.g. posted 23:00:00
			// (82800) and now 01:00:00 (3600) gives 7200 seconds, "time-2-0-0". A gap of a full
			// day or more gives an hour count of 24 or more, up to 47.
			int time = Math.abs( currentTime + ( 3600 * 24 ) - postedTime );
			int[] hours_mins_secs = new int[ 3 ];
			hours_mins_secs[ 0 ] = (int) Math.floor( time / 3600 );
			hours_mins_secs[ 1 ] = (int) Math.floor( ( time - 3600 * hours_mins_secs[ 0 ] ) / 60 );
			hours_mins_secs[ 2 ] = time - 3600 * hours_mins_secs[ 0 ] - 60 * hours_mins_secs[ 1 ];
			date_difference = "time-"+ hours_mins_secs[ 0 ] + "-" + hours_mins_secs[ 1 ] + "-" + hours_mins_secs[ 2 ];
		}
		else {
			// days of every month of the year
			int total_days = 0;
			// Index 0 is unused so months index the table directly from 1; the last month always
			// counts 29 days here.
			int[] days_of_months = new int[ 13 ] ;
			days_of_months[ 1 ] = 31;
			days_of_months[ 2 ] = 31;
			days_of_months[ 3 ] = 31;
			days_of_months[ 4 ] = 31;
			days_of_months[ 5 ] = 31;
			days_of_months[ 6 ] = 31;
			days_of_months[ 7 ] = 30;
			days_of_months[ 8 ] = 30;
			days_of_months[ 9 ] = 30;
			days_of_months[ 10 ] = 30;
			days_of_months[ 11 ] = 30;
			days_of_months[ 12 ] = 29;

			// compute the date difference
			// get total days of posted_date
			total_days = 0;
			// Each date becomes a day number: its day, plus the full earlier months, plus 365 per
			// year with no leap days; today's number is subtracted from the post's below.
			total_days += posted_date[ 2 ]; // add the days of posted_date
			for( int month = 1 ; month < posted_date[ 1 ] ; month++ ) {
				total_days += days_of_months[ month ]; // add the days of previous months
			}
			total_days += 365 * posted_date[ 0 ]; // equal 365 days to 1 year

			// get total days of today
			total_days -= today[ 2 ]; // subtract the days of today
			for( int month = 1 ; month < today[ 1 ] ; month++ ) {
				total_days -= days_of_months[ month ]; // subtract the days of previous months
			}
			total_days -= 365 * today[ 0 ];

			// extract text
			total_days = -1 * total_days;
			// After negating, total_days is today's number minus the post's; e.g. posted 1402/1/10
			// and today 1402/2/15 give 15 + 31 - 10 = 36. Under 30 days the tag is a plain day
			// count.
			if ( total_days < 30 ) {
				date_difference = "date-"+ total_days;
			}
			else if ( total_days > 365 ) {
				// Only more than 365 days becomes years, rounded down; exactly 365 falls to the
				// month rules and gives month-12.
				date_difference = "year-" + (int) Math.floor( total_days / 365 );
			}
			else if ( ( total_days % 30 ) < 8 ) {
				// From 30 to 365 days, remainders 0 to 7 round down (36 gives month-1), remainders
				// 23 to 29 round up (55 gives month-2), and remainders 8 to 22 keep the lower
				// count with a -5 suffix (50 gives month-1-5).
				date_difference = "month-" + (int) Math.floor( total_days / 30 );
			}
			else if ( ( total_days % 30 ) > 22 ) {
				date_difference = "month-" + (int) Math.ceil( total_days / 30.0 );
			}
			else if (
					( total_days % 30 ) >= 8 &&
							( total_days % 30 ) <= 22
					) {
				date_difference = "month-"+ (int) Math.floor( total_days / 30 ) + "-5";
			}
		}
		return date_difference;
	}

	/**
	 * Returns a new year, month, day array one day after date, using the same month table as
	 * computeTimeDifference and leaving the input untouched; e.g. 1402/3/15 becomes 1402/3/16 and
	 * 1402/12/29 becomes 1403/1/1.
	 */
	private static int[] addOneDay( int[] date ) {
		int year = date[ 0 ];
		int month = date[ 1 ];
		int day = date[ 2 ];

		// days of every month of the year
		int[] days_of_months = new int[ 13 ]; // note that the index starts from 1 not from 0
		days_of_months[ 1 ] = 31;
		days_of_months[ 2 ] = 31;
		days_of_months[ 3 ] = 31;
		days_of_months[ 4 ] = 31;
		days_of_months[ 5 ] = 31;
		days_of_months[ 6 ] = 31;
		days_of_months[ 7 ] = 30;
		days_of_months[ 8 ] = 30;
		days_of_months[ 9 ] = 30;
		days_of_months[ 10 ] = 30;
		days_of_months[ 11 ] = 30;
		days_of_months[ 12 ] = 29;

		// add the days in a loop
		int level_depth = 100; // upper bound of the loop
		int days_to_add = 1;
		int days_remaining = 0;
		// Each pass either fits the remaining days into the current month or moves to day 0 of the
		// next month; when the month was full, days_to_add stays 1, so the next pass lands on day
		// 1. level_depth caps the loop at 101 passes.
		for( int count = 0 ; count <= level_depth && days_to_add != 0 ; count++ ) {
			days_remaining = days_of_months[ month ] - day;
			if ( days_remaining >= days_to_add ) {
				day += days_to_add;
				days_to_add = 0;
			}
			else if ( days_remaining < days_to_add ) {
				days_to_add = days_to_add - days_remaining;
				month++;
				if ( month > 12 ) {
					year++;
					month = 1;
					day = 0;
				}
				else {
					day = 0;
				}
			}
		}
		return new int[]{ year , month , day };
	}

	/**
	 * Asks the input method manager to hide the soft keyboard for the window that holds view; a
	 * null view does nothing.
	 */
	public static void hideKeyboard( Context context , View view ) {
		if ( view != null ) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow( view.getWindowToken() , 0 );
		}
	}

	/**
	 * Opens a share chooser with plain text made of the ad's title, a link built from Main.server
	 * and the ad's kindex, its description, the invitation text and an app store link; the title
	 * also goes in as the subject, and the chooser title is empty.
	 */
	public static void shareInvitation( Context context , Adver adver ) {
		Intent share_intent = new Intent();
		share_intent.setAction( Intent.ACTION_SEND );
		share_intent.putExtra( Intent.EXTRA_SUBJECT , adver.title );
		share_intent.setType( "text/plain" );
		share_intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		share_intent.putExtra(
				Intent.EXTRA_TEXT ,
				( adver.title + "\n" + Main.server + "/" + adver.kindex + "\n\n" + adver.description + "\n\n" + context.getString(R.string.invite_description) + "\n" + "https://play.google.com/store/apps/details?id=com.elrelin.divar" )
		);
		context.startActivity( Intent.createChooser( share_intent , "" ) );
	}

	/***
	 * Sets a typeface to all Views recursively
	 * @param viewTree The viewgroup
	 * @param typeface set to null if no particular font are to be set
	 */
	public static void applyTypefaceRecursively( ViewGroup viewTree , Typeface typeface ) {
		// Nothing happens when typeface or viewTree is null. Child groups are walked depth first,
		// and only leaf views receive the typeface; a ViewGroup child is recursed into but never
		// set itself.
		if ( typeface != null && viewTree != null ) {
			int child_count = viewTree.getChildCount();
			for ( int i = 0; i < child_count; i++ ) {
				if ( viewTree.getChildAt( i ) != null ) {
					if ( viewTree.getChildAt( i ) instanceof ViewGroup ) {
						applyTypefaceRecursively( (ViewGroup) viewTree.getChildAt( i ) , typeface );
					}
					else {
						View view = viewTree.getChildAt( i );
						if ( view instanceof TextView ) {
							( (TextView) view ).setTypeface( typeface );
						}
						else if ( view instanceof EditText ) {
							( (EditText) view ).setTypeface( typeface );
						}
						else if ( view instanceof Button ) {
							( (Button) view ).setTypeface( typeface );
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the source file byte for byte in 1 KB chunks, creating missing parent folders first
	 * and overwriting any existing destination. Any exception is only logged, so the caller gets
	 * no sign of failure.
	 */
	public static void copyFile( String source_file_absolute_path , String destination_file_absolute_path ) {
		// copy the file
		File source_file = new File( source_file_absolute_path );
		File destination_file = new File( destination_file_absolute_path );
		destination_file.getParentFile().mkdirs();

		try {
			InputStream input_stream = new FileInputStream( source_file );
			OutputStream output_stream = new FileOutputStream( destination_file );
			byte[] buffer = new byte[ 1024 ];
			int length;
			while ( ( length = input_stream.read( buffer ) ) != -1 ) {
				output_stream.write( buffer , 0 , length );
			}
			input_stream.close();
			output_stream.flush();
			output_stream.close();
		}
		catch ( Exception e ) {
			Log.e( "message" , "error" , e );
		}
	}

	public static boolean isNetworkAvailable( Context context )
	{
		ConnectivityManager connectivity_manager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo network_info = connectivity_manager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected; no active network
		// gives false.
		return network_info != null && network_info.isConnected();
	}

    /**
     * Find and return persian date
     * @return int[] of length 3 indexed by year , month and day respectively, or null for dates before 19 March 622
     */
    private static int[] getPersianDateParts() {
        Calendar cal = Calendar.getInstance();
        int gregorian_year = cal.get(Calendar.YEAR);  //get the year
        // Calendar.MONTH is zero-based, so 1 is added to get months 1 to 12.
        int gregorian_month = 1 + cal.get(Calendar.MONTH);  //get the month
        int gregorian_day = cal.get(Calendar.DAY_OF_MONTH);  //get the day

        if ( gregorian_year >= 622 && // the year is >= 622
                !( gregorian_year == 622 && gregorian_month < 3 ) && //  if the month is before March
                !( gregorian_year == 622 && gregorian_month == 3 && gregorian_day < 19 ) // if the month is March and day is before 19
                ) {
            // days of the gregorian months of this year
            int[] days_of_gregorian_months = new int[ 12 ] ;
            int month_index = gregorian_month - 1;

            // day count of the years before this year
            int day_count;
            // day_count starts as the days in all years before this one: up to 1582 with a leap
            // day every fourth year, and after it with a correction built from divisions by 100
            // and 400 plus a fixed offset.
            if ( gregorian_year <= 1582 ) {
                int previous_year = gregorian_year - 1;
                day_count = previous_year / 4 + previous_year * 365;
            }
            else {
                int previous_year = gregorian_year - 1;
                int leap_days_400 = previous_year / 400 - 3;
                int leap_days_100 = previous_year / 100 - 15;
                int years_after_1582 = previous_year - 1582;
                day_count = years_after_1582 * 365 + ( leap_days_400 + ( ( years_after_1582 + 2 ) / 4 + 577815 - leap_days_100 ) );
            }

            days_of_gregorian_months[ 0 ] = 31;
            days_of_gregorian_months[ 1 ] = 28;

            // february has 29 days in leap years
            if ( gregorian_year < 1582 ) {
                // gregorian_year - 4 * (gregorian_year / 4) is the remainder mod 4, so before 1582
                // a year divisible by 4 gets a 29-day February.
                if ( ( gregorian_year - 4 * (int) Math.floor( gregorian_year / 4 ) ) == 0 ) {
                    days_of_gregorian_months[ 1 ] = 29;
                }
            }
            else {
                int mod4_1582 = gregorian_year - 4 * (int) Math.floor( gregorian_year / 4 );
                int mod100_1582 = gregorian_year - 100 * (int) Math.floor( gregorian_year / 100 );
                int mod400_1582 = gregorian_year - 400 * (int) Math.floor( gregorian_year / 400 );
                if ( ( mod100_1582 == 0 ) && ( mod400_1582 == 0 ) ) {
                    days_of_gregorian_months[ 1 ] = 29;
                }
                else if ( ( mod4_1582 == 0 ) ) {
                    days_of_gregorian_months[ 1 ] = 29;
                }
            }

            days_of_gregorian_months[ 2 ] = 31;
            days_of_gregorian_months[ 3 ] = 30;
            days_of_gregorian_months[ 4 ] = 31;
            days_of_gregorian_months[ 5 ] = 30;
            days_of_gregorian_months[ 6 ] = 31;
            days_of_gregorian_months[ 7 ] = 31;
            days_of_gregorian_months[ 8 ] = 30;
            days_of_gregorian_months[ 9 ] = 31;
            // In 1582 October gets 21 days, matching the ten days removed from that month below.
            if ( gregorian_year == 1582 ) { // if it is year 1582
                days_of_gregorian_months[ 9 ] = 21;
            }
            days_of_gregorian_months[ 10 ] = 30;
            days_of_gregorian_months[ 11 ] = 31;

            // exclude the days removed from October 1582
            if ( gregorian_year == 1582 && month_index == 9 && gregorian_day >= 5 && gregorian_day <= 15 ) {
                // October 1582 days 5 to 15 collapse to day 5 and later days move back by 10, so
                // 20 October counts as day 10.
                gregorian_day = 5;
            }
            else if ( gregorian_year == 1582 && month_index == 9 && gregorian_day > 15 ) {
                gregorian_day = gregorian_day - 10;
            }

            // add the days of this year
            for( int month = 0 ; month <= 11 ; month++ ) {
                // Adds the full lengths of the months before the current one, then the day of
                // month; e.g. 5 March adds 31, then 28 or 29, then 5.
                if ( month_index <= month ) {
                    day_count += gregorian_day;
                    break;
                }
                day_count += days_of_gregorian_months[ month ];
            }

            // split the days into the cycles of the persian calendar
            int days_from_epoch = day_count - 226897;
            int remaining_days;
            int base_year;
            // The shifted day count is split into nested blocks: each whole 1029983-day block adds
            // 2820 years, each 46751-day block 128 years, one 10592-day span 29 years, and each
            // 12053-day block 33 years, leaving the days inside the last block. base_year is 475
            // above the 173125-day threshold and -2345 otherwise.
            if ( days_from_epoch > 173125 ) {
                remaining_days = days_from_epoch - 173125;
                base_year = 475;
            }
            else {
                base_year = -2345;
                remaining_days = days_from_epoch + 856858;
            }
            int cycles_2820 = remaining_days / 1029983;
            remaining_days = remaining_days - 1029983 * cycles_2820;
            int cycles_128 = remaining_days / 46751;
            int out_year = cycles_128 * 128 + ( base_year + cycles_2820 * 2820 );
            remaining_days = remaining_days - 46751 * cycles_128;
            if ( remaining_days >= 10592 ) {
                out_year += 29;
                remaining_days -= 10592;
            }
            int cycles_33 = remaining_days / 12053;
            int days = remaining_days - cycles_33 * 12053;
            out_year = out_year + cycles_33 * 33;

            // count the remaining years, "k" marks a leap year
            for( int i = 1 ; i <= 37 ; i++ ) {
                // i - 4 * ((i - 1) / 4) is 1 for i = 1, 5, 9 and so on; with i = 1 excluded,
                // positions 5, 9, 13 and on are 366-day years and the rest 365. The loop stops
                // once days fit inside the current year, leaving out_year at that year and days as
                // its day number.
                String flag = ( i - 4 * ( (int) Math.floor( ( i - 1 ) / 4 ) ) != 1 || i == 1 ? "m" : "k" ); // note that if i is 1 : flag = m and not k
                if ( days <= 366 && flag == "k" ) {
                    break;
                }
                if ( days <= 365 && flag == "m" ) {
                    break;
                }
                out_year++;
                days = days - 365;
                if ( flag == "k" ) {
                    days--;
                }
            }

            // A day number of 0 means the last day of the previous year, taken as its 366th day.
            if ( days == 0 ) {
                days = 366;
                out_year--;
            }

            int out_month = 0;
            int out_day = 0;
            // Days 1 to 186 fall in six 31-day months and later days in 30-day months; e.g. day 40
            // gives month 2 day 9, day 62 gives month 2 day 31, and day 200 gives month 7 day 14.
            if ( days <= 186 ) {
                // the first six months have 31 days
                out_month = (int) Math.floor( days / 31 );
                out_day = days % 31; // get mod
			    if ( out_day == 0 ) {
                    out_day = 31;
                }
                else {
                    out_month++;
                }
            }
            else {
                days -= 186; // remove the days of the first six months
                out_month = (int) Math.floor( days / 30 );
                out_day = days % 30; // get mod
			    if ( out_day == 0 ) {
                    out_day = 30;
                }
                else {
                    out_month++;
                }
                out_month += 6; // add the first six months
            }
            int[] splitted_date = new int[3];
            splitted_date[0] = out_year; // year
            splitted_date[1] = out_month; // month
            splitted_date[2] = out_day; // day
            return splitted_date;
        }
        return null;
    }

	/**
	 * Loads the font asset chosen by Main.language: arabic.ttf for "ar" and farsi.ttf for any
	 * other value; each call creates a new Typeface from the asset.
	 */
	public static Typeface loadTypeface( Context context ) {
		String file_name = "";
		if ( Main.language.equals( "ar" ) ) {
			file_name = "arabic.ttf";
		} else {
			file_name = "farsi.ttf";
		}
		return ( file_name.length() == 0 ? null : Typeface.createFromAsset(context.getAssets(), file_name) );
	}

	/**
	 * Uses the same font choice as loadTypeface but applies it only to this one view, and only
	 * when it is a TextView, EditText or Button; children of a group are not visited.
	 */
	public static void applyTypefaceToView( Context context , View view ) {
		String file_name = "";
		if ( Main.language.equals( "ar" ) ) {
			file_name = "arabic.ttf";
		} else {
			file_name = "farsi.ttf";
		}
		if ( file_name.length() != 0 ) {
			Typeface tf = Typeface.createFromAsset( context.getAssets() , file_name );
			if ( view instanceof TextView ) {
				((TextView) view).setTypeface( tf );
			} else if ( view instanceof EditText ) {
				(( EditText) view).setTypeface( tf );
			} else if ( view instanceof Button ) {
				(( Button) view).setTypeface( tf );
			}
		}
	}

	/**
	 * Fetches url and writes the body to file_path in 4 KB chunks, returning true once the whole
	 * body is written and the streams are closed. A response other than 200 returns false before
	 * any file is created. The network I/O runs on the calling thread.
	 */
	public static boolean downloadFile(String url , String file_path ) {
		InputStream input_stream = null;
		OutputStream output_stream = null;
		HttpURLConnection connection = null;
		try {
			URL path = new URL(url);
			connection = (HttpURLConnection) path.openConnection();
			connection.connect();

			// only a 200 response is saved
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}

			// download the file
			input_stream = connection.getInputStream();
			output_stream = new FileOutputStream(file_path);

			byte buffer[] = new byte[4096];
			int count;
			while ((count = input_stream.read(buffer)) != -1) {
					output_stream.write(buffer, 0, count);
			}
		} catch ( Exception e ) {
			// On failure the streams opened so far are closed and false is returned; the
			// connection is disconnected only when closing a stream throws.
			Log.e( "message" , "error" , e );
			try {
				if ( output_stream != null ) {
					output_stream.close();
				}
				if ( input_stream != null ) {
					input_stream.close();
				}
			}
			catch ( Exception close_exception ) {
				Log.e( "message" , "error" , close_exception );
				if ( connection != null ) {
					connection.disconnect();
				}
			}
			return false;
		} catch ( Throwable t ) {
			// close the streams; the error is thrown again only if closing fails
			try {
				if ( output_stream != null ) {
					output_stream.close();
				}
				if ( input_stream != null ) {
					input_stream.close();
				}
				return false;
			}
			catch ( Exception close_exception ) {
				Log.e( "message" , "error" , close_exception );
				if ( connection != null ) {
					connection.disconnect();
				}
			}
			throw t;
		}
		try {
			// output_stream is not null here, because this point is reached only after a 200
			// response and a copy loop that finished without throwing.
			output_stream.close();
			if ( input_stream != null ) {
				input_stream.close();
			}
		}
		catch ( Exception e ) {
			Log.e( "message" , "error" , e );
			if ( connection != null ) {
				connection.disconnect();
			}
		}
		return true;
	}
}

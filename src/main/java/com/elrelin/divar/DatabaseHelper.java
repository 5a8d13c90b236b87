/*
 * Keeps the app's local SQLite store: it creates eleven tables, rebuilds them from empty whenever
 * the schema version changes, and maps the rows of each table to small record objects. On that
 * rebuild it also clears the saved settings and the cached media files. Callers must run
 * openDatabases first, because every query, insert and execute goes through the two database
 * fields it fills. Each get or query method appends the caller's where text, which may also hold
 * order and limit clauses, to a fixed select list and reads the columns by position. Each insert
 * method writes a record, then reads back and returns the row with the highest kindex.
 */
package com.elrelin.divar;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Used only in onUpgrade to reach the "settings" shared preferences.
	 */
	private Context context;
	
	/**
	 * Both stay null until openDatabases runs; writes go through writeDatabase and every select
	 * goes through readDatabase.
	 */
	public SQLiteDatabase writeDatabase;
	public SQLiteDatabase readDatabase;
	
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
	 * erases all local data rather than migrating it.
	 */
	private static final int DATABASE_VERSION = 71;
	
	/**
	 * Must be called before execute, count or any query or insert method. getWritableDatabase
	 * creates or upgrades the schema when needed, so onCreate or onUpgrade run inside this call.
	 */
	public void openDatabases()
	{
		writeDatabase=getWritableDatabase();
		readDatabase=getReadableDatabase();
	}
	/**
	 * Closes the two handles taken in openDatabases, so openDatabases must have run before this.
	 */
	@Override
	public void close()
	{
		writeDatabase.close();
		readDatabase.close();
	}
	/**
	 * Names the file "main_database" and uses the default cursor factory; no database is opened
	 * until openDatabases.
	 */
	public DatabaseHelper(Context context)
	{
		super(context,"main_database",null,DATABASE_VERSION);
		this.context=context;
	}
	/**
	 * Runs one statement on the write handle with no bound arguments, so every value must already
	 * be part of the SQL text. It returns nothing, so callers cannot learn how many rows changed.
	 */
	public void execute(String query)
	{
		writeDatabase.execSQL(query);
	}
	/**
	 * Each table keys on an integer column named kindex. Rows refer to each other only through
	 * plain integer columns such as adver_index, sublist or location_index, with no foreign key
	 * constraints, so removing an advertisement means deleting its related rows by hand.
	 */
	@Override
	public void onCreate(SQLiteDatabase database)
	{
		String adverTable="create table adver ";
    	adverTable+="(";
    	
    	// Because kindex is declared "integer primary key" it aliases the SQLite rowid: an
    	// explicit value is stored as given, and an omitted one gets one more than the largest key
    	// in use.
    	adverTable+="kindex integer primary key, ";
    	adverTable+="ladder integer, ";
    	adverTable+="cost integer, ";
    	adverTable+="cost_status integer, ";
    	adverTable+="title text not null, ";
    	adverTable+="price integer, ";
    	adverTable+="location_index integer, ";
    	adverTable+="description text not null, ";
    	adverTable+="mobile text not null, ";
    	adverTable+="email text not null, ";
    	adverTable+="user_index integer, ";
    	adverTable+="cdate text not null, ";
    	adverTable+="enable_chat integer, ";
    	adverTable+="label integer, ";
    	adverTable+="share_email integer, ";
    	adverTable+="status integer, ";
    	adverTable+="sublist integer, ";
    	adverTable+="image integer, ";
    	// Adds data1 to data9, which queryAdvers reads into Adver.data[0..8]; the loop bounds
    	// here, in queryAdvers and in insertAdver must stay equal.
    	for(int i=1;i<=9;i++)
    		adverTable+="data"+i+" text not null, ";
    	// Drops the trailing ", " left after the last column, before the closing parenthesis is
    	// added.
    	adverTable=adverTable.substring(0,adverTable.length()-2);
    	
    	adverTable+=")";
    	
		database.execSQL(adverTable);
		
		// Holds only the pair of keys; queryAdvers finds the picture file through the
		// advertisement's own image index.
		String imageTable="create table image ";
    	imageTable+="(";
    	imageTable+="kindex integer primary key, ";
    	imageTable+="adver_index integer";
    	imageTable+=")";
		database.execSQL(imageTable);
		
		String userTable="create table user ";
    	userTable+="(";
    	userTable+="kindex integer primary key, ";
    	userTable+="mobile text not null, ";
    	userTable+="email text not null";
    	userTable+=")";
		database.execSQL(userTable);

		// Sublists form a tree through parent_sublist, and getSublists splits each title by
		// language when reading it.
		String sublistTable="create table sublist ";
    	sublistTable+="(";
    	sublistTable+="kindex integer primary key, ";
    	sublistTable+="title text not null, ";
    	sublistTable+="parent_sublist integer";
    	sublistTable+=")";
		database.execSQL(sublistTable);
    	
		// Locations form a tree through parent_location, in the same way help entries do through
		// parent_help.
		String locationTable="create table location ";
    	locationTable+="(";
    	locationTable+="kindex integer primary key, ";
    	locationTable+="title text not null, ";
    	locationTable+="parent_location integer";
    	locationTable+=")";
		database.execSQL(locationTable);

		String helpTable="create table help ";
    	helpTable+="(";
    	helpTable+="kindex integer primary key, ";
    	helpTable+="title text not null, ";
    	helpTable+="description text not null, ";
    	helpTable+="parent_help integer";
    	helpTable+=")";
		database.execSQL(helpTable);
    	
		// Holds field definitions per sublist; getAdverData returns value as AdverData.options and
		// kind as AdverData.type.
		String sublistDataTable="create table sublist_data ";
    	sublistDataTable+="(";
    	sublistDataTable+="kindex integer primary key, ";
    	sublistDataTable+="title text not null, ";
    	sublistDataTable+="kind integer, ";
    	sublistDataTable+="value text not null, ";
    	sublistDataTable+="important integer, ";
    	sublistDataTable+="sublist_index integer";
    	sublistDataTable+=")";
		database.execSQL(sublistDataTable);
   	
		// Unlike the other tables, bookmark and recent_visit use autoincrement, so SQLite never
		// reuses a key even after its row is deleted, and their keys keep rising in insertion
		// order.
		String bookmarkTable="create table bookmark ";
    	bookmarkTable+="(";
    	bookmarkTable+="kindex integer primary key autoincrement, ";
    	bookmarkTable+="adver_index integer";
    	bookmarkTable+=")";
		database.execSQL(bookmarkTable);
    	
		String recentVisitTable="create table recent_visit ";
    	recentVisitTable+="(";
    	recentVisitTable+="kindex integer primary key autoincrement, ";
    	recentVisitTable+="adver_index integer";
    	recentVisitTable+=")";
		database.execSQL(recentVisitTable);
    	
		// Each message refers to its advertisement, to the sender and receiver indexes and to a
		// chat_session row.
		String chatTable="create table chat ";
    	chatTable+="(";
    	chatTable+="kindex integer primary key, ";
    	chatTable+="description text not null, ";
    	chatTable+="cdate text not null, ";
    	chatTable+="adver_index integer, ";
    	chatTable+="sender_index integer, ";
    	chatTable+="receiver_index integer, ";
    	chatTable+="status integer, ";
    	chatTable+="chat_session_index integer";
    	chatTable+=")";
		database.execSQL(chatTable);
    	
    	
		String chatSessionTable="create table chat_session ";
    	chatSessionTable+="(";
    	chatSessionTable+="kindex integer primary key, ";
    	chatSessionTable+="last_chat_index integer";
    	chatSessionTable+=")";
		database.execSQL(chatSessionTable);

		
	}
	/**
	 * Ignores both version numbers. Any version change drops every table, rebuilds the empty
	 * schema, clears the cached login, location and language values in Main and in the "settings"
	 * preferences, and empties the adver, sublist and temp media folders.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database,int oldVersion,int newVersion)
	{
		database.execSQL("drop table if exists adver");
		database.execSQL("drop table if exists image");
		database.execSQL("drop table if exists user");
		database.execSQL("drop table if exists sublist");
		database.execSQL("drop table if exists location");
		database.execSQL("drop table if exists help");
		database.execSQL("drop table if exists sublist_data");
		database.execSQL("drop table if exists bookmark");
		database.execSQL("drop table if exists recent_visit");
		database.execSQL("drop table if exists chat");
		database.execSQL("drop table if exists chat_session");

		// The tables are recreated right after the drops, inside the same upgrade transaction, so
		// the opened database never lacks its tables.
		onCreate(database);
		
		// Main's static fields are reset together with the stored preferences, so the running
		// process and the next launch see the same empty settings.
		Main.locationIndex=0;
		Main.userIndex=0;
		Main.passwordCode="";
		Main.mobile="";
		Main.language="";
		SharedPreferences preferences=context.getSharedPreferences("settings",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putInt("location_index",Main.locationIndex);
		editor.putInt("user_index",Main.userIndex);
		editor.putString("password_code",Main.passwordCode);
		editor.putString("mobile",Main.mobile);
		editor.putString("lan",Main.language);
		// commit writes synchronously, so the cleared values are stored before any file is
		// deleted.
		editor.commit();
		
		File file;
		File files[];
		
		// Only the files directly inside each folder are deleted; the folders themselves remain.
		file=new File(Main.mediaDir+"/adver");
		files=file.listFiles();  
		for(int i=0;i<files.length;i++)
			files[i].delete();
		
		file=new File(Main.mediaDir+"/sublist");
		files=file.listFiles();  
		for(int i=0;i<files.length;i++)
			files[i].delete();
		
		file=new File(Main.mediaDir+"/temp");
		files=file.listFiles();  
		for(int i=0;i<files.length;i++)
			files[i].delete();
	}
	
	
	
	/**
	 * Returns the number of rows the select yields. For example, count("bookmark","where
	 * (adver_index='7')") runs "select kindex from bookmark where (adver_index='7')"; an empty
	 * where counts the whole table.
	 */
	public int count(String table,String where)
	{
		int i;
		String query;
		Cursor cursor;
		query="select ";
    	query+="kindex";
		query+=" from ";
		query+=table;
		query+=" ";
		query+=where;
		// The cursor is used only for its row count and is closed before returning.
		cursor=readDatabase.rawQuery(query,null);
		i=cursor.getCount();
		cursor.close();
		return i;
	}
	/**
	 * Reads advertisements into Adver objects. where is appended verbatim after "from adver", so
	 * it may hold where, order by and limit clauses, and an empty string returns every row.
	 */
	public List<Adver> queryAdvers(String where)
	{
		String query;
		List<Adver> datareport;
		Cursor cursor;
		
		query="select ";
		query+="kindex, ";
		query+="title, ";
		query+="location_index, ";
		query+="description, ";
		query+="user_index, ";
		query+="cdate, ";
		query+="enable_chat, ";
		query+="label, ";
		query+="share_email, ";
		query+="status, ";
		query+="sublist, ";
		query+="image, ";
		query+="price, ";
		query+="email, ";
		query+="mobile, ";
		query+="ladder, ";
		query+="cost_status, ";
		query+="cost, ";
		
    	for(int i=1;i<=9;i++)
    		query+="data"+i+", ";
    	// Every column is added with a trailing ", ", and the substring removes the one left after
    	// data9.
    	query=query.substring(0,query.length()-2);
	
		query+=" from adver ";
		query+=where;

		cursor=readDatabase.rawQuery(query,null);
    	datareport=new ArrayList<Adver>();
    	// Any exception while reading is logged and the rows read so far are returned, so callers
    	// get a shorter or empty list instead of an error.
    	try
    	{
        	if(cursor.moveToFirst())
        	{
        		do
        		{
        			Adver adver=new Adver();
        			// Indexes 0 to 17 follow the order of the select list above, not the order of
        			// the table's columns, so the two must change together.
        			adver.kindex=cursor.getInt(0);
        			adver.title=cursor.getString(1);
        			adver.locationIndex=cursor.getInt(2);
        			adver.description=cursor.getString(3);
        			adver.userIndex=cursor.getInt(4);
        			adver.cdate=cursor.getString(5);
        			adver.enableChat=cursor.getInt(6);
        			adver.label=cursor.getInt(7);
        			adver.shareEmail=cursor.getInt(8);
        			adver.status=cursor.getInt(9);
        			adver.sublistIndex=cursor.getInt(10);
        			adver.imageIndex=cursor.getInt(11);
        			adver.price=cursor.getInt(12);
        			adver.email=cursor.getString(13);
        			adver.mobile=cursor.getString(14);
        			adver.ladder=cursor.getInt(15);
        			adver.costStatus=cursor.getInt(16);
        			// The cost column is read into costStatusPrice, the same pairing that
        			// insertAdver uses when it writes.
        			adver.costStatusPrice=cursor.getInt(17);
                	// data1 to data9 sit at indexes 18 to 26, right after the 18 fixed columns.
                	for(int i=0;i<9;i++)
                		adver.data[i]=cursor.getString(18+i);
                	
                	// A preview bitmap is loaded only for a positive image index whose file
                	// exists. For example, imageIndex 12 reads "<mediaDir>/adver/12_resize.jpg";
                	// otherwise adver.image is not assigned here.
                	if(adver.imageIndex>0)
                	{
            			File f=new File(Main.mediaDir+"/adver/"+adver.imageIndex+"_resize.jpg");
            			if(f.exists())
            				adver.image=BitmapFactory.decodeFile(f.getAbsolutePath());
            		}                	
            		
        			datareport.add(adver);
        			
        		}
        		while(cursor.moveToNext());
        	}
        }
        catch(Exception e)
        {
        	Log.e("message","error",e);
        }
        // The cursor is closed on both paths, because the catch does not rethrow.
        cursor.close();
        return datareport;
	}
	/**
	 * Reads sublist rows, replaces each title with the half chosen by Main.language, and attaches
	 * a 100 by 100 icon when one is found on disk.
	 */
	public List<ListItem> getSublists(String where)
	{
		String query;
		List<ListItem> datareport;
		Cursor cursor;
		
		query="select ";
		query+="kindex, ";
		query+="title, ";
		query+="parent_sublist";
		query+=" from sublist ";
		query+=where;

		cursor=readDatabase.rawQuery(query,null);
    	datareport=new ArrayList<ListItem>();
    	try
    	{
        	if(cursor.moveToFirst())
        	{
        		do
        		{
        			ListItem row=new ListItem();
        			row.id=cursor.getInt(0);
        			row.title=cursor.getString(1);
        			row.parentSublist=cursor.getInt(2);
        			
        			// title is stored as "english,farsi"
        			String[] parts;
        			String farsi="";
        			String english="";
        			// For example, "A,B" gives "B" when Main.language is "fa" and "A" otherwise. A
        			// title without a comma is used for both languages. A title with two or more
        			// commas matches neither branch, so it becomes an empty string.
        			parts=row.title.split(",");
        			if(parts.length==1)
        			{
    					english=row.title;
    					farsi=row.title;
        			}
        			else if(parts.length==2)
        			{
    					english=parts[0];
    					farsi=parts[1];
        			}
        			if("fa".equals(Main.language))
    					row.title=farsi;
    				else
    					row.title=english;
        			
        			// The icon file is named by the sublist's kindex, so id 4 reads
        			// "<mediaDir>/sublist/4.png"; a missing or undecodable file leaves icon unset.
        			File file=new File(Main.mediaDir+"/sublist/"+row.id+".png");
        			Bitmap icon=file.exists()?BitmapFactory.decodeFile(file.getAbsolutePath()):null;
        			// Scaling makes a new 100x100 bitmap whatever the source aspect ratio is.
        			if(icon!=null)	row.icon=Bitmap.createScaledBitmap(icon,100,100,true);
        			
        			datareport.add(row);
        		}
        		while(cursor.moveToNext());
        	}
        }
        catch(Exception e)
        {
        	Log.e("message","error",e);
        }
        cursor.close();
        return datareport;
	}
	/**
	 * Reads image rows; kindex becomes imageIndex and adver_index becomes adverIndex.
	 */
	public List<AdverImage> getAdverImages(String where)
	{
		String query;
		List<AdverImage> datareport;
		Cursor cursor;
		
		query="select ";
		query+="kindex, ";
		query+="adver_index";
		query+=" from image ";
		query+=where;

		cursor=readDatabase.rawQuery(query,null);
    	datareport=new ArrayList<AdverImage>();
    	try
    	{
        	if(cursor.moveToFirst())
        	{
        		do
        		{
        			AdverImage row=new AdverImage();
        			row.imageIndex=cursor.getInt(0);
        			row.adverIndex=cursor.getInt(1);
        			datareport.add(row);
        		}
        		while(cursor.moveToNext());
        	}
        }
        catch(Exception e)
        {
        	Log.e("message","error",e);
        }
        cursor.close();
        return datareport;
	}
	/**
	 * Reads user rows, with kindex mapped to rowIndex.
	 */
	public List<UserRecord> getUsers(String where)
	{
		String query;
		List<UserRecord> datareport;
		Cursor cursor;
		
		query="select ";
		query+="kindex, ";
		query+="email, ";
		query+="mobile";
		query+=" from user ";
		query+=where;

		cursor=readDatabase.rawQuery(query,null);
    	datareport=new ArrayList<UserRecord>();
    	try
    	{
        	if(cursor.moveToFirst())
        	{
        		do
        		{
        			UserRecord u=new UserRecord();
        			u.rowIndex=cursor.getInt(0);
        			u.email=cursor.getString(1);
        			u.mobile=cursor.getString(2);
        			datareport.add(u);
        		}
        		while(cursor.moveToNext());
        	}
        }
        catch(Exception e)
        {
        	Log.e("message","error",e);
        }
        cursor.close();
        return datareport;
	}
	/**
	 * Reads location rows into SubItem, with kindex as index and title as name.
	 */
	public List<SubItem> getLocations(String where)
	{
		String query;
		List<SubItem> datareport;
		Cursor cursor;
		
		query="select ";
		query+="kindex, ";
		query+="title, ";
		query+="parent_location";
		query+=" from location ";
		query+=where;

		cursor=readDatabase.rawQuery(query,null);
    	datareport=new ArrayList<SubItem>();
    	try
    	{
        	if(cursor.moveToFirst())
        	{
        		do
        		{
        			SubItem u=new SubItem();
        			u.index=cursor.getInt(0);
        			u.name=cursor.getString(1);
        			u.parentLocation=cursor.getInt(2);
        			datareport.add(u);
        		}
        		while(cursor.moveToNext());
        	}
        }
        catch(Exception e)
        {
        	Log.e("message","error",e);
        }
        cursor.close();
        return datareport;
	}
	/**
	 * Reads help rows; the select puts parent_help before description, and the cursor indexes
	 * follow that order.
	 */
	public List<HelpItem> getHelps(String where)
	{
		String query;
		List<HelpItem> datareport;
		Cursor cursor;
		
		query="select ";
		query+="kindex, ";
		query+="title, ";
		query+="parent_help, ";
		query+="description";
		query+=" from help ";
		query+=where;

		cursor=readDatabase.rawQuery(query,null);
    	datareport=new ArrayList<HelpItem>();
    	try
    	{
        	if(cursor.moveToFirst())
        	{
        		do
        		{
        			HelpItem row=new HelpItem();
        			row.kindex=cursor.getInt(0);
        			row.title=cursor.getString(1);
        			row.parentHelp=cursor.getInt(2);
        			row.description=cursor.getString(3);

        			datareport.add(row);
        		}
        		while(cursor.moveToNext());
        	}
        }
        catch(Exception e)
        {
        	Log.e("message","error",e);
        }
        cursor.close();
        return datareport;
	}
	/**
	 * Reads sublist_data rows into AdverData, mapping the value column to options and kind to
	 * type.
	 */
	public List<AdverData> getAdverData(String where)
	{
		String query;
		List<AdverData> datareport;
		Cursor cursor;
		
		query="select ";
		query+="kindex, ";
		query+="title, ";
		query+="sublist_index, ";
		query+="important, ";
		query+="value, ";
		query+="kind";
		query+=" from sublist_data ";
		query+=where;

		cursor=readDatabase.rawQuery(query,null);
    	datareport=new ArrayList<AdverData>();
    	try
    	{
        	if(cursor.moveToFirst())
        	{
        		do
        		{
        			AdverData row=new AdverData();
        			row.kindex=cursor.getInt(0);
        			row.title=cursor.getString(1);
        			row.sublistIndex=cursor.getInt(2);
        			row.important=cursor.getInt(3);
        			row.options=cursor.getString(4);
        			row.type=cursor.getInt(5);
        			datareport.add(row);
        		}
        		while(cursor.moveToNext());
        	}
        }
        catch(Exception e)
        {
        	Log.e("message","error",e);
        }
        cursor.close();
        return datareport;
	}

	/**
	 * Reads chat rows into ChatMessage; the description column holds the message text.
	 */
	public List<ChatMessage> getChatMessages(String where)
	{
		String query;
		List<ChatMessage> datareport;
		Cursor cursor;
		
		query="select ";
		query+="kindex, ";
		query+="description, ";
		query+="sender_index, ";
		query+="cdate, ";
		query+="adver_index, ";
		query+="receiver_index, ";
		query+="status, ";
		query+="chat_session_index";
		
		query+=" from chat ";
		query+=where;

		cursor=readDatabase.rawQuery(query,null);
    	datareport=new ArrayList<ChatMessage>();
    	try
    	{
        	if(cursor.moveToFirst())
        	{
        		do
        		{
        			ChatMessage row=new ChatMessage();
        			row.kindex=cursor.getInt(0);
        			row.text=cursor.getString(1);
        			row.senderIndex=cursor.getInt(2);
        			row.cdate=cursor.getString(3);
        			row.adverIndex=cursor.getInt(4);
        			row.receiverIndex=cursor.getInt(5);
        			row.status=cursor.getInt(6);
        			row.sessionIndex=cursor.getInt(7);
        			datareport.add(row);
        		}
        		while(cursor.moveToNext());
        	}
        }
        catch(Exception e)
        {
        	Log.e("message","error",e);
        }
        cursor.close();
        return datareport;
	}
	
	public List<ChatSession> getChatSessions(String where)
	{
		String query;
		List<ChatSession> datareport;
		Cursor cursor;
		
		query="select ";
		query+="kindex, ";
		query+="last_chat_index";
		query+=" from chat_session ";
		query+=where;

		cursor=readDatabase.rawQuery(query,null);
    	datareport=new ArrayList<ChatSession>();
    	try
    	{
        	if(cursor.moveToFirst())
        	{
        		do
        		{
        			ChatSession row=new ChatSession();
        			row.kindex=cursor.getInt(0);
        			row.lastChatIndex=cursor.getInt(1);
        			datareport.add(row);
        		}
        		while(cursor.moveToNext());
        	}
        }
        catch(Exception e)
        {
        	Log.e("message","error",e);
        }
        cursor.close();
        return datareport;
	}
	
	/**
	 * Reads bookmark rows; their kindex values rise in insertion order because the table
	 * autoincrements.
	 */
	public List<Bookmark> queryBookmarks(String where)
	{
		String query;
		List<Bookmark> datareport;
		Cursor cursor;
		
		query="select ";
		query+="kindex, ";
		query+="adver_index";
		query+=" from bookmark ";
		query+=where;

		cursor=readDatabase.rawQuery(query,null);
    	datareport=new ArrayList<Bookmark>();
    	try
    	{
        	if(cursor.moveToFirst())
        	{
        		do
        		{
        			Bookmark row=new Bookmark();
        			row.kindex=cursor.getInt(0);
        			row.adverIndex=cursor.getInt(1);
        			datareport.add(row);
        		}
        		while(cursor.moveToNext());
        	}
        }
        catch(Exception e)
        {
        	Log.e("message","error",e);
        }
        cursor.close();
        return datareport;
	}
	/**
	 * Reads recent_visit rows as pairs of kindex and adverIndex.
	 */
	public List<IntPair> queryRecentVisits(String where)
	{
		String query;
		List<IntPair> datareport;
		Cursor cursor;
		
		query="select ";
		query+="kindex, ";
		query+="adver_index";
		query+=" from recent_visit ";
		query+=where;

		cursor=readDatabase.rawQuery(query,null);
    	datareport=new ArrayList<IntPair>();
    	try
    	{
        	if(cursor.moveToFirst())
        	{
        		do
        		{
        			IntPair row=new IntPair();
        			row.kindex=cursor.getInt(0);
        			row.adverIndex=cursor.getInt(1);
        			datareport.add(row);
        		}
        		while(cursor.moveToNext());
        	}
        }
        catch(Exception e)
        {
        	Log.e("message","error",e);
        }
        cursor.close();
        return datareport;
	}
	
	/**
	 * Inserts an advertisement and returns the row read back with the highest kindex, including
	 * any bitmap that queryAdvers loads for it.
	 */
	public Adver insertAdver(Adver record)
	{
		ContentValues initialValues=new ContentValues();
		initialValues.put("title",record.title);
		// A zero kindex is left out so that SQLite assigns the next key. Any other value is stored
		// as given, and a key already in the table makes the insert fail.
		if(record.kindex!=0)							initialValues.put("kindex",record.kindex);
		initialValues.put("location_index",record.locationIndex);
		initialValues.put("description",record.description);
		initialValues.put("user_index",record.userIndex);
		initialValues.put("cdate",record.cdate);
		initialValues.put("enable_chat",record.enableChat);
		initialValues.put("label",record.label);
		initialValues.put("share_email",record.shareEmail);
		initialValues.put("status",record.status);
		initialValues.put("sublist",record.sublistIndex);
		initialValues.put("image",record.imageIndex);
		initialValues.put("price",record.price);
		initialValues.put("email",record.email);
		initialValues.put("mobile",record.mobile);
		initialValues.put("ladder",record.ladder);
		// costStatusPrice goes to cost and costStatus goes to cost_status, the same pairing that
		// queryAdvers reads back.
		initialValues.put("cost",record.costStatusPrice);
		initialValues.put("cost_status",record.costStatus);
		// Adver.data[0..8] fill data1 to data9; these columns are not null, so a null entry makes
		// the insert fail.
		for(int i=1;i<=9;i++)
			initialValues.put("data"+i,record.data[i-1]);
		writeDatabase.insert("adver",null,initialValues);
		// Reads back the row with the largest kindex, which is the new row only when its key is
		// the highest in the table. If the table is still empty, get(0) throws
		// IndexOutOfBoundsException.
		List<Adver> list=queryAdvers("order by kindex desc limit 0,1");
		return list.get(0);
	}
	/**
	 * Follows the same pattern as insertAdver: a zero rowIndex lets SQLite pick the key, and the
	 * returned record is the user row with the highest kindex.
	 */
	public UserRecord insertUser(UserRecord record)
	{
		ContentValues initialValues=new ContentValues();
		initialValues.put("mobile",record.mobile);
		if(record.rowIndex!=0)							initialValues.put("kindex",record.rowIndex);
		initialValues.put("email",record.email);
		writeDatabase.insert("user",null,initialValues);
		List<UserRecord> list=getUsers("order by kindex desc limit 0,1");
		return list.get(0);
	}
	/**
	 * Inserts a location; a zero index lets SQLite assign the kindex.
	 */
	public SubItem insertLocation(SubItem record)
	{
		ContentValues initialValues=new ContentValues();
		initialValues.put("title",record.name);
		if(record.index!=0)									initialValues.put("kindex",record.index);
		initialValues.put("parent_location",record.parentLocation);
		writeDatabase.insert("location",null,initialValues);
		List<SubItem> list=getLocations("order by kindex desc limit 0,1");
		return list.get(0);
	}
	/**
	 * Inserts a sublist_data row, writing options to value and type to kind.
	 */
	public AdverData insertSublistData(AdverData record)
	{
		ContentValues initialValues=new ContentValues();
		initialValues.put("title",record.title);
		if(record.kindex!=0)									initialValues.put("kindex",record.kindex);
		initialValues.put("sublist_index",record.sublistIndex);
		initialValues.put("important",record.important);
		initialValues.put("value",record.options);
		initialValues.put("kind",record.type);
		writeDatabase.insert("sublist_data",null,initialValues);
		List<AdverData> list=getAdverData("order by kindex desc limit 0,1");
		return list.get(0);
	}
	/**
	 * Stores the title unchanged, but the returned record comes through getSublists, so its title
	 * holds only the half for Main.language and it may carry an icon.
	 */
	public ListItem insertSublist(ListItem record)
	{
		ContentValues initialValues=new ContentValues();
		initialValues.put("title",record.title);
		if(record.id!=0)									initialValues.put("kindex",record.id);
		initialValues.put("parent_sublist",record.parentSublist);
		writeDatabase.insert("sublist",null,initialValues);
		List<ListItem> list=getSublists("order by kindex desc limit 0,1");
		return list.get(0);
	}
	/**
	 * Inserts a help entry and returns the help row with the highest kindex.
	 */
	public HelpItem insertHelpItem(HelpItem record)
	{
		ContentValues initialValues=new ContentValues();
		initialValues.put("title",record.title);
		if(record.kindex!=0)									initialValues.put("kindex",record.kindex);
		initialValues.put("parent_help",record.parentHelp);
		initialValues.put("description",record.description);
		writeDatabase.insert("help",null,initialValues);
		List<HelpItem> list=getHelps("order by kindex desc limit 0,1");
		return list.get(0);
	}
	/**
	 * Inserts an image link; a nonzero imageIndex becomes the row's kindex.
	 */
	public AdverImage insertImage(AdverImage record)
	{
		ContentValues initialValues=new ContentValues();
		initialValues.put("adver_index",record.adverIndex);
		if(record.imageIndex!=0)								initialValues.put("kindex",record.imageIndex);
		writeDatabase.insert("image",null,initialValues);
		List<AdverImage> list=getAdverImages("order by kindex desc limit 0,1");
		return list.get(0);
	}
	/**
	 * Inserts a chat session and returns the session row with the highest kindex.
	 */
	public ChatSession insertChatSession(ChatSession record)
	{
		ContentValues initialValues=new ContentValues();
		if(record.kindex!=0)		initialValues.put("kindex",record.kindex);
		initialValues.put("last_chat_index",record.lastChatIndex);
		writeDatabase.insert("chat_session",null,initialValues);
		List<ChatSession> list=getChatSessions("order by kindex desc limit 0,1");
		return list.get(0);
	}
	/**
	 * Inserts a chat message, storing its text in the description column.
	 */
	public ChatMessage insertChatMessage(ChatMessage record)
	{
		ContentValues initialValues=new ContentValues();
		initialValues.put("description",record.text);
		if(record.kindex!=0)		initialValues.put("kindex",record.kindex);
		initialValues.put("sender_index",record.senderIndex);
		initialValues.put("cdate",record.cdate);
		initialValues.put("adver_index",record.adverIndex);
		initialValues.put("receiver_index",record.receiverIndex);
		initialValues.put("status",record.status);
		initialValues.put("chat_session_index",record.sessionIndex);
		writeDatabase.insert("chat",null,initialValues);
		List<ChatMessage> list=getChatMessages("order by kindex desc limit 0,1");
		return list.get(0);
	}
	/**
	 * With kindex 0, autoincrement gives a key above every key ever used in the table, so the
	 * readback finds the new bookmark.
	 */
	public Bookmark insertBookmark(Bookmark record)
	{
		ContentValues initialValues=new ContentValues();
		initialValues.put("adver_index",record.adverIndex);
		if(record.kindex!=0)		initialValues.put("kindex",record.kindex);
		writeDatabase.insert("bookmark",null,initialValues);
		List<Bookmark> list=queryBookmarks("order by kindex desc limit 0,1");
		return list.get(0);
	}
	/**
	 * Works the same way as insertBookmark and returns the newest recent_visit row.
	 */
	public IntPair insertRecentVisit(IntPair record)
	{
		ContentValues initialValues=new ContentValues();
		initialValues.put("adver_index",record.adverIndex);
		if(record.kindex!=0) 			initialValues.put("kindex",record.kindex);
		writeDatabase.insert("recent_visit",null,initialValues);
		List<IntPair> list=queryRecentVisits("order by kindex desc limit 0,1");
		return list.get(0);
	}
}

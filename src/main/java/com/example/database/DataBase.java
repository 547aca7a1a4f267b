/*
 * Opens the local SQLite database through one shared helper and builds its schema in numbered
 * steps. A new install creates the five base tables and then replays steps 3 up to Version, while
 * an existing install runs only the steps after its stored version. Each step runs its own
 * statements, adding tables, columns or ConfigInfo rows. As a result, new and upgraded installs
 * pass through the same numbered steps from their starting point. Step 5 inserts the two address
 * rows that steps 6 and 14 overwrite with URL and PICURL.
 */
package com.example.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase extends SQLiteOpenHelper{
	/**
	 * Written into ConfigInfo as the Address value by steps 6 and 14.
	 */
	public static final String URL = "http://server.example:8007";
	public static final String PICURL = "http://server.example:8081";
	private static DataBase mInstance = null;
	/**
	 * Raising this makes the helper call onUpgrade on the next open with the stored and new
	 * versions, so a new step needs both a case below and a higher value here.
	 */
	private static final int Version = 17;
	private static final String dbname = "Material_DB";
	private static final String CONFIGINFO = "create table ConfigInfo(id varchar(50) not null,"
			+ "ConfigName varchar(100),"
			+ "ConfigValue nvarchar(100))";
	/**
	 * Steps 6 and 14 update this row and the next by id, so these ids must match the ones in those
	 * updates.
	 */
	private static final String CONFIGINFO_V5_1 = "insert into ConfigInfo (id,ConfigName,ConfigValue) values('0FE253B3-FD5C-4A1A-AC60-CEA46FE67270','Address','http://192.0.0.24:8015')";
	private static final String CONFIGINFO_V5_2 = "insert into ConfigInfo (id,ConfigName,ConfigValue) values('B1A63452-671B-47F9-A250-4E103CE415E6','PicAddress','http://192.0.0.147:6003')";
	private static final String CONFIGINFO_V6_1 = "update ConfigInfo set ConfigValue='" +URL+ "' where id='0FE253B3-FD5C-4A1A-AC60-CEA46FE67270'";
	private static final String CONFIGINFO_V6_2 = "update ConfigInfo set ConfigValue='"+PICURL+"' where id='B1A63452-671B-47F9-A250-4E103CE415E6'";
	private static final String CONFIGINFO_V16_1 = "insert into ConfigInfo (id,ConfigName,ConfigValue) values('072eea28-7ae9-4b3d-b529-71783b1fda1b','Token','1111')";
	private static final String FORMINFO = "create table FormInfo(Guid varchar(50) not null,"
			+ "FormId varchar(100),"
			+ "Title nvarchar(200),"
			+ "Ver integer,"
			+ "XmlNodeName nvarchar(100),"
			+ "AppId varchar(50))";
	private static final String ELEMENTINFO = "create table ElementInfo(Guid varchar(50) not null,"
			+ "ElementId varchar(100),"
			+ "Title nvarchar(200),"
			+ "XmlNodeName nvarchar(100),"
			+ "Type varchar(50),"
			+ "Description nvarchar(200),"
			+ "Splitchar varchar(50),"
			+ "FormGuid varchar(50),"
			+ "OrderId integer)";
	private static final String OPTIONINFO = "create table Optioninfo(Guid varchar(50) not null,"
			+ "OptionName nvarchar(100),"
			+ "OptionTitle nvarchar(200),"
			+ "OrderId integer,"
			+ "ElementGuid varchar(50),"
			+ "ForeignKey varchar(50))";
	/**
	 * Later steps add the WitnessType, Md5, OwnerGuid, IsChecked, DataGuid, Type, PosAddress and
	 * PosTime columns to this table.
	 */
	private static final String IMAGEINFO = "create table ImageInfo(Guid varchar(50) not null,"
			+ "TakePerson nvarchar(20),"
			+ "MaterialType varchar(50),"
			+ "MaterialGuiD varchar(50),"
			+ "Work nvarchar(50),"
			+ "ImagePath varchar(100),"
			+ "Latitude varchar(20),"
			+ "Longitude varchar(20),"
			+ "TakeTime datetime,"
			+ "Sequence integer,"
			+ "IsSend integer)";
	/**
	 * Each alter statement adds one column; SQLite rejects adding a column that already exists, so
	 * each must run in one step only.
	 */
	private static final String IMAGEINFO_V4 = "alter table ImageInfo ADD COLUMN WitnessType VARCHAR";
	private static final String WITNESSSAMPLE = "create table WitnessSample(Guid varchar(50),"
			+ "ProjectId varchar(50),"
			+ "WitnessType integer,"
			+ "MaterialType varchar(50),"
			+ "Work nvarchar(50),"
			+ "SampleData VARCHAR,"
			+ "Version integer,"
			+ "WitnessPerson nvarchar)";
	private static final String IDGENERATOR_7 = "create table IdGenerator(Name varchar(50) not null,"
			+ "Id varchar(50))";
	private static final String IMAGEINFO_V8_1 = "alter table ImageInfo ADD COLUMN Md5 varchar(50)";
	private static final String IMAGEINFO_V8_2 = "alter table ImageInfo ADD COLUMN OwnerGuid varchar(50)";
	private static final String IMAGEINFOOWNER_V13_1 = "create table ImageInfoOwner(ImageInfoGuid varchar(50),OwnerGuid varchar(50))";
	private static final String IDGENERATOR_7_Init = "insert into IdGenerator(Name,Id) values('PhotoImageId','07ca3dec-b674-41d0-af9e-9c37583b08bb');";
	private static final String IMAGEINFO_V10_1 = "alter table ImageInfo ADD COLUMN IsChecked integer";
	private static final String IMAGEINFO_V11_1 = "alter table ImageInfo ADD COLUMN DataGuid varchar(50)";
	private static final String IMAGEINFO_V12 = "alter table ImageInfo ADD COLUMN Type integer";
	private static final String IMAGEINFO_V15_1 = "alter table ImageInfo ADD COLUMN PosAddress varchar(100)";
	private static final String IMAGEINFO_V15_2 = "alter table ImageInfo ADD COLUMN PosTime varchar(50)";
	private DataBase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CONFIGINFO);
		db.execSQL(FORMINFO);
		db.execSQL(ELEMENTINFO);
		db.execSQL(OPTIONINFO);
		db.execSQL(IMAGEINFO);
		// The tables above stand for version 2, so the replay starts at step 3, which creates
		// WitnessSample, and continues through every later addition.
		this.onUpgrade(db, 2, Version);
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps run in ascending order from oldVersion + 1 to newVersion inclusive; e.g. an
		// install at 12 opened at 17 runs 13 through 16 and then 17, which has no case and changes
		// nothing.
		for(int i = oldVersion + 1;i <= newVersion;i++){
			switch(i){
			case 3:db.execSQL(WITNESSSAMPLE);break;
			case 4:db.execSQL(IMAGEINFO_V4);break;
			case 5:
				db.execSQL(CONFIGINFO_V5_1);
				db.execSQL(CONFIGINFO_V5_2);
				break;
			case 6:db.execSQL(CONFIGINFO_V6_1);
			   db.execSQL(CONFIGINFO_V6_2);break;
			case 7:db.execSQL(IDGENERATOR_7);
				   db.execSQL(IDGENERATOR_7_Init); break;
			case 8:db.execSQL(IMAGEINFO_V8_1);
				    db.execSQL(IMAGEINFO_V8_2);break;
			// Step 9 has no case, so an upgrade across it adds nothing there.
			case 10:db.execSQL(IMAGEINFO_V10_1);break;
			case 11:db.execSQL(IMAGEINFO_V11_1);break;
			case 12:db.execSQL(IMAGEINFO_V12);break;
			case 13:db.execSQL(IMAGEINFOOWNER_V13_1);break;
			// Repeats the step 6 updates, so installs past version 6 get URL and PICURL written
			// again.
			case 14:db.execSQL(CONFIGINFO_V6_1);
				    db.execSQL(CONFIGINFO_V6_2);break;
			case 15:db.execSQL(IMAGEINFO_V15_1);
				   	db.execSQL(IMAGEINFO_V15_2);break;
			case 16:db.execSQL(CONFIGINFO_V16_1);break;
			case 18:db.execSQL(CONFIGINFO_V6_1);
			   	   	db.execSQL(CONFIGINFO_V6_2);break;
			default:
				break;
			
			}
		}
		
		
	}
	private DataBase(Context context){
		
		super(context,dbname,null,Version);
	}
	/**
	 * Synchronized so concurrent first calls build a single helper; later calls return it and
	 * ignore their Context.
	 */
	public static synchronized DataBase getInstance(Context context){
		if(mInstance==null){
			mInstance = new DataBase(context);
		}
		return mInstance;
	}
}

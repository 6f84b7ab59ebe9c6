/*
 * Defines the SQLite database file and its seven tables. SQLiteOpenHelper calls onCreate once,
 * when the file does not yet exist, and onCreate hands off to createTables, which
 * DatabaseAccess.recreateTables can also run later.
 */
package com.ralmenix.device_manager.androidapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{

	private static final String DATABASE_NAME = "HoriDeviceManager";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * Empty while DATABASE_VERSION is 1, so a version change alters no existing table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Each statement uses IF NOT EXISTS, so repeat calls only add missing tables. Keys differ per
	 * table: macaddress for tBleConnect, name for tProfile and a text id for tSysprofile, which is
	 * why DatabaseAccess casts that id when sorting.
	 */
	public void createTables(SQLiteDatabase db){
		db.execSQL("create table IF NOT EXISTS tBleConnect(macaddress text PRIMARY KEY,id text,name text,lastcontime text,state int);");
		db.execSQL("create table IF NOT EXISTS tSysprofile(id text PRIMARY KEY,name text ,prefrenceName text,path text,state int,macaddress text,deviceType text,imageName text,imagePath text,flag int,name1 text,name2 text,name3 text,name4 text,name5 int);");
		db.execSQL("create table IF NOT EXISTS tNewXoneProfilePos(id int PRIMARY KEY,nowPosition long,deletePosition text,prfix text,name1 text,name2 text,name3 int);");
		db.execSQL("create table IF NOT EXISTS tNewKeyboardProfilePos(id int PRIMARY KEY,nowPosition long,deletePosition text,prfix text,name1 text,name2 text,name3 int);");
		db.execSQL("create table IF NOT EXISTS tProfile(id long,name text  PRIMARY KEY,path text,type int,deviceType text,game text,prefrenceName text,profilePos long,state int,imageName  text,imagePath text,name1 text,name2 text,name3 text,name4 text,name5 int);");
		db.execSQL("create table IF NOT EXISTS tLocalProfilePos(id int PRIMARY KEY,nowPosition long,name1 text,name2 text,name3 int);");
		db.execSQL("create table IF NOT EXISTS tGameLib(id int PRIMARY KEY,GameName long,type int,name1 text,name2 int);");
	}
}

/*
 * Creates the SQLite schema for device profiles, game libraries and per-mode local profiles.
 * onCreate runs only when the database file is first made at version 1, and hands it to
 * createTables, which runs one CREATE TABLE IF NOT EXISTS statement per table in order.
 */
package com.ralmenix.device_manager.newapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProfileDatabaseHelper extends SQLiteOpenHelper {


	public ProfileDatabaseHelper(Context context) {
		super(context, "MayFlashDB", null, 1);
	}

	/**
	 * Public and built only from IF NOT EXISTS statements, so running it on a database that
	 * already has these tables leaves them and their rows untouched.
	 */
	public void createTables(SQLiteDatabase db) {
		// HORI 配置表
		String sql = "create table IF NOT EXISTS tDeviceProfile(Id text ,ProfileName  text ,ProfileContent blob,ImageName text,ImagePath text,Flag int,DeviceType int,ModeType int,PRIMARY KEY(Id,DeviceType));";
		// Keyed on Id and DeviceType together, so one Id can hold one row per device type.
		db.execSQL(sql);
		// game library tables
		sql = "create table IF NOT EXISTS tHORI92GameLib(Id int PRIMARY KEY,GameName text,Author text,PS4 int,PS4_NowPos int,PS4_DeletePos String,PS3 int,PS3_NowPos int,PS3_DeletePos String,XINPUT int,XINPUT_NowPos int,XINPUT_DeletePos String,KEYBOARD int,KEYBOARD_NowPos int,KEYBOARD_DeletePos String,ImageId String);";
		db.execSQL(sql);
		// The five game library tables share one schema with, for each of PS4, PS3, XINPUT and
		// KEYBOARD, an int column, a NowPos column and a DeletePos column. The declared type
		// String matches none of SQLite's affinity keywords, so those columns get NUMERIC
		// affinity.
		sql = "create table IF NOT EXISTS tHORI93GameLib(Id int PRIMARY KEY,GameName text,Author text,PS4 int,PS4_NowPos int,PS4_DeletePos String,PS3 int,PS3_NowPos int,PS3_DeletePos String,XINPUT int,XINPUT_NowPos int,XINPUT_DeletePos String,KEYBOARD int,KEYBOARD_NowPos int,KEYBOARD_DeletePos String,ImageId String);";
		db.execSQL(sql);
		sql = "create table IF NOT EXISTS tHORI94GameLib(Id int PRIMARY KEY,GameName text,Author text,PS4 int,PS4_NowPos int,PS4_DeletePos String,PS3 int,PS3_NowPos int,PS3_DeletePos String,XINPUT int,XINPUT_NowPos int,XINPUT_DeletePos String,KEYBOARD int,KEYBOARD_NowPos int,KEYBOARD_DeletePos String,ImageId String);";
		db.execSQL(sql);
		sql = "create table IF NOT EXISTS tHORI90GameLib(Id int PRIMARY KEY,GameName text,Author text,PS4 int,PS4_NowPos int,PS4_DeletePos String,PS3 int,PS3_NowPos int,PS3_DeletePos String,XINPUT int,XINPUT_NowPos int,XINPUT_DeletePos String,KEYBOARD int,KEYBOARD_NowPos int,KEYBOARD_DeletePos String,ImageId String);";
		db.execSQL(sql);
		sql = "create table IF NOT EXISTS tHORI97GameLib(Id int PRIMARY KEY,GameName text,Author text,PS4 int,PS4_NowPos int,PS4_DeletePos String,PS3 int,PS3_NowPos int,PS3_DeletePos String,XINPUT int,XINPUT_NowPos int,XINPUT_DeletePos String,KEYBOARD int,KEYBOARD_NowPos int,KEYBOARD_DeletePos String,ImageId String);";
		db.execSQL(sql);
		
		// PS4_LOCALPROFILE
		sql = "create table IF NOT EXISTS tPS4_LocalProfile(Id long,ProfileName  text,Type int,Game text,ProfileContent blob,ProfilePos long,ImageName  text,ImagePath text,DeviceType int,State int,PRIMARY KEY(ProfileName,DeviceType));";
		// This table and the three after it share one schema keyed on ProfileName and DeviceType,
		// so a name is unique per device type within each table. Id is declared long, which lacks
		// INT, so SQLite gives it NUMERIC affinity.
		db.execSQL(sql);
		// PS3_LOCALPROFILE
		sql = "create table IF NOT EXISTS tPS3_LocalProfile(Id long,ProfileName  text,Type int,Game text,ProfileContent blob,ProfilePos long,ImageName  text,ImagePath text,DeviceType int,State int,PRIMARY KEY(ProfileName,DeviceType));";
		db.execSQL(sql);
		// XINPUT_LOCALPROFILE
		sql = "create table IF NOT EXISTS tXINPUT_LocalProfile(Id long,ProfileName  text,Type int,Game text,ProfileContent blob,ProfilePos long,ImageName  text,ImagePath text,DeviceType int,State int,PRIMARY KEY(ProfileName,DeviceType));";
		db.execSQL(sql);
		// KEYBOARD_LOCALPROFILE
		sql = "create table IF NOT EXISTS tKEYBOARD_LocalProfile(Id long,ProfileName  text ,Type int,Game text,ProfileContent blob,ProfilePos long,ImageName  text,ImagePath text,DeviceType int,State int,PRIMARY KEY(ProfileName,DeviceType));";
		db.execSQL(sql);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}

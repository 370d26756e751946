/*
 * Defines the SQLite file name, schema version, table and column names, and the CREATE TABLE
 * statements for three tables of containers, items and resources. The statements are built by
 * concatenating these names, so renaming a column constant changes both the schema and any code
 * using that constant.
 */
package com.obbetia.skyclientcenter.base.dlna;

public class DBConstant {

	public final static String DB_NAME = "dcling.db";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on existing databases
	 * instead of onCreate.
	 */
	public final static int DB_VERSION = 1;

	public final static String TB_CONTAINER = "tb_container";
	/**
	 * Each table's _id is an autoincrement integer key, and every table also carries a separate
	 * string_id text column.
	 */
	public final static String F_CONTAINER_ID = "_id";
	public final static String F_CONTAINER_STRING_ID = "string_id";
	/**
	 * Stored as TEXT, like string_id, not as INTEGER, like _id.
	 */
	public final static String F_CONTAINER_PARENT_ID = "parent_id";
	public final static String F_CONTAINER_TITLE = "title";
	public final static String F_CONTAINER_CREATOR = "creator";
	public final static String F_CONTAINER_CHILD_COUNT = "child_count";
	public final static String F_CONTAINER_CLAZZ = "clazz";

	public final static String TB_ITEM = "tb_item";
	public final static String F_ITEM_ID = "_id";
	public final static String F_ITEM_STRING_ID = "string_id";
	public final static String F_ITEM_PARENT_ID = "parent_id";
	public final static String F_ITEM_TITLE = "title";
	public final static String F_ITEM_CREATOR = "creator";
	public final static String F_ITEM_CLAZZ = "clazz";

	public final static String TB_RESOURCE = "tb_resource";
	public final static String F_RESOURCE_ID = "_id";
	public final static String F_RESOURCE_STRING_ID = "string_id";
	public final static String F_RESOURCE_LOCAL_FILE = "local_file";
	public final static String F_RESOURCE_MIME = "mime";
	public final static String F_RESOURCE_SIZE = "size";
	public final static String F_RESOURCE_DURATION = "duration";
	public final static String F_RESOURCE_BITRATE = "bitrate";
	public final static String F_RESOURCE_SAMPLE_FREQUENCY = "sample_frequency";
	public final static String F_RESOURCE_BIT_PER_SAMPLE = "bit_per_sample";
	public final static String F_RESOURCE_NR_AUDIO_CHANNELS = "nr_audio_channels";
	public final static String F_RESOURCE_COLOR_DEPTH = "color_depth";
	public final static String F_RESOURCE_PROTECTION = "protection";
	public final static String F_RESOURCE_RESOLUTION = "resolution";
	public final static String F_RESOURCE_VALUE = "value";
	/**
	 * The column is named ower_id; the CREATE statement uses this constant, so queries must use
	 * the same spelling.
	 */
	public final static String F_RESOURCE_OWER_ID = "ower_id";

	/**
	 * IF NOT EXISTS makes each statement a no-op when the table already exists, so running it
	 * twice leaves the data intact.
	 */
	public final static String CREATE_TB_CONTAINER = "CREATE TABLE IF NOT EXISTS " + TB_CONTAINER + " ( " + F_CONTAINER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + F_CONTAINER_STRING_ID + " TEXT, " + F_CONTAINER_PARENT_ID + " TEXT, " + F_CONTAINER_TITLE + " TEXT, " + F_CONTAINER_CREATOR + " TEXT, " + F_CONTAINER_CHILD_COUNT + " INTEGER, " + F_CONTAINER_CLAZZ + " TEXT )";
	public final static String CREATE_TB_ITEM = "CREATE TABLE IF NOT EXISTS " + TB_ITEM + " ( " + F_ITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + F_ITEM_STRING_ID + " TEXT, " + F_ITEM_PARENT_ID + " TEXT, " + F_ITEM_TITLE + " TEXT, " + F_ITEM_CREATOR + " TEXT, " + F_ITEM_CLAZZ + " TEXT )";
	/**
	 * Duration, protection, resolution and value are TEXT, while size, bitrate and the audio and
	 * colour fields are INTEGER; the resulting string is one statement for execSQL.
	 */
	public final static String CREATE_TB_RESOURCE = "CREATE TABLE IF NOT EXISTS " + TB_RESOURCE + " ( " + F_RESOURCE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + F_RESOURCE_STRING_ID + " TEXT, " + F_RESOURCE_LOCAL_FILE + " TEXT, " + F_RESOURCE_MIME + " TEXT, " + F_RESOURCE_SIZE + " INTEGER, " + F_RESOURCE_DURATION + " TEXT, " + F_RESOURCE_BITRATE + " INTEGER, " + F_RESOURCE_SAMPLE_FREQUENCY + " INTEGER, " + F_RESOURCE_BIT_PER_SAMPLE + " INTEGER, " + F_RESOURCE_NR_AUDIO_CHANNELS + " INTEGER, " + F_RESOURCE_COLOR_DEPTH + " INTEGER, " + F_RESOURCE_PROTECTION + " TEXT, " + F_RESOURCE_RESOLUTION + " TEXT, " + F_RESOURCE_VALUE + " TEXT, " + F_RESOURCE_OWER_ID + " TEXT )";
}

-- Schema of the prebuilt database assets/db/Database.jet, which DatabaseHandler copies to
-- databases/Database.db on first use. Tables, columns and keys follow the DAOs (db/DAO, dao),
-- ContentParser and DatabaseHandler. The keys are what their selectByPriKey/checkIfExist look up, so
-- insertOrUpdate (INSERT OR REPLACE) updates the row instead of adding another.
-- Not here, since the code creates them: eventCategory, eventToCategory, eventParams, eventCity,
-- eventImage, rss_feed_items (DatabaseHandler.createEventsTablesIfNeeded), the sight tables
-- (createSightsTablesIfNeeded) and downloaded_files (DownloadedFileDAO).
-- Rebuild (in this directory, with no Database.jet present): python3 -c "import sqlite3; c=sqlite3.connect('Database.jet'); c.executescript(open('schema.sql').read()); c.commit()"

-- The small page size only keeps the asset small; it has to be set before the first table.
PRAGMA page_size = 512;
-- = DatabaseHandler.DATABASE_VERSION. SQLiteOpenHelper compares it with user_version on the first
-- open; 0 would run onCreate (clears the valid flags), a lower value onUpgrade (migrations).
PRAGMA user_version = 11;

CREATE TABLE project (
	id INTEGER,
	lang TEXT,
	name TEXT,
	framework INTEGER,
	start_page INTEGER,
	start_page_2 INTEGER,
	publish_date INTEGER,
	prev_publish_date INTEGER,
	favourite_page INTEGER,
	event_page INTEGER,
	event_list_page INTEGER,
	event_listitem_page INTEGER,
	search_page INTEGER,
	help_page INTEGER,
	default_language TEXT,
	version INTEGER,
	collect_gps INTEGER,
	collect_audio INTEGER,
	default_timezone TEXT,
	calendar_page INTEGER,
	collect_events INTEGER,
	collect_rss INTEGER,
	last_media_update_publish_date INTEGER,
	can_share INTEGER,
	weight INTEGER,
	PRIMARY KEY (id, lang)
);

CREATE TABLE project_param (
	key TEXT PRIMARY KEY,
	value TEXT
);

-- key/value settings, e.g. default_project (ProjectDAO.setDefaultProject)
CREATE TABLE metadata (
	key TEXT PRIMARY KEY,
	value TEXT,
	type TEXT
);

CREATE TABLE content (
	id INTEGER,
	lang TEXT,
	type INTEGER,
	project_id INTEGER,
	help_id INTEGER,
	next_page INTEGER,
	orientation TEXT,
	template_id INTEGER,
	audio_id INTEGER,
	favorite_item_id INTEGER,
	event_page INTEGER,
	schematic_map_link_id INTEGER,
	content_start TEXT,
	content_end TEXT,
	search TEXT,
	translated INTEGER,
	meta TEXT,
	share_name TEXT,
	share_link TEXT,
	rss_link INTEGER,
	ordering INTEGER,
	city INTEGER,
	quiz INTEGER,
	PRIMARY KEY (id, lang)
);

CREATE TABLE content_to_content (
	parent_id INTEGER,
	child_id INTEGER,
	lang TEXT,
	weight INTEGER,
	project_id INTEGER,
	ordering INTEGER,
	PRIMARY KEY (parent_id, child_id, lang)
);

CREATE TABLE content_meta (
	content_id INTEGER,
	key TEXT,
	value TEXT,
	language TEXT,
	PRIMARY KEY (content_id, key, language)
);

CREATE TABLE content_ordering (
	id INTEGER,
	lang TEXT,
	project INTEGER,
	name TEXT,
	PRIMARY KEY (id, lang)
);

CREATE TABLE content_category (
	id INTEGER,
	lang TEXT,
	name TEXT,
	category_group INTEGER,
	icon_path TEXT,
	PRIMARY KEY (id, lang)
);

CREATE TABLE content_to_category (
	content INTEGER,
	category INTEGER,
	PRIMARY KEY (content, category)
);

CREATE TABLE content_dynamic_items (
	content INTEGER,
	category INTEGER,
	category_default INTEGER,
	category_optional INTEGER,
	PRIMARY KEY (content, category)
);

CREATE TABLE city (
	zip_num_key INTEGER PRIMARY KEY,
	zip_num INTEGER,
	name TEXT,
	county TEXT,
	gps_lat REAL,
	gps_lng REAL
);

-- city = city.zip_num_key
CREATE TABLE content_category_group_to_city (
	category_group INTEGER,
	city INTEGER,
	PRIMARY KEY (category_group, city)
);

CREATE TABLE page_param (
	content_id INTEGER,
	key TEXT,
	value TEXT,
	PRIMARY KEY (content_id, key)
);

CREATE TABLE favourite (
	content_id INTEGER,
	project_id INTEGER,
	PRIMARY KEY (content_id, project_id)
);

CREATE TABLE file (
	file_id INTEGER,
	content_id INTEGER,
	lang TEXT,
	project_id INTEGER,
	path TEXT,
	downloaded INTEGER,
	PRIMARY KEY (file_id, content_id, lang)
);

-- icon = file.file_id
CREATE TABLE gps_categories (
	gps_category_id INTEGER,
	lang TEXT,
	project_id INTEGER,
	name TEXT,
	icon INTEGER,
	icon_path TEXT,
	PRIMARY KEY (gps_category_id, lang)
);

CREATE TABLE gps_coordinates (
	gps_coordinate_id INTEGER,
	lang TEXT,
	content_id INTEGER,
	project_id INTEGER,
	gps_category_id INTEGER,
	gps_lat REAL,
	gps_lng REAL,
	title TEXT,
	description TEXT,
	type INTEGER,
	info_bubble INTEGER,
	PRIMARY KEY (gps_coordinate_id, lang)
);

CREATE TABLE schematic_map_links (
	schematic_map_link_id INTEGER PRIMARY KEY,
	type INTEGER,
	name TEXT,
	project_id INTEGER,
	lang TEXT,
	content_id INTEGER,
	image_id INTEGER,
	coord_x INTEGER,
	coord_y INTEGER,
	map_id INTEGER
);

CREATE TABLE rss_feeds (
	rss_feed_id INTEGER,
	lang TEXT,
	project_id INTEGER,
	title TEXT,
	url TEXT,
	type INTEGER,
	PRIMARY KEY (rss_feed_id, lang)
);

CREATE TABLE events (
	event_id INTEGER,
	lang TEXT,
	project_id INTEGER,
	content_id INTEGER,
	gps_coordinate_id INTEGER,
	title TEXT,
	location TEXT,
	listimage_id INTEGER,
	pageimage_id INTEGER,
	description TEXT,
	url TEXT,
	timezone TEXT,
	lat REAL,
	lng REAL,
	page_category INTEGER,
	PRIMARY KEY (event_id, lang)
);

-- A new instance (id 0) gets its id from the rowid. occasions ("from to" pairs joined by "|") is
-- also added by createEventsTablesIfNeeded, but the first-run content parse writes it earlier.
CREATE TABLE event_instances (
	event_instance_id INTEGER PRIMARY KEY,
	event_id INTEGER,
	calendar_id TEXT,
	event_lang TEXT,
	start INTEGER,
	end INTEGER,
	all_day INTEGER,
	selected INTEGER,
	deleted INTEGER,
	sync INTEGER,
	occasions TEXT
);

-- NativeEventDAO.CREATE_EVENTS_TABLE, which nothing runs, plus the contestUrl its getContentValues writes
CREATE TABLE nativeEvent (
	id TEXT PRIMARY KEY,
	name TEXT, type INTEGER, language TEXT, locationName TEXT, locationDescription TEXT,
	shortDescription TEXT, longDescription TEXT, dateFrom NUMBER, dateTo NUMBER, dateDescription TEXT,
	city TEXT, thumbnail TEXT, params TEXT, emails TEXT, links TEXT, phones TEXT, youtubeUrls TEXT,
	contributors TEXT, organizers TEXT, images TEXT, parentId TEXT, parentName TEXT, locationId INTEGER,
	postcode TEXT, address TEXT, latitude DOUBLE, longitude DOUBLE, homepageUrl TEXT, facebookUrl TEXT,
	googlePlusUrl TEXT, twitterUrl TEXT, pinterestUrl TEXT, instagramUrl TEXT, slug TEXT, contestUrl TEXT
);

CREATE TABLE poi (
	poi_id INTEGER,
	lang TEXT,
	project_id INTEGER,
	gps_category_id INTEGER,
	title TEXT,
	description TEXT,
	gps_lat REAL,
	gps_lng REAL,
	PRIMARY KEY (poi_id, lang)
);

CREATE TABLE walk_item (
	walk_item_id INTEGER,
	lang TEXT,
	project_id INTEGER,
	content_id INTEGER,
	gps_category_id INTEGER,
	title TEXT,
	description TEXT,
	url TEXT,
	gps_lat REAL,
	gps_lng REAL,
	weight INTEGER,
	PRIMARY KEY (walk_item_id, lang)
);

-- correct_answer: 1..4, the number of the right answerN
CREATE TABLE quiz_question (
	id INTEGER,
	lang TEXT,
	quiz_id INTEGER,
	question TEXT,
	correct_answer INTEGER,
	answer1 TEXT,
	answer2 TEXT,
	answer3 TEXT,
	answer4 TEXT,
	PRIMARY KEY (id, lang)
);

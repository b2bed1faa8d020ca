/*
 * One field per sight attribute, each with a getter and setter, except links, which has a setter
 * only. Boxed numeric setters mean a 0 id, lid, location id or coordinate stands both for a real
 * zero and for an absent value. No list or map is created up front, so every collection getter
 * returns null until its setter runs. Setters keep the caller's object and getters return that
 * same object.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;
import java.util.List;
import java.util.Map;

/**
 * A sight as downloaded from /v1/sights (a row of sights). categories holds the category ids of
 * sightToCategory.
 */
public class Sight extends BeanBase {
	private int id;
	/**
	 * lid is kept apart from id; both take boxed Integers and read 0 when unset.
	 */
	private int lid;
	private String name;
	private String lang;
	private int locationId;
	private String locationName;
	private String shortDescription;
	private String longDescription;
	private String postcode;
	private String city;
	private String address;
	private String locationDescription;
	/**
	 * Floats, not the doubles used by NativeEvent and EventCity, so a coordinate passed in here
	 * keeps only about seven significant digits. For example, 47.497913 is held only as the
	 * nearest float value.
	 */
	private float latitude;
	private float longitude;
	private String thumbnail;
	/**
	 * emails, phones and youtubes are Lists here; the event classes use ArrayLists and name them
	 * differently (phoneNumbers or phones, youtubeUrls).
	 */
	private List<String> emails;
	private List<String> phones;
	private List<String> youtubes;
	private String homepage;
	private String facebook;
	private String googlePlus;
	private String twitter;
	private String pinterest;
	private String instagram;
	private String ticketUrl;
	private String ticketLabel;
	/**
	 * A map of strings with no fixed keys; it reads null until setAdditionalUrls runs.
	 */
	private Map<String, String> additionalUrls;
	private String googleMapsPlaceId;
	private String googleMapsUrl;
	/**
	 * Integers here, while NativeEvent holds its category ids as strings.
	 */
	private List<Integer> categories;
	/**
	 * A map here, while NativeEvent and EventParams keep params as a single string.
	 */
	private Map<String, String> params;
	private String group;
	/**
	 * Kept as the raw string it was set with; nothing in this class parses it.
	 */
	private String updated;
	/**
	 * Set-only: there is no getter, so nothing in this class reads it back.
	 */
	private Map<String, String> links;
	/**
	 * Elements are SightImage beans; the list is stored and returned as the same object.
	 */
	private List<SightImage> imageGallery;
	/**
	 * Reads null until setFilesUrl runs.
	 */
	private List<String> filesUrl;

	public int getId() {
		return id;
	}

	/** A null (NULL column) is stored as 0. */
	public void setId(Integer id) {
		this.id = id == null ? 0 : id;
	}

	public int getLid() {
		return lid;
	}

	/** A null (NULL column) is stored as 0. */
	public void setLid(Integer lid) {
		this.lid = lid == null ? 0 : lid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public int getLocationId() {
		return locationId;
	}

	/** A null (NULL column) is stored as 0. */
	public void setLocationId(Integer locationId) {
		this.locationId = locationId == null ? 0 : locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocationDescription() {
		return locationDescription;
	}

	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
	}

	public float getLatitude() {
		return latitude;
	}

	/** A null (NULL column) is stored as 0. */
	public void setLatitude(Float latitude) {
		// The caller must pass a Float; a double value has to be narrowed before it reaches this
		// setter.
		this.latitude = latitude == null ? 0 : latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	/** A null (NULL column) is stored as 0. */
	public void setLongitude(Float longitude) {
		this.longitude = longitude == null ? 0 : longitude;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public List<String> getEmails() {
		return emails;
	}

	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	public List<String> getPhones() {
		return phones;
	}

	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	public List<String> getYoutubes() {
		return youtubes;
	}

	public void setYoutubes(List<String> youtubes) {
		this.youtubes = youtubes;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public String getGooglePlus() {
		return googlePlus;
	}

	public void setGooglePlus(String googlePlus) {
		this.googlePlus = googlePlus;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getPinterest() {
		return pinterest;
	}

	public void setPinterest(String pinterest) {
		this.pinterest = pinterest;
	}

	public String getInstagram() {
		return instagram;
	}

	public void setInstagram(String instagram) {
		this.instagram = instagram;
	}

	public String getTicketUrl() {
		return ticketUrl;
	}

	public void setTicketUrl(String ticketUrl) {
		this.ticketUrl = ticketUrl;
	}

	public String getTicketLabel() {
		return ticketLabel;
	}

	public void setTicketLabel(String ticketLabel) {
		this.ticketLabel = ticketLabel;
	}

	public Map<String, String> getAdditionalUrls() {
		return additionalUrls;
	}

	public void setAdditionalUrls(Map<String, String> additionalUrls) {
		this.additionalUrls = additionalUrls;
	}

	public String getGoogleMapsPlaceId() {
		return googleMapsPlaceId;
	}

	public void setGoogleMapsPlaceId(String googleMapsPlaceId) {
		this.googleMapsPlaceId = googleMapsPlaceId;
	}

	public String getGoogleMapsUrl() {
		return googleMapsUrl;
	}

	public void setGoogleMapsUrl(String googleMapsUrl) {
		this.googleMapsUrl = googleMapsUrl;
	}

	public List<Integer> getCategories() {
		return categories;
	}

	public void setCategories(List<Integer> categories) {
		this.categories = categories;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public void setLinks(Map<String, String> links) {
		this.links = links;
	}

	public List<SightImage> getImageGallery() {
		return imageGallery;
	}

	public void setImageGallery(List<SightImage> imageGallery) {
		this.imageGallery = imageGallery;
	}

	public List<String> getFilesUrl() {
		return filesUrl;
	}

	public void setFilesUrl(List<String> filesUrl) {
		this.filesUrl = filesUrl;
	}
}

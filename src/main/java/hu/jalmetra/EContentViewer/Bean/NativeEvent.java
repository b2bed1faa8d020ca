/*
 * Filled field by field, with no logic beyond storing values. Most numeric setters take boxed
 * values, so a missing source value turns into 0 instead of failing to unbox; validFrom and
 * validTo take plain longs instead. Collections differ in setup. Categories and occasions start as
 * empty lists; contributors, organizers, links, images, emails, phoneNumbers and youtubeUrls stay
 * null until set. Setters keep the caller's list or map object itself, and getters return the live
 * object, so outside changes show in the bean.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One event as downloaded from the events server (a row of nativeEvent). categories holds category
 * ids; occasions holds {from, to} pairs added by addOccasion. Both start empty.
 */
public class NativeEvent extends BeanBase {
	private int id;
	private String name;
	private int type;
	private String language;
	private int parentId;
	private String parentName;
	private int locationId;
	private String locationName;
	/**
	 * Starts empty, so getCategories returns a non-null list unless setCategories is given null,
	 * which replaces it.
	 */
	private ArrayList<String> categories = new ArrayList<String>();
	/**
	 * contributors, organizers and links have setters but no getters in this class.
	 */
	private ArrayList<Contributor> contributors;
	private ArrayList<Organizer> organizers;
	private String shortDescription;
	private String longDescription;
	/**
	 * dateFrom and dateTo read 0 both when never set and when set from null, so 0 cannot tell
	 * those cases apart.
	 */
	private long dateFrom;
	private long dateTo;
	private String dateDescription;
	private String postcode;
	private String city;
	private String address;
	private String locationDescription;
	/**
	 * Doubles here, while Sight stores its coordinates as floats.
	 */
	private double latitude;
	private double longitude;
	private String thumbnail;
	private ArrayList<String> emails;
	private ArrayList<String> phoneNumbers;
	private ArrayList<String> youtubeUrls;
	private String homepageUrl;
	private String facebookUrl;
	private String googlePlusUrl;
	private String twitterUrl;
	private String pinterestUrl;
	private String instagramUrl;
	private String facebookEventUrl;
	private String ticketUrl;
	private String label;
	private String params;
	private String slug;
	private HashMap<String, String> links;
	private ArrayList<EventImage> images;
	/**
	 * Each entry is a two-element array, index 0 holding from and index 1 holding to, as built by
	 * addOccasion. There is no setter, so the list only grows through addOccasion or through the
	 * list returned by getOccasions.
	 */
	private ArrayList<long[]> occasions = new ArrayList<long[]>();
	private boolean highlighted;
	private long validFrom;
	private long validTo;
	private String contestUrl;
	private boolean own;

	public int getId() {
		return id;
	}

	/** A null (NULL column) is stored as 0. */
	public void setId(Integer id) {
		// For example, setId(42) stores 42 and setId(null) stores 0.
		this.id = id == null ? 0 : id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	/** A null (NULL column) is stored as 0. */
	public void setType(Integer type) {
		this.type = type == null ? 0 : type;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getParentId() {
		return parentId;
	}

	/** A null (NULL column) is stored as 0. */
	public void setParentId(Integer parentId) {
		this.parentId = parentId == null ? 0 : parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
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

	public ArrayList<String> getCategories() {
		return categories;
	}

	/**
	 * Stores the given list itself; passing null makes getCategories return null from then on.
	 */
	public void setCategories(ArrayList<String> categories) {
		this.categories = categories;
	}

	public void setContributors(ArrayList<Contributor> contributors) {
		this.contributors = contributors;
	}

	public void setOrganizers(ArrayList<Organizer> organizers) {
		this.organizers = organizers;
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

	public long getDateFrom() {
		return dateFrom;
	}

	/** A null (NULL column) is stored as 0. */
	public void setDateFrom(Long dateFrom) {
		this.dateFrom = dateFrom == null ? 0 : dateFrom;
	}

	public long getDateTo() {
		return dateTo;
	}

	/** A null (NULL column) is stored as 0. */
	public void setDateTo(Long dateTo) {
		this.dateTo = dateTo == null ? 0 : dateTo;
	}

	public String getDateDescription() {
		return dateDescription;
	}

	public void setDateDescription(String dateDescription) {
		this.dateDescription = dateDescription;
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

	public double getLatitude() {
		return latitude;
	}

	/** A null (NULL column) is stored as 0. */
	public void setLatitude(Double latitude) {
		this.latitude = latitude == null ? 0 : latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** A null (NULL column) is stored as 0. */
	public void setLongitude(Double longitude) {
		this.longitude = longitude == null ? 0 : longitude;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public ArrayList<String> getEmails() {
		return emails;
	}

	public void setEmails(ArrayList<String> emails) {
		this.emails = emails;
	}

	public ArrayList<String> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(ArrayList<String> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	public ArrayList<String> getYoutubeUrls() {
		return youtubeUrls;
	}

	public void setYoutubeUrls(ArrayList<String> youtubeUrls) {
		this.youtubeUrls = youtubeUrls;
	}

	public String getHomepageUrl() {
		return homepageUrl;
	}

	public void setHomepageUrl(String homepageUrl) {
		this.homepageUrl = homepageUrl;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}

	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}

	public String getGooglePlusUrl() {
		return googlePlusUrl;
	}

	public void setGooglePlusUrl(String googlePlusUrl) {
		this.googlePlusUrl = googlePlusUrl;
	}

	public String getTwitterUrl() {
		return twitterUrl;
	}

	public void setTwitterUrl(String twitterUrl) {
		this.twitterUrl = twitterUrl;
	}

	public String getPinterestUrl() {
		return pinterestUrl;
	}

	public void setPinterestUrl(String pinterestUrl) {
		this.pinterestUrl = pinterestUrl;
	}

	public String getInstagramUrl() {
		return instagramUrl;
	}

	public void setInstagramUrl(String instagramUrl) {
		this.instagramUrl = instagramUrl;
	}

	public String getFacebookEventUrl() {
		return facebookEventUrl;
	}

	public void setFacebookEventUrl(String facebookEventUrl) {
		this.facebookEventUrl = facebookEventUrl;
	}

	public String getTicketUrl() {
		return ticketUrl;
	}

	public void setTicketUrl(String ticketUrl) {
		this.ticketUrl = ticketUrl;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public void setLinks(HashMap<String, String> links) {
		this.links = links;
	}

	public ArrayList<EventImage> getImages() {
		return images;
	}

	/**
	 * Stores the caller's list itself; images reads null until this is called.
	 */
	public void setImages(ArrayList<EventImage> images) {
		this.images = images;
	}

	/**
	 * Returns the live list, so a caller can add, remove or clear occasions directly.
	 */
	public ArrayList<long[]> getOccasions() {
		return occasions;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public long getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(long validFrom) {
		this.validFrom = validFrom;
	}

	public long getValidTo() {
		return validTo;
	}

	public void setValidTo(long validTo) {
		this.validTo = validTo;
	}

	public String getContestUrl() {
		return contestUrl;
	}

	public void setContestUrl(String contestUrl) {
		this.contestUrl = contestUrl;
	}

	public boolean isOwn() {
		return own;
	}

	public void setOwn(boolean own) {
		this.own = own;
	}

	/**
	 * Appends without checking order or duplicates. Calling addOccasion(100, 200) twice leaves two
	 * separate entries, each {100, 200}, and addOccasion(200, 100) is kept as given.
	 */
	public void addOccasion(long from, long to) {
		this.occasions.add(new long[]{from, to});
	}
}

/*
 * One private field per event detail, each with a matching getter and setter and no logic or
 * checks. Unset fields keep Java defaults: ints and longs read 0, booleans false, strings and
 * lists null. Every numeric setter takes a primitive, so unlike NativeEvent no null can be passed
 * for an id, type or date.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;
import java.util.ArrayList;

/**
 * Row of eventParams: the details of an event beyond the events table.
 */
public class EventParams extends BeanBase {
	/**
	 * Read as 0 until set; 0 is also a value the setter accepts, so a 0 cannot show whether the
	 * event id was ever filled in.
	 */
	private int eventId;
	private int type;
	private String address;
	private String locationName;
	private String locationDescription;
	private String shortDescription;
	private String longDescription;
	private String dateDescription;
	private String city;
	private String thumbnail;
	/**
	 * A single string here, while Sight keeps its params as a map of strings.
	 */
	private String params;
	/**
	 * The three list setters store the caller's list object itself, and the getters hand that same
	 * object back. A change to the list made through either end shows up in this bean.
	 */
	private ArrayList<String> emails;
	/**
	 * Named phones here but phoneNumbers in NativeEvent; code copying between the two must pair
	 * them by hand.
	 */
	private ArrayList<String> phones;
	private ArrayList<String> youtubeUrls;
	/**
	 * parentId and locationId read 0 when unset, because they are plain ints with no null state.
	 */
	private int parentId;
	private String parentName;
	private int locationId;
	private String postcode;
	private String homepageUrl;
	private String facebookUrl;
	private String googlePlusUrl;
	private String twitterUrl;
	private String pinterestUrl;
	private String instagramUrl;
	private String slug;
	/**
	 * highlighted and own read false until set.
	 */
	private boolean highlighted;
	/**
	 * validFrom and validTo are plain longs that read 0 until set. The setters store any value,
	 * including a validFrom later than validTo.
	 */
	private long validFrom;
	private long validTo;
	private String contestUrl;
	private boolean own;
	private String facebookEventUrl;
	private String ticketUrl;
	private String label;

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getLocationDescription() {
		return locationDescription;
	}

	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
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

	public String getDateDescription() {
		return dateDescription;
	}

	public void setDateDescription(String dateDescription) {
		this.dateDescription = dateDescription;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public ArrayList<String> getEmails() {
		return emails;
	}

	public void setEmails(ArrayList<String> emails) {
		this.emails = emails;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<String> phones) {
		this.phones = phones;
	}

	public ArrayList<String> getYoutubeUrls() {
		return youtubeUrls;
	}

	public void setYoutubeUrls(ArrayList<String> youtubeUrls) {
		this.youtubeUrls = youtubeUrls;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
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

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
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

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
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
}

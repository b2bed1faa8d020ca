/*
 * Plain holder for one event: from and to times, an all-day flag, name and address.
 */
package hu.jalmetra.EContentViewer.bean;

public class MyEvent {
	public long from;
	public long to;
	public int allDay;
	public String name;
	public String address;
}

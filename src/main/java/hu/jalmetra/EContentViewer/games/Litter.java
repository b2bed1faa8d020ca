/*
 * Holds one piece of litter in a sorting game: its waste category, its game flags and the View
 * that draws it. The size and position accessors read and write that view directly, so setView
 * must be called before any of them.
 */
package hu.jalmetra.EContentViewer.games;

import android.view.View;
import android.view.ViewGroup;

public class Litter {
	public static final int TYPE_PAPER = 0;
	public static final int TYPE_COMPOST = 1;
	public static final int TYPE_PET = 2;
	public static final int TYPE_METAL = 3;
	public static final int TYPE_GLASS = 4;
	
	/**
	 * One of the TYPE_ constants, 0 (paper) to 4 (glass).
	 */
	public int type;
	public boolean gotcha;
	public boolean finished;
	public boolean correct;
	private View view;
	private int x, y;
	
	public int getWidth(){
		return view.getMeasuredWidth();
	}
	
	public void setWidth(int value){
		// Replaces the layout params and keeps the height at its last measured size, which is 0
		// before the view has been measured.
		view.setLayoutParams(new ViewGroup.LayoutParams(value, view.getMeasuredHeight()));
	}
	
	public int getHeight(){
		return view.getMeasuredHeight();
	}
	
	public void setHeight(int value){
		view.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(), value));
	}
	
	public int getX(){
		// Reads the view's actual position, truncated to int, rather than the x field that setX
		// stores.
		return (int) view.getX();
	}
	
	public void setX(int value){
		view.setX(value);
		x=value;
	}
	
	public int getY(){
		return (int) view.getY();
	}
	
	public void setY(int value){
		view.setY(value);
		y=value;
	}
	
	public View getView(){
		return view;
	}
	
	public void setView(View view){
		this.view = view;
	}
}

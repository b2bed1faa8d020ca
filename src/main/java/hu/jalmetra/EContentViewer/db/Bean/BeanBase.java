package hu.jalmetra.EContentViewer.db.Bean;

public class BeanBase {
	/**
	 * Make a copy of the current object.
	 * 
	 * @return a copy of the object.
	 */
	public Object copy() {
		Object result = null; 
		
		try {
			// Without Cloneable or a clone override, this prints the trace and returns null.
			result = this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}

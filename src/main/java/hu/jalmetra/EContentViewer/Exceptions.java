/*
 * Defines three checked exceptions that carry a readable error text alongside the standard
 * message.
 */
package hu.jalmetra.EContentViewer;

public class Exceptions {
	public static class ApplicationException extends Exception
	{			
		private static final long serialVersionUID = 6135537804581790401L;
		
		private String error = "";
		
		public ApplicationException(String msg) {
			super(msg);
			this.error = msg;
		}
		
		/**
		 * getMessage stays msg, but error joins msg with the inner text. For msg "Load" and an
		 * inner ApplicationException whose error is "timeout", getError returns "Load: timeout".
		 * For other exceptions it uses the localized message, or toString() if that is null. The
		 * inner exception is folded into the text only and is not kept as the cause.
		 */
		public ApplicationException(String msg, Exception inner) {
			super(msg);
			if (inner instanceof ApplicationException)
				this.error =  String.format("%s: %s", msg, ((ApplicationException)inner).getError());
			else 
				this.error =  String.format("%s: %s", msg, inner.getLocalizedMessage()!= null ? inner.getLocalizedMessage() : inner.toString());
		}
		
		public String getError() {
			return error;
		}
	}
	
	/**
	 * Both remaining exceptions keep error equal to the message passed in.
	 */
	public static class PageTypeNotSupportedException extends Exception {
		private static final long serialVersionUID = 6135537804581790401L;
		private String error = "";
		public PageTypeNotSupportedException(String msg){
			super(msg);
			this.error = msg;
		}
		
		public String getError() {
			return this.error;
		}
	}
	
	public static class ContentTypeNotSupportedException extends Exception {
		private static final long serialVersionUID = 6135537804581790401L;
		private String error = "";
		public ContentTypeNotSupportedException(String msg){
			super(msg);
			this.error = msg;
		}
		
		public String getError() {
			return this.error;
		}
	}
}

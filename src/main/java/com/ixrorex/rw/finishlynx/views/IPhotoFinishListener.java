/*
 * Defines the callback through which a viewer tells listeners about mouse moves, loaded image
 * files and user messages. Each event carries its kind in what, and each factory method fills only
 * the field its kind uses, leaving the other string fields null.
 */
package com.ixrorex.rw.finishlynx.views;

public interface IPhotoFinishListener {

	public enum PhotoFinishEventType {

		/**
		 * Fired when mouse moved over the viewer.
		 */
		MOUSE_MOVED,

		/**
		 * Image file loaded message.
		 */
		IMAGE_FILE_LOADED,

		/**
		 * Messages for user such as status.
		 */
		MESSAGE
	}

	public static final class PhotoFinishEvent {
		public PhotoFinishEventType what;
		public String fileName;
		public String message;
		public int severityLevel;

		/**
		 * Private, so events are built only through the three factories, and each factory sets
		 * what.
		 */
		private PhotoFinishEvent(PhotoFinishEventType what) {
			this.what = what;
		}

		public static PhotoFinishEvent createMouseMovedEvent() {
			PhotoFinishEvent event = new PhotoFinishEvent(PhotoFinishEventType.MOUSE_MOVED);
			return event;
		}

		public static PhotoFinishEvent createImageFileLoadedEvent(String fileName) {
			PhotoFinishEvent event = new PhotoFinishEvent(PhotoFinishEventType.IMAGE_FILE_LOADED);
			event.fileName = fileName;
			return event;
		}

		public static PhotoFinishEvent createMessageEvent(String message) {
			PhotoFinishEvent event = new PhotoFinishEvent(PhotoFinishEventType.MESSAGE);
			event.message = message;
			return event;
		}
	}

	/**
	 * Severity levels meant for severityLevel; no factory sets that field, so a new event holds 0
	 * unless the caller assigns a level.
	 */
	int INFO = 1;
	int WARN = 2;
	int ERROR = 3;

	void photoFinishChanged(PhotoFinishEvent event);

}

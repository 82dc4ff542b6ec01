/*
 * One static project shared by every caller, plus the enum of project subfolders; getProject
 * returns null until setProject runs.
 */
package com.ixrorex.rw.projectmanager;

import org.eclipse.core.resources.IProject;

/**
 * Holds the project of the open regatta, which the host program sets.
 */
public class RegattaProjectManager {

	public enum ProjectPhotoFinishFolder {
		/**
		 * Photo finish images go in this folder, relative to the project root.
		 */
		PHOTO_FINISH_IMAGE("PhotoFinishImages");

		private final String folderName;

		private ProjectPhotoFinishFolder(String folderName) {
			this.folderName = folderName;
		}

		public String getFolderName() {
			return folderName;
		}
	}

	private static IProject project;

	public static IProject getProject() {
		return project;
	}

	public static void setProject(IProject project) {
		RegattaProjectManager.project = project;
	}

}

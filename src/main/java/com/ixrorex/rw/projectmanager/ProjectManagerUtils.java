/*
 * Stores and finds photo finish images in one folder of the current regatta project, naming each
 * file after its race and timing milestone. Both methods resolve the folder through
 * RegattaProjectManager, so a project must be set before either is called. Saving first deletes
 * the race's image under each listed extension and then writes the new one, and lookup tries the
 * same extensions in the same order.
 */
package com.ixrorex.rw.projectmanager;

import com.ixrorex.rw.model.regatta.Race;
import com.ixrorex.rw.model.regatta.TimingMilestone;
import com.ixrorex.rw.projectmanager.RegattaProjectManager.ProjectPhotoFinishFolder;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

public class ProjectManagerUtils {

	/**
	 * The extensions a photo finish is saved under.
	 */
	private static final String[] PHOTO_FINISH_EXTENSIONS = { "jpg", "png" };

	/**
	 * Writes the image as <folder>/<race>_<milestone>.<extension>, replacing the race's earlier
	 * image for that milestone whatever its extension.
	 */
	public static IFile savePhotoFinish(ProjectPhotoFinishFolder projectFolder, TimingMilestone timingMilestone, Race race, byte[] bytes, String extension) throws CoreException {
		// getFolder only makes a handle; the folder may not exist yet, so it is created on first
		// save.
		IFolder folder = RegattaProjectManager.getProject().getFolder(projectFolder.getFolderName());
		if (!folder.exists()) {
			folder.create(true, true, null);
		}
		// Deleting every listed extension, not just the new one, stops an older jpg from being
		// found ahead of a newly saved png, since lookup tries jpg first.
		for (String oldExtension : PHOTO_FINISH_EXTENSIONS) {
			IFile oldFile = folder.getFile(getPhotoFinishName(timingMilestone, race, oldExtension));
			if (oldFile.exists()) {
				oldFile.delete(true, null);
			}
		}
		IFile file = folder.getFile(getPhotoFinishName(timingMilestone, race, extension));
		// IFile.create fails on an existing file, which the loop above has removed.
		file.create(new ByteArrayInputStream(bytes), true, null);
		return file;
	}

	/**
	 * The race's saved image for the milestone, or null when none was saved.
	 */
	public static IFile findPhotoFinish(ProjectPhotoFinishFolder projectFolder, TimingMilestone timingMilestone, Race race) throws CoreException {
		// No exists check here: a missing folder simply has no existing files, so the result is
		// null.
		IFolder folder = RegattaProjectManager.getProject().getFolder(projectFolder.getFolderName());
		for (String extension : PHOTO_FINISH_EXTENSIONS) {
			IFile file = folder.getFile(getPhotoFinishName(timingMilestone, race, extension));
			if (file.exists()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Names go in unchanged, e.g. race M2x Final, milestone Finish and jpg give M2x
	 * Final_Finish.jpg.
	 */
	private static String getPhotoFinishName(TimingMilestone timingMilestone, Race race, String extension) {
		return race.getName() + "_" + timingMilestone.getName() + "." + extension;
	}

}

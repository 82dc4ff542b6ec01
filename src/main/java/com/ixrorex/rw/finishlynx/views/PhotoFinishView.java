package com.ixrorex.rw.finishlynx.views;

import com.ixrorex.rw.model.regatta.Race;
import com.ixrorex.rw.model.regatta.RaceCourse;
import com.ixrorex.rw.model.regatta.RacingCrew;
import com.ixrorex.rw.model.regatta.TimingMilestone;
import com.ixrorex.rw.projectmanager.RegattaProjectManager;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import workspace.FolderWorkspace;

/**
 * Does the host program's part for the view: PhotoFinishView <project folder> <race name>
 * <crew name>... opens the race's photo finish, with the crews in lanes 1..n in argument order.
 */
public class PhotoFinishView {

	public static void main(String[] args) {
		// The project must be set before the view opens, because saving and finding photo finishes
		// read it.
		RegattaProjectManager.setProject(FolderWorkspace.getProject(new File(args[0])));
		// Two arguments give a race with no crews; with fewer than two, indexing args throws
		// before any window opens.
		Race race = createRace(args[1], Arrays.copyOfRange(args, 2, args.length));

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText(race.getName());
		shell.setLayout(new GridLayout());
		// The tool bar is created first, so it sits above the composite in the one-column grid.
		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
		toolBarManager.createControl(shell);
		PhotoFinishComposite composite = createComposite(shell, race, toolBarManager);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		shell.setSize(1000, 750);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The loop ends when the shell is closed; only then is the display released.
		display.dispose();
	}

	/**
	 * A race with a course that has one Finish milestone, and the crews in lanes 1..n.
	 */
	static Race createRace(String name, String... crewNames) {
		Race race = new Race(name);
		RaceCourse raceCourse = new RaceCourse();
		// The only milestone, so it is also the last one, which is the finish.
		raceCourse.getTimingMilestones().add(new TimingMilestone("Finish"));
		race.setRaceCourse(raceCourse);
		for (int i = 0; i < crewNames.length; i++) {
			// Lanes count from 1, so the third name gets lane 3.
			race.getRacingCrew().add(new RacingCrew(crewNames[i], i + 1));
		}
		return race;
	}

	/**
	 * Joins the view as the host does: tool bar, race, contents, then the saved image.
	 */
	static PhotoFinishComposite createComposite(Shell shell, Race race, ToolBarManager toolBarManager) {
		PhotoFinishComposite composite = new PhotoFinishComposite(shell, SWT.NONE);
		PhotoFinishViewer viewer = composite.getPhotoFinishViewer();
		// The tool bar is filled and refreshed before the race is set or contents are created.
		viewer.updateToolBarManager(toolBarManager);
		toolBarManager.update(true);
		viewer.setRace(race);
		composite.createContents();
		// Runs after setRace, because saved images are found by race name and finish milestone.
		viewer.loadImages();
		return composite;
	}

}

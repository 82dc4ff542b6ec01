/*
 * A named timing point; a race course keeps these in course order.
 */
package com.ixrorex.rw.model.regatta;

public class TimingMilestone {

	private String name;

	public TimingMilestone(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}

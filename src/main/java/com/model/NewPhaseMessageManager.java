package com.model;

/** The new-phase pages' own message bus: the same handler list and delivery as EventManager. */
public class NewPhaseMessageManager extends EventManager {
	private static NewPhaseMessageManager instance;

	public static synchronized NewPhaseMessageManager getInstance() {
		if (instance == null)
			instance = new NewPhaseMessageManager();
		return instance;
	}
}

package es.mitera.amialcance.buttonsinterface.implementation.configurator.dao;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A recorded automatism. The three lists are parallel, one entry per step: the delay in ms from
 * the start of the recording, the point of the step and the action type code
 * (AccessibilityEvent.TYPE_VIEW_CLICKED, 1001, the 2000-2203 swipes or the 300x global actions of
 * SwitchAccessService). Stored by Gson in the profile (keyed by uniqueID) and sent as Gson JSON to
 * and from the MeFacilyta server.
 */
public class ActionBasic {

	private String uniqueID;
	private String name;
	private ArrayList<Long> miliseconds;
	private ArrayList<Coordinates> coordinates;
	private ArrayList<Integer> typeAction;

	/**
	 * The id is made here, so every recording is a new entry even with a repeated name. The lists
	 * are kept as given, not copied.
	 */
	public ActionBasic(String name, ArrayList<Long> miliseconds, ArrayList<Coordinates> coordinates,
					   ArrayList<Integer> typeAction) {
		this.uniqueID = UUID.randomUUID().toString();
		this.name = name;
		this.miliseconds = miliseconds;
		this.coordinates = coordinates;
		this.typeAction = typeAction;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Long> getMiliseconds() {
		return miliseconds;
	}

	public ArrayList<Coordinates> getCoordinates() {
		return coordinates;
	}

	public ArrayList<Integer> getTypeAction() {
		return typeAction;
	}

	@Override
	public String toString() {
		return "ActionBasic{" +
			"uniqueID='" + uniqueID + '\'' +
			", name='" + name + '\'' +
			", miliseconds=" + miliseconds +
			", coordinates=" + coordinates +
			", typeAction=" + typeAction +
			'}';
	}
}

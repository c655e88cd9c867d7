package helpers;

/** Builds links from explanations to the app's own browser activity (scheme pddrucd, host browser). */
public class LinkHelper {

	public static String anchorStart() {
		return "<a href=\"pddrucd://browser?url=";
	}
}

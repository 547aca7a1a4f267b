/* Stand-in web service (see Server): calls of one area. */
package stubserver;

public class WitnessCalls {

	static void register(Server server) {
	}
}

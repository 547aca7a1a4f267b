/* Stand-in web service (see Server): calls of one area. */
package stubserver;

public class FoundCalls {

	static void register(Server server) {
	}
}

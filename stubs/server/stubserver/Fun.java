// Stand-in for the app's server: one server function (Svr/Svr*.ashx?fun=NAME), registered by name with
// StubServer.fun / StubServer.openFun.
package stubserver;

import org.json.JSONObject;

public interface Fun {
	/** The reply: start from call.ok() or call.fail(code, message) and add the fields the app reads. */
	JSONObject call(Call call) throws Exception;
}

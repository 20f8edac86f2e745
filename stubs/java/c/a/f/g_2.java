// Stand-in for the networking library's listener for a JSON object reply.
package c.a.f;

import org.json.JSONObject;

public interface g_2 {

    void a(JSONObject response);

    void a(c.a.d.a_2 error);
}

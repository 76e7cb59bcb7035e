// Stand-in for the FenteNix SDK's network RequestCallback: how a request reports its reply
// (onPostExeute is the SDK's own spelling).
package com.fentenix.network;

import org.json.JSONObject;

public interface RequestCallback {
    void onPreExecute();

    void onPostExeute(JSONObject json);

    void onError(JSONObject json);
}

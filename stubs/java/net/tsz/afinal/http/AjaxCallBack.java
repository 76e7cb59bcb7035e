// Stand-in for afinal's AjaxCallBack<T>: the callback FinalHttp.get reports to. Every method has an
// empty default so subclasses override only what they need and may call super.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
    /** Called on the main thread before the request starts. */
    public void onStart() {
    }

    /** Progress report; the stand-in FinalHttp calls it once with the body length. */
    public void onLoading(long count, long current) {
    }

    /** Called on the main thread with the response body. */
    public void onSuccess(T t) {
    }

    /** Called on the main thread when the request fails; errorNo is the HTTP code or 0. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}

/* Stand-in for the Bmob cloud SDK's CountListener (the SDK is not served). */
package cn.bmob.v3.listener;

public abstract class CountListener {
	public abstract void onSuccess(int count);

	public abstract void onFailure(int code, String msg);
}

/* Stand-in (the Bmob SDK is not served): what the save, update, delete and login listeners share. */
package cn.bmob.v3.listener;

public abstract class ResultListener {
	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}

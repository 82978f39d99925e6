/* Stand-in for the Bmob cloud SDK's SaveListener (the SDK is not served). */
package cn.bmob.v3.listener;

public abstract class SaveListener extends ResultListener {
}

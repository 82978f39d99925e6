/* Stand-in for the Bmob cloud SDK's UpdateListener (the SDK is not served). */
package cn.bmob.v3.listener;

public abstract class UpdateListener extends ResultListener {
}

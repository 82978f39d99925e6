/* Stand-in for the Bmob cloud SDK's DeleteListener (the SDK is not served). */
package cn.bmob.v3.listener;

public abstract class DeleteListener extends ResultListener {
}

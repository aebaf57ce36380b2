/* Stand-in for the Umeng push SDK (com.umeng.message.IUmengRegisterCallback): only the members this app calls. */
package com.umeng.message;

/** The outcome of {@link PushAgent#register}. */
public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String desc);
}

/* Stand-in for the Tencent QQ Open SDK (com.tencent.tauth.IUiListener), not served by Maven Central: only the members this app calls. */
package com.tencent.tauth;

/** Told when a share has been handed on. */
public interface IUiListener {

    void onComplete(Object response);
}

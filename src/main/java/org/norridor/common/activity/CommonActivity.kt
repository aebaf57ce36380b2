/*
 * Base activity that registers itself with ActivityManager in onCreate and unregisters in
 * onDestroy, so ActivityManager.getSize() in onBackPressed counts live instances. It also lazily
 * shares one loading dialog, installs ViewLayoutInflaterFactory on the layout inflater, and
 * collects Rx disposables that are cleared on destroy. When only one activity is registered, back
 * must be pressed twice within two seconds to close it.
 */
package org.norridor.common.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.Toast

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import org.norridor.common.R
import org.norridor.common.helper.StatusBarHelper
import org.norridor.common.manager.ActivityManager
import org.norridor.common.widget.LoadingDialog
import org.norridor.common.widget.ViewLayoutInflaterFactory

open class CommonActivity : AppCompatActivity() {

    private var mLoadingDialog: LoadingDialog? = null

    /**
     * Creates the LoadingDialog on first access and reuses that same instance for show, dismiss
     * and message updates.
     */
    private val mLoadingDialogInstance: LoadingDialog?
        get() {
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialog(this)
            }
            return mLoadingDialog
        }

    protected var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun getSystemService(name: String): Any? {
        // Only layout inflater lookups are intercepted; the factory is set just when none exists,
        // because a LayoutInflater accepts a factory only once.
        if ("layout_inflater" == name) {
            val layoutInflater = super.getSystemService(name) as LayoutInflater
            if (layoutInflater.factory == null)
                layoutInflater.factory = ViewLayoutInflaterFactory()
            return layoutInflater
        }
        return super.getSystemService(name)
    }

    fun startActivity(context: Context, clz: Class<*>) {
        context.startActivity(Intent(context, clz))
    }

    fun startActivityForResult(activity: Activity, clz: Class<*>, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, clz), requestCode)
    }

    fun showLoadingDialog(message: String? = null) {
        mLoadingDialogInstance?.setMessage(message)
        mLoadingDialogInstance?.show()
    }

    fun dismissLoadingDialog() {
        mLoadingDialogInstance?.dismiss()
    }

    protected fun setLoadingMessage(message: CharSequence) {
        mLoadingDialogInstance?.setMessage(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.addActivity(this)
    }

    fun addDisposable(d: Disposable) {
        compositeDisposable.add(d)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every added Disposable but leaves the container usable.
        compositeDisposable.clear()
        ActivityManager.removeActivity(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up button goes through onHomeItemSelected, which subclasses may override;
        // the default acts like back.
        if (item.itemId == android.R.id.home) {
            onHomeItemSelected()
        }
        return super.onOptionsItemSelected(item)
    }

    open fun onHomeItemSelected() {
        onBackPressed()
    }

    protected fun setStatusBarColor(color: Int) {
        StatusBarHelper.setWindowStatusBarColor(this, color)
    }

    protected fun setStatusBarBlackTextMode(b: Boolean) {
        StatusBarHelper.setStatusBarBlackTextMode(this, b)
    }

    /**
     * Time of the last "press again" toast; starting at 0 makes the first back press on the last
     * activity always show the toast.
     */
    private var exitTime: Long = 0

    override fun onBackPressed() {
        // Example: first press at 10000 ms, with exitTime 0, differs by more than 2000, so it
        // shows the toast and sets exitTime to 10000; a press at 11500 differs by 1500 and closes.
        var canClose = ActivityManager.getSize() > 1
        if (!canClose) {
            // last activity: only close after a second back press within 2 seconds
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(applicationContext, getString(R.string.again_according_to_exit_the_program), Toast.LENGTH_SHORT).show()
                exitTime = System.currentTimeMillis()
            } else {
                canClose = true
            }
        }
        if (canClose) {
            super.onBackPressed()
        }
    }
}

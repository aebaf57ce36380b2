/*
 * Wraps every subclass screen in a shared layout with a Toolbar, and gives subclasses helpers for
 * the toolbar, a background image, overlay prompt views and a loading indicator. setContentView
 * puts the subclass view into content_container, sets isContentViewSet and then runs initToolBar.
 * Calls made before that point are lost, except for five toolbar settings, which are cached in
 * Parameter and replayed by initToolBar. The background, prompt group and loading view are created
 * lazily on first use, so they depend on the content view already being set.
 */
package org.norridor.common.activity

import android.animation.AnimatorInflater
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.wang.avi.AVLoadingIndicatorView

import org.norridor.common.R
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.StatusBarHelper
import org.norridor.common.util.MobileUtils
import org.norridor.common.view.ForegroundImageView

/**
 * Subclasses must go through setContentView, which is final here, or the toolbar helpers stay
 * disabled.
 */
open class ToolbarActivity: CommonActivity() {

    // isContentViewSet : Toolbar被设置成功之后才能调用方法
    // 由于方法调用发生在onCreate中(view被设置的顺序在oncreate方法的内部),因此直接用isContentViewSet控制太过苛刻
    // 因此我们使用parameter来暂时进行缓存,等设置成功,再应用到Toolbar上
    // 所以解决初始化的问题,我们需要
    // 引入新的变量parameter
    private class Parameter {
        /**
         * Null means setDisplayHomeAsUpEnabled was never called early; any non-null value is
         * replayed by initToolBar.
         */
        var isDisplayHomeAsUpEnabled: Boolean? = null

        /**
         * Only ever set to true, so a single early request is enough for initToolBar to apply full
         * screen mode.
         */
        var isFullScreenAndBlackTextModeEnabled = false

        var titleTextColor: Int? = null

        var logoImageRes: Int? = null

        var navigationIconColor: Int? = null

    }

    /**
     * Becomes true only inside setContentView. Nearly every method checks it first and either
     * caches its argument or returns without effect.
     */
    private var isContentViewSet: Boolean = false

    /**
     * Inflated and appended to content_container on the first show or dismiss. Because it is added
     * after the subclass view, the FrameLayout draws it above that view.
     */
    private val loadingView: AVLoadingIndicatorView by lazy {
        layoutInflater.inflate(R.layout.view_loading, findViewById<FrameLayout>(R.id.content_container), false)
                .also {
                    findViewById<FrameLayout>(R.id.content_container).addView(it)
                } as AVLoadingIndicatorView
    }

    /**
     * Lets dismissPromptView skip clearing the group when no prompt is showing.
     */
    private var isPromptViewVisible: Boolean = false

    /**
     * Read only once, when promptViewGroup is first created. Changing it after the first
     * showPromptView has no effect.
     */
    var promptViewMarginTop = 0

    /**
     * The lazy block runs once, which matters because a ViewStub can be inflated only once. The
     * image view is then looked up in the inflated layout by its own id.
     */
    private val backgroundImageView by lazy {
        findViewById<ViewStub>(R.id.vsBackground).inflate()
        findViewById<ForegroundImageView>(R.id.ivBackground)
    }

    /**
     * The cast requires the inflated prompt_view_group to sit inside a ConstraintLayout. The
     * cached top margin is applied here.
     */
    protected val promptViewGroup by lazy {
        findViewById<ViewStub>(R.id.vsPromptViewStub).inflate()
        val layout = findViewById<LinearLayout>(R.id.prompt_view_group)
        layout.layoutParams.also {
            (it as ConstraintLayout.LayoutParams).topMargin = promptViewMarginTop }
        layout
    }

    /**
     * Caches prompt views by layout resource id so each layout is inflated at most once per
     * activity.
     */
    private val viewSparseArray: SparseArray<View> by lazy {
        SparseArray<View>()
    }

    private val parameter by lazy {
        Parameter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        //改变theme样式
        setTheme(R.style.NoActionBar)
        // The theme is set before super.onCreate so the window has no built-in action bar when
        // setSupportActionBar installs the Toolbar.
        super.onCreate(savedInstanceState)
    }

    final override fun setContentView(layoutResID: Int) {
        // With a null parent, the root layout_* attributes of the inflated layout are ignored.
        setContentView(layoutInflater.inflate(layoutResID, null))
    }

    /**
     * 用来设置中间所需的内容
     */
    final override fun setContentView(view: View) {
        val layout = layoutInflater.inflate(R.layout.activity_toolbar, null)
        val viewGroup: FrameLayout = layout.findViewById(R.id.content_container)
        viewGroup.addView(view)
        // The wrapper layout becomes the window content, and the subclass view sits inside
        // content_container.
        super.setContentView(layout)
        // Must be set before initToolBar, which returns early while the flag is false.
        isContentViewSet = true
        initToolBar()
    }

    /**
     * Clears the activity title so the Toolbar's own title does not appear next to this centered
     * one. The TextView is returned even if setNavigationContentView dropped it because the
     * content view was not set yet.
     */
    fun initCenterTitle(titleStr: String): TextView {
        title = null
        return TextView(this).apply {
            setTextColor(ContextCompat.getColor(this@ToolbarActivity, R.color.Color_LibCommon_Title))
            setSingleLine(true)
            ellipsize = TextUtils.TruncateAt.END
            val textpaper = paint
            textpaper.isFakeBoldText = true
            text = titleStr
            textSize = 18.0f
            gravity = Gravity.CENTER
            // A 20dp right padding only. It is converted to pixels and truncated to Int.
            setPadding(0,0,DensityHelper.dip2px(this@ToolbarActivity, 20.0f).toInt(), 0)
            val layoutparams = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutparams.gravity = Gravity.CENTER
            layoutParams = layoutparams
            setNavigationContentView(this)
        }
    }

    /**
     * 用来对toolbar初始化,比如服务例如设置为actionbar,或者设置默认的参数属性（图标颜色)
     */
    private fun initToolBar(){
        if (!isContentViewSet) return
        // Returns silently if the wrapper layout has no tbNavigation.
        val toolbar = findViewById<Toolbar>(R.id.tbNavigation) ?: return
        setSupportActionBar(toolbar)

        // 设置了Toolbar的功能为SupportActionBar,顾为getSupportActionBar
        // 顾将NavigationToolBar的左侧显示返回键
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Installs the default back icon before the cached values below, so a cached color tints
        // this icon.
        setNavigationIcon(R.drawable.ic_back)

        // Cached values are replayed after the back icon is set, so a cached color tints that icon
        // and a cached setDisplayHomeAsUpEnabled(false) hides it.
        parameter.navigationIconColor?.apply { setNavigationIconColor(this) }
        parameter.titleTextColor?.apply { setTitleTextColor(this) }
        parameter.logoImageRes?.apply { setLogoImage(this) }
        parameter.isDisplayHomeAsUpEnabled?.apply { setDisplayHomeAsUpEnabled(this) }
        // Replays full screen mode last, after the toolbar has its icon, title and logo settings.
        if (parameter.isFullScreenAndBlackTextModeEnabled) {
            setFullScreenAndBlackTextMode()
        }
    }

    /**
     * 用来获取Logo的ImageView
     */
    protected fun getNavigationLogoView(res: Int): ImageView? {
        // Calls setLogo first so the Toolbar creates its logo ImageView. It then reads the
        // Toolbar's private mLogoView field by reflection. Adds a 16dp start title margin so the
        // title clears the logo.
        if (!isContentViewSet) return null
        findViewById<Toolbar>(R.id.tbNavigation).setLogo(res)
        val logoImage = findViewById<Toolbar>(R.id.tbNavigation).javaClass.getDeclaredField("mLogoView")
        logoImage.isAccessible = true
        findViewById<Toolbar>(R.id.tbNavigation).setTitleMargin(DensityHelper.dip2px(this, 16.0f).toInt(), 0, 0, 0);
        return logoImage.get(findViewById<Toolbar>(R.id.tbNavigation)) as ImageView
    }

    /**
     * 用来设置logo
     */
    protected fun setLogoImage(res: Int) {
        // An early call is cached and replayed by initToolBar.
        if (!isContentViewSet) {
            parameter.logoImageRes = res
            return
        }
        findViewById<Toolbar>(R.id.tbNavigation).setLogo(res)
    }


    protected fun setTitleMargin(start: Int, top: Int, end: Int, bottom: Int) {
        if (!isContentViewSet) return
        findViewById<Toolbar>(R.id.tbNavigation).setTitleMargin(start, top, end, bottom)
    }

    /**
     * 用来将ContentView设置给Toolbar左侧 (可以是文字也可以是图片)
     */
    protected fun setNavigationContentView(view: View) {
        // The view becomes an extra child of the Toolbar. Setting the start inset next to the
        // navigation icon to 0 places the custom view directly beside that icon.
        if (!isContentViewSet) return
        findViewById<Toolbar>(R.id.tbNavigation).addView(view)
        // 去掉带导航按钮时的起始内偏值
        val toolbar: Toolbar = findViewById(R.id.tbNavigation)
        toolbar.setContentInsetStartWithNavigation(0)
    }

    /**
     * 设置返回按键
     */
    protected fun setNavigationIcon(resId: Int) {
        if (!isContentViewSet) return
        findViewById<Toolbar>(R.id.tbNavigation).setNavigationIcon(resId)
    }

    protected fun setNavigationIcon(icon: Drawable) {
        if (!isContentViewSet) return
        val toolbar: Toolbar = findViewById(R.id.tbNavigation)
        toolbar.setNavigationIcon(icon)
    }

    /**
     * Tints only the icon that is currently set. An icon set later through setNavigationIcon is
     * not tinted, and a null icon is skipped.
     */
    protected fun setNavigationIconColor(i: Int) {
        if (!isContentViewSet) {
            parameter.navigationIconColor = i
            return
        }
        val toolbar: Toolbar = findViewById(R.id.tbNavigation)
        toolbar.navigationIcon?.let { DrawableCompat.setTint(it, i) }
    }


    protected fun setTitleTextColor(textColor: Int) {
        if (!isContentViewSet) {
            parameter.titleTextColor = textColor
            return
        }
        findViewById<Toolbar>(R.id.tbNavigation).setTitleTextColor(textColor)
    }

    /**
     * 让状态栏适应
     */
    protected fun fitSystemWindows() {
        // Moves the toolbar below the status bar. Top padding is replaced by the status bar height
        // and the height grows by the same amount, e.g. 168px plus a 72px status bar gives 240px
        // with 72px top padding.
        if (!isContentViewSet) return
        val toolbar = findViewById<Toolbar>(R.id.tbNavigation) ?: return
        val statusBarHeight = StatusBarHelper.getStatusBarHeight(this)
        toolbar.apply {
            setPadding(
                    paddingLeft,
                    statusBarHeight,
                    paddingRight,
                    paddingBottom)
            layoutParams.height += statusBarHeight
        }
        StatusBarHelper.setStatusBarTransparent(this)
    }

    /**
     * 设置为全屏模式以及状态栏字体为深色,以及将TopBar加入statusHeight
     */
    protected fun setFullScreenAndBlackTextMode() {
        // From Android M onward, and on the three systems that MobileUtils.getSystem reports here,
        // the toolbar extends under a transparent status bar and dark text mode is requested. Any
        // other system below M only gets a black status bar.
        if (!isContentViewSet) {
            parameter.isFullScreenAndBlackTextModeEnabled = true
            return
        }
        // as 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fitSystemWindows()
            setStatusBarBlackTextMode(true)
        } else {
            when (MobileUtils.getSystem()) {
                "sys_flyme",
                "sys_miui",
                "sys_oppo" -> {
                    fitSystemWindows()
                    setStatusBarBlackTextMode(true)
                }
                else -> {
                    setStatusBarColor(Color.BLACK)
                }
            }
        }

    }

    protected fun setNavigationBarColor(i: Int) {
        if (!isContentViewSet) return
        findViewById<Toolbar>(R.id.tbNavigation).setBackgroundColor(i)
    }

    protected fun setNavigationBackground(drawable: Drawable){
        if (!isContentViewSet) return
        findViewById<Toolbar>(R.id.tbNavigation).setBackground(drawable)
    }


    protected fun setToolbarVisible(visible: Boolean){
        if (!isContentViewSet) return
        findViewById<Toolbar>(R.id.tbNavigation).setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * 用来设置左侧返回按钮是否显示,以及距离控件靠左
     */
    protected fun setDisplayHomeAsUpEnabled(b: Boolean) {
        if (!isContentViewSet){
            parameter.isDisplayHomeAsUpEnabled = b
            return
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(b)
        findViewById<Toolbar>(R.id.tbNavigation).setContentInsetsRelative(
                if (b) 0 else DensityHelper.dip2px(this, 16.0f).toInt(), 0)
    }

    /**
     * Swaps the Toolbar's state list animator between the appbar_elevation_dp2 and
     * appbar_elevation_dp0 animator resources.
     */
    protected fun setBorderEnable(b: Boolean) {
        if (!isContentViewSet) return
        val toolbar: Toolbar = findViewById(R.id.tbNavigation)
        toolbar.stateListAnimator = AnimatorInflater.loadStateListAnimator(this,
                if (b) R.animator.appbar_elevation_dp2 else R.animator.appbar_elevation_dp0)
    }

    /**
     * Takes a nullable view and does nothing for null, like the two helpers below.
     */
    private fun setBackgroundImageDrawable(imageView: ForegroundImageView?, drawable: Drawable?) {
        if (!isContentViewSet) return
        imageView?.setImageDrawable(drawable)
    }

    private fun setBackgroundImageResource(imageView: ForegroundImageView?, res: Int) {
        if (!isContentViewSet) return
        imageView?.setImageResource(res)
    }

    private fun setBackgroundColor(imageView: ForegroundImageView?, i: Int) {
        if (!isContentViewSet) return
        imageView?.setImageDrawable(ColorDrawable(i))
    }

    protected fun setBackgroundImageForegroundDrawable(drawable: Drawable) {
        if (!isContentViewSet) return
        // Accessing backgroundImageView here inflates vsBackground on first use.
        backgroundImageView.foreground = drawable
    }

    /**
     * 用来设置背景 -- 图片和颜色是同一级别,设置图片的同时也会覆盖背景颜色
     */
    protected fun setBackgroundVisibility(visible: Boolean) {
        if (!isContentViewSet) return
        backgroundImageView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    protected fun setBackgroundImageDrawable(background: Drawable) {
        if (!isContentViewSet) return
        setBackgroundImageDrawable(backgroundImageView, background)
    }

    protected fun setBackgroundResource(res: Int) {
        if (!isContentViewSet) return
        setBackgroundImageResource(backgroundImageView, res)
    }

    protected fun setBackgroundColor(i: Int) {
        if (!isContentViewSet) return
        setBackgroundColor(backgroundImageView, i)
    }

    /**
     * ImageView imageAlpha runs from 0, fully transparent, to 255, opaque.
     */
    protected fun setBackgroundAlpha(alpha: Int) {
        if (!isContentViewSet) return
        backgroundImageView.imageAlpha = alpha
    }

    /**
     * method runs only when the layout is first inflated. Later calls reuse the cached view and
     * ignore a new lambda. The empty click listener makes the prompt take clicks so they do not
     * reach the content beneath.
     */
    protected fun showPromptView(layoutResID: Int, method: View.() -> Unit){
        if (!isContentViewSet) return
        val view = viewSparseArray.get(layoutResID) ?:
        with(View.inflate(this, layoutResID, null)){
                this.setOnClickListener {  }
                viewSparseArray.put(layoutResID, this)
                // invoke the param method
                this.method()
                this
        }
        // Only one prompt is shown at a time. Any earlier prompt is removed, and the new one fills
        // the group.
        promptViewGroup.removeAllViews()
        promptViewGroup.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        isPromptViewVisible = true
    }

    protected fun dismissPromptView() {
        if (!isContentViewSet) return
        if (isPromptViewVisible) {
            // Removed views stay cached in viewSparseArray for reuse and for getPromptView.
            promptViewGroup.removeAllViews()
            isPromptViewVisible = false
        }
    }


    /**
     * Skips the isContentViewSet check. It returns null until that layout has been shown once.
     */
    protected fun getPromptView(layoutResID: Int): View? {
        return viewSparseArray.get(layoutResID)
    }

    protected fun showLoadingView() {
        if (!isContentViewSet) return
        // The first call inflates and attaches loadingView before showing it.
        loadingView.show()
    }


    /**
     * Unlike showLoadingView this is public. Called before any show, it still creates and attaches
     * the indicator, then hides it.
     */
    fun dismissLoadingView() {
        if (!isContentViewSet) return
        loadingView.hide()
    }

}

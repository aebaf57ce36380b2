/*
 * Four-page guide carousel that the user pages through by hand. Each page shows a text image and a
 * picture taken from one resource-id pair. On the last page the skip link is swapped for an
 * "experience now" button. Both controls open the index screen and close the guide. The base
 * context passes through AppContextWrapper before the activity uses it.
 */
package com.renvaria.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import co.rendara.base.context.AppContextWrapper
import co.rendara.base.router.RouterManager
import com.renvaria.R
import kotlinx.android.synthetic.main.activity_splash.*
import org.norridor.common.activity.CommonActivity
import org.norridor.common.banner.Banner
import org.norridor.common.banner.loader.ImageLoaderInterface

class SplashActivity : CommonActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //去掉通知栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // The full-screen flag and requestWindowFeature must come before this call, because
        // requestWindowFeature throws once content has been set.
        setContentView(R.layout.activity_splash)

        // Each Pair fills one page: first goes to ivSplashText and second to ivSplash.
        // createImageView inflates item_splash with no parent.
        banner.setImageLoader(object : ImageLoaderInterface<Pair<Int, Int>> {
            override fun createImageView(context: Context?): View {
                return LayoutInflater.from(context).inflate(R.layout.item_splash, null as ViewGroup?, false)
            }

            override fun displayImage(path: Pair<Int, Int>, imageView: View?) {
                imageView?.findViewById<ImageView>(R.id.ivSplashText)?.setImageResource(path.first)
                imageView?.findViewById<ImageView>(R.id.ivSplash)?.setImageResource(path.second)
            }
        })
        banner.setBannerStyle(1)
        banner.setIndicatorGravity(6)
        // With autoplay off, pages change only when the user swipes.
        banner.isAutoPlay(false)


        // The list order is the page order; the index check in onPageSelected assumes exactly
        // these four entries.
        val list = listOf(
            Pair(R.mipmap.splash_text_1, R.mipmap.splash_1),
            Pair(R.mipmap.splash_text_2, R.mipmap.splash_2),
            Pair(R.mipmap.splash_text_3, R.mipmap.splash_3),
            Pair(R.mipmap.splash_text_4, R.mipmap.splash_4)
        )


        // The cast gives setImages the Pair element type the loader expects; it is unchecked,
        // hence the suppression.
        @Suppress("UNCHECKED_CAST")
        (banner as Banner<Pair<Int, Int>>).setImages(list)
        // Images and the loader are set before start, so the pages can be built from them.
        banner.start()


        //页面切换监听
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Position 3 is the last of the four pages. Adding or removing a pair means changing
            // this number.
            override fun onPageSelected(position: Int) {
                //播放到最后一页才显示“立即体验”
                btnExperienceNow.visibility = if (position == 3) View.VISIBLE else View.GONE
                tvSkip.visibility = if (position == 3) View.GONE else View.VISIBLE
            }
        })

        tvSkip.setOnClickListener(this)
        btnExperienceNow.setOnClickListener(this)
    }

    /**
     * Skip and "experience now" share this handler and do the same thing, so v is not checked.
     */
    override fun onClick(v: View?) {
        RouterManager.startIndexActivity(this@SplashActivity)
        finish()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppContextWrapper.updateActivityConfiguration(newBase))
    }
}

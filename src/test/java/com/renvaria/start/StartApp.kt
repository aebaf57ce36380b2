package com.renvaria.start

import android.graphics.Bitmap
import android.graphics.Canvas
import com.renvaria.test.AppTest
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): the stand-in backend, then the app from its manifest's launcher activity,
 * run to the first screen a new user sees; prints that screen's texts and saves a screenshot.
 * Run with `mvn -B -q test -Dtest=StartApp`; not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : AppTest() {

    @Test
    fun start() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = settle(open(launcher))
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${screen.javaClass.simpleName}")
        visibleTexts(screen).forEach { println("  $it") }
        println("Screenshot: ${png.absolutePath}")
    }
}
